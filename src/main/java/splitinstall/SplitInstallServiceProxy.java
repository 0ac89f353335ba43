/*
 * Client-side proxy that turns startInstall into a binder transaction. It writes the arguments
 * into a data parcel in a fixed order and sends it through BinderProxy as transaction code 2.
 */
package splitinstall;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

import java.util.List;

import ipc.BinderProxy;

public final class SplitInstallServiceProxy
        extends BinderProxy
        implements SplitInstallService {

    public SplitInstallServiceProxy(IBinder binder) {
        super(binder, "com.google.android.play.core.splitinstall.protocol.ISplitInstallService", 6);
    }

    @Override
    public final void startInstall(String name, List<Bundle> list, Bundle bundle, SplitInstallServiceCallback callback) {
        Parcel parcel = obtainData();
        parcel.writeString(name);
        parcel.writeTypedList(list);
        {
            {
                int i = ParcelHelper.MARKER;
                // non-null marker followed by the bundle
                parcel.writeInt(1);
                bundle.writeToParcel(parcel, 0);
            }
        }
        // The callback is cast to IBinder and sent as a binder reference. This write order must
        // match the order the receiving side reads.
        parcel.writeStrongBinder((IBinder) callback);
        sendTransaction(2, parcel);
    }
}
