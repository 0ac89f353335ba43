/*
 * Binder interface with one call, startInstall, taking a name, bundles and a callback.
 */
package splitinstall;

import android.os.Bundle;
import android.os.IInterface;

import java.util.List;

public interface SplitInstallService extends IInterface {

    void startInstall(String name, List<Bundle> list, Bundle bundle, SplitInstallServiceCallback callback);
}
