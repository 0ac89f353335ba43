/*
 * Callback interface with four update methods, taking bundles or a bundle list for errors, pack
 * states, progress and state.
 */
package splitinstall;

import android.os.Bundle;
import android.os.IInterface;

import java.util.List;

public interface SplitInstallCallback extends IInterface {

    public void onErrorUpdate(Bundle bundle);

    public void onPackStatesUpdate(List<Bundle> list);

    public void onProgressUpdate(Bundle bundle, Bundle extras);

    public void onStateUpdate(Bundle bundle, Bundle extras);
}
