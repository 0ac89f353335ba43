/*
 * Declares the asset-pack operations of a binder interface. Each takes a caller name plus request
 * or option bundles and returns nothing. Each also takes a SplitInstallCallback for what it
 * reports.
 */
package splitinstall;

import android.os.Bundle;
import android.os.IInterface;

import java.util.List;

public interface AssetModuleService extends IInterface {

    /**
     * Unlike most methods here, cancelPackDownload and removePack take no options bundle, only the
     * request.
     */
    public void cancelPackDownload(String name, Bundle request, SplitInstallCallback callback);

    public void downloadPacks(String name, List<Bundle> list, Bundle options, SplitInstallCallback callback);

    public void getPackStates(String name, Bundle request, Bundle options, SplitInstallCallback callback);

    public void getSession(String name, Bundle request, Bundle options, SplitInstallCallback callback);

    public void getSubpackSize(String name, Bundle request, Bundle options, SplitInstallCallback callback);

    public void removePack(String name, Bundle request, SplitInstallCallback callback);

    public void startDownload(String name, Bundle request, Bundle options, SplitInstallCallback callback);
}
