/*
 * Receives split-install callback transactions by code and applies them to a pending request.
 * onTransact reads the arguments each code carries from the parcel and casts itself to
 * SplitInstallCallbackImpl, so it works only when the object is that subclass. It then releases
 * that implementation's client connection. Only two codes change the request: code 2 completes it
 * with the integer read from the parcel, and code 6 fails it with an exception built from the
 * bundle's error code. The other handled codes only log.
 */
package splitinstall;

import android.os.Bundle;
import android.os.Parcel;

import binder.BinderStub;
import splitclient.SplitInstallCallbackImpl;
import splitclient.SplitInstallException;
import splitclient.SplitInstallServiceClient;

/**
 * Implements SplitInstallServiceCallback, not SplitInstallCallback. The client and request fields
 * used below come from SplitInstallCallbackImpl.
 */
public abstract class SplitInstallCallbackStub
        extends BinderStub
        implements SplitInstallServiceCallback {

    public SplitInstallCallbackStub() {
        super("com.google.android.play.core.splitinstall.protocol.ISplitInstallServiceCallback", 1);
    }

    // Dispatches an incoming callback transaction by its code; unknown codes are not handled.
    @Override
    public final boolean onTransact(int code, Parcel data) {
        int value;
        Bundle bundle;
        SplitInstallCallbackImpl callbackImpl;
        // Codes 3 through 13 each return inside their own case. Code 2 has an empty case that
        // leaves the switch and runs the shared tail after it. Any other code returns false.
        switch (code) {
            default: {
                return false;
            }
            case 13: {
                // Codes 8 to 13 carry only a bundle; each reads it, releases the connection and
                // logs its event name.
                bundle = ParcelHelper.readTypedObject(data, Bundle.CREATOR);
                callbackImpl = (SplitInstallCallbackImpl) this;
                // Every handled code releases the connection before logging or touching the
                // request.
                callbackImpl.client.connection.release();
                SplitInstallServiceClient.LOGGER.log(4, "onDeferredLanguageUninstall", new Object[0]);
                return true;
            }
            case 12: {
                bundle = ParcelHelper.readTypedObject(data, Bundle.CREATOR);
                callbackImpl = (SplitInstallCallbackImpl) this;
                callbackImpl.client.connection.release();
                SplitInstallServiceClient.LOGGER.log(4, "onDeferredLanguageInstall", new Object[0]);
                return true;
            }
            case 11: {
                bundle = ParcelHelper.readTypedObject(data, Bundle.CREATOR);
                callbackImpl = (SplitInstallCallbackImpl) this;
                callbackImpl.client.connection.release();
                SplitInstallServiceClient.LOGGER.log(4, "onCompleteInstallForAppUpdate", new Object[0]);
                return true;
            }
            case 10: {
                bundle = ParcelHelper.readTypedObject(data, Bundle.CREATOR);
                callbackImpl = (SplitInstallCallbackImpl) this;
                callbackImpl.client.connection.release();
                SplitInstallServiceClient.LOGGER.log(4, "onGetSplitsForAppUpdate", new Object[0]);
                return true;
            }
            case 9: {
                bundle = ParcelHelper.readTypedObject(data, Bundle.CREATOR);
                callbackImpl = (SplitInstallCallbackImpl) this;
                callbackImpl.client.connection.release();
                SplitInstallServiceClient.LOGGER.log(4, "onDeferredInstall", new Object[0]);
                return true;
            }
            case 8: {
                bundle = ParcelHelper.readTypedObject(data, Bundle.CREATOR);
                callbackImpl = (SplitInstallCallbackImpl) this;
                callbackImpl.client.connection.release();
                SplitInstallServiceClient.LOGGER.log(4, "onDeferredUninstall", new Object[0]);
                return true;
            }
            case 7: {
                // Code 7 carries a list of bundles rather than a single one; the list is read but
                // not stored.
                data.createTypedArrayList(Bundle.CREATOR);
                callbackImpl = (SplitInstallCallbackImpl) this;
                callbackImpl.client.connection.release();
                SplitInstallServiceClient.LOGGER.log(4, "onGetSessionStates", new Object[0]);
                return true;
            }
            case 6: {
                bundle = ParcelHelper.readTypedObject(data, Bundle.CREATOR);
                callbackImpl = (SplitInstallCallbackImpl) this;
                callbackImpl.client.connection.release();
                // If the bundle has no error_code, getInt yields 0. For example, a bundle with
                // error_code -2 logs onError(-2) and fails the request with
                // SplitInstallException(-2).
                value = bundle.getInt("error_code");
                SplitInstallServiceClient.LOGGER.log(6, "onError(%d)", new Object[]{value});
                callbackImpl.request.fail(new SplitInstallException(value));
                return true;
            }
            case 5: {
                // Codes 3, 4 and 5 carry an int before the bundle, so the int must be read first
                // to match the parcel layout.
                value = data.readInt();
                bundle = ParcelHelper.readTypedObject(data, Bundle.CREATOR);
                callbackImpl = (SplitInstallCallbackImpl) this;
                callbackImpl.client.connection.release();
                SplitInstallServiceClient.LOGGER.log(4, "onGetSession(%d)", new Object[]{value});
                return true;
            }
            case 4: {
                value = data.readInt();
                bundle = ParcelHelper.readTypedObject(data, Bundle.CREATOR);
                callbackImpl = (SplitInstallCallbackImpl) this;
                callbackImpl.client.connection.release();
                SplitInstallServiceClient.LOGGER.log(4, "onCancelInstall(%d)", new Object[]{value});
                return true;
            }
            case 3: {
                value = data.readInt();
                bundle = ParcelHelper.readTypedObject(data, Bundle.CREATOR);
                callbackImpl = (SplitInstallCallbackImpl) this;
                callbackImpl.client.connection.release();
                SplitInstallServiceClient.LOGGER.log(4, "onCompleteInstall(%d)", new Object[]{value});
                return true;
            }
            case 2:
        }
        // Reached only by code 2. For example, a parcel holding 7 and then a bundle logs
        // onStartInstall(7) and completes the request with 7.
        value = data.readInt();
        bundle = ParcelHelper.readTypedObject(data, Bundle.CREATOR);
        callbackImpl = (SplitInstallCallbackImpl) this;
        callbackImpl.client.connection.release();
        SplitInstallServiceClient.LOGGER.log(4, "onStartInstall(%d)", new Object[]{value});
        callbackImpl.request.complete(value);
        return true;
    }
}
