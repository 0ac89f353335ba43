package splitinstall;

import android.os.IBinder;
import android.os.IInterface;

import binder.BinderStub;

public abstract class AssetModuleServiceStub
        extends BinderStub
        implements AssetModuleService {

    protected AssetModuleServiceStub() {
        super(null, 0);
    }

    // Returns the in-process implementation if there is one, otherwise a proxy to the remote binder.
    public static AssetModuleService asInterface(IBinder binder) {
        if (binder == null) return null;
        // queryLocalInterface returns an object only when the binder lives in this process under
        // this descriptor; otherwise calls go through a proxy.
        IInterface localInterface = binder.queryLocalInterface("com.google.android.play.core.assetpacks.protocol.IAssetModuleService");
        if (localInterface instanceof AssetModuleService)
            return (AssetModuleService) localInterface;
        return new AssetModuleServiceProxy(binder);
    }
}
