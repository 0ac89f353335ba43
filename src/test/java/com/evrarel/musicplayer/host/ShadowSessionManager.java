/*
 * Gives each new media session a working record in place of an inert binder. createSession builds
 * a SessionRecord, a single invocation handler behind two dynamic proxies: the ISession the
 * session itself calls, and the ISessionController that controllers find as the local interface of
 * the controller binder. invoke dispatches on the method name. Setters keep the latest metadata,
 * state or extras and forward them at once to every registered controller callback. Controller
 * commands are matched by reflection to ISessionCallback methods, with the package, pid and uid
 * inserted. Anything else returns a zero or null default. Bundle arguments are first copied
 * through a Parcel.
 */
package com.evrarel.musicplayer.host;

import android.content.Intent;
import android.media.MediaMetadata;
import android.media.session.ISession;
import android.media.session.ISessionCallback;
import android.media.session.ISessionController;
import android.media.session.ISessionControllerCallback;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Process;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaSessionManager;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Test support, the system's part: Robolectric's media session service hands each new session a binder
 * that does nothing, so no controller reaches the session. Here each session gets a record that does what
 * the system's session record does: it passes the controllers' commands to the session's callback and the
 * session's metadata, playback state and events to the callbacks the controllers register, with bundles
 * copied through a Parcel as across processes. Registered for every test in robolectric.properties, with
 * {@link ShadowLiveMediaController}.
 */
@Implements(MediaSessionManager.class)
public class ShadowSessionManager extends ShadowMediaSessionManager {
    /**
     * The session's callback stub is kept as the record's ISessionCallback; sessionInfo is not
     * used.
     */
    @Implementation
    protected ISession createSession(MediaSession.CallbackStub callback, String tag, Bundle sessionInfo) {
        return new SessionRecord(callback, tag).session;
    }

    /**
     * Holds one session's latest metadata, playback state, extras and flags together with its list
     * of controller callbacks. Its fields are written only through the proxies' calls.
     */
    static final class SessionRecord implements InvocationHandler {
        final ISessionCallback callback;
        final String tag;
        final ISession session;
        final ISessionController controller;
        /**
         * Two distinct binders let asBinder tell the two proxies apart.
         */
        final Binder sessionBinder = new Binder();
        final Binder controllerBinder = new Binder();
        /**
         * Copy-on-write, so a callback may register or unregister while a fan-out loop below is
         * iterating; the loop sees the list as it was when iteration began.
         */
        final List<ISessionControllerCallback> controllers = new CopyOnWriteArrayList<>();
        MediaMetadata metadata;
        PlaybackState state;
        Bundle extras;
        long flags;

        SessionRecord(ISessionCallback callback, String tag) {
            this.callback = callback;
            this.tag = tag;
            // Both proxies share this handler; invoke separates them by comparing the proxy with
            // session.
            session = (ISession) Proxy.newProxyInstance(ISession.class.getClassLoader(), new Class<?>[]{ISession.class}, this);
            controller = (ISessionController) Proxy.newProxyInstance(ISessionController.class.getClassLoader(),
                    new Class<?>[]{ISessionController.class}, this);
            // MediaController finds its record as a local interface of the token's binder
            controllerBinder.attachInterface(controller, ISessionController.class.getName());
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            String name = method.getName();
            // Parameterless methods such as hashCode arrive with null args, and an empty array
            // lets the loop and the length checks below run without a null test.
            args = args == null ? new Object[0] : args;
            for (int i = 0; i < args.length; i++) {
                if (args[i] instanceof Bundle) {
                    // Each Bundle is replaced by a parcelled copy, so sender and receiver never
                    // hold the same mutable object, as across a process boundary.
                    args[i] = copy((Bundle) args[i]);
                }
            }
            switch (name) {
                // Object methods reach the handler too. Without them a proxy could not sit in
                // collections or be compared, so equality is identity and the hash is the identity
                // hash.
                case "asBinder": return proxy == session ? sessionBinder : controllerBinder;
                case "equals": return proxy == args[0];
                case "hashCode": return System.identityHashCode(proxy);
                case "toString": return "session record " + tag;
                case "getController": return controller;
                case "getPackageName": return RuntimeEnvironment.getApplication().getPackageName();
                case "getTag": return tag;
                case "getFlags": return flags;
                // The int argument is unboxed and widened into the long field, which getFlags
                // returns boxed as a Long.
                case "setFlags": flags = (int) args[0]; return null;
                case "getMetadata": return metadata;
                case "getPlaybackState": return state;
                case "getExtras": return extras;
                // The callback is the second argument; the first is not used.
                case "registerCallback": controllers.add((ISessionControllerCallback) args[1]); return null;
                case "unregisterCallback":
                    Object gone = ((ISessionControllerCallback) args[0]).asBinder();
                    // Matching by binder identity removes the entry whose binder is the one
                    // passed, whatever wrapper object the caller hands in.
                    controllers.removeIf(c -> c.asBinder() == gone);
                    return null;
                case "setMetadata":
                    metadata = (MediaMetadata) args[0];
                    // Controllers are told synchronously on the calling thread, in registration
                    // order.
                    for (ISessionControllerCallback c : controllers) c.onMetadataChanged(metadata);
                    return null;
                case "setPlaybackState":
                    state = (PlaybackState) args[0];
                    for (ISessionControllerCallback c : controllers) c.onPlaybackStateChanged(state);
                    return null;
                case "setExtras":
                    extras = (Bundle) args[0];
                    for (ISessionControllerCallback c : controllers) c.onExtrasChanged(extras);
                    return null;
                case "sendEvent":
                    for (ISessionControllerCallback c : controllers) c.onEvent((String) args[0], (Bundle) args[1]);
                    return null;
                case "destroySession":
                    // After destruction the list is empty, so later setters still store values but
                    // notify nobody.
                    for (ISessionControllerCallback c : controllers) c.onSessionDestroyed();
                    controllers.clear();
                    return null;
                case "sendMediaButton":
                    // A key event from a controller reaches the session as a media-button intent
                    // attributed to this process's pid and uid. Returning true reports it as
                    // handled.
                    callback.onMediaButtonFromController((String) args[0], Process.myPid(), Process.myUid(),
                            new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, (android.view.KeyEvent) args[1]));
                    return true;
                default:
                    // Only controller methods whose first argument is a String, the caller's
                    // package, are tried as transport commands.
                    if (method.getDeclaringClass() == ISessionController.class && args.length > 0 && args[0] instanceof String) {
                        Method command = command(name, method.getParameterTypes());
                        if (command != null) {
                            // The caller identity is spliced in after the package. For example,
                            // seekTo(pkg, 5000) becomes onSeekTo(pkg, pid, uid, 5000) when
                            // ISessionCallback declares that signature.
                            Object[] callArgs = new Object[args.length + 2];
                            callArgs[0] = args[0];
                            callArgs[1] = Process.myPid();
                            callArgs[2] = Process.myUid();
                            System.arraycopy(args, 1, callArgs, 3, args.length - 1);
                            return command.invoke(callback, callArgs);
                        }
                    }
                    // A proxy must not return null for a primitive return type, since unboxing it
                    // throws a NullPointerException, so unmatched methods get a zero of the right
                    // type.
                    Class<?> type = method.getReturnType();
                    if (type == boolean.class) return false;
                    if (type == int.class) return 0;
                    if (type == long.class) return 0L;
                    return type == float.class ? (Object) 0f : null;
            }
        }

        /** The callback method behind a controller command: play → onPlay(package, pid, uid), and so on. */
        private static Method command(String name, Class<?>[] types) {
            // Three command names do not follow the "on" plus capitalised name pattern, so they
            // are mapped explicitly.
            String target = name.equals("skipToQueueItem") ? "onSkipToTrack"
                    : name.equals("sendCustomAction") ? "onCustomAction"
                    : name.equals("sendCommand") ? "onCommand"
                    : "on" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
            Class<?>[] callTypes = new Class<?>[types.length + 2];
            callTypes[0] = String.class;
            callTypes[1] = int.class;
            callTypes[2] = int.class;
            // Copying from index 1 skips the package String already placed at slot 0. The caller
            // guarantees at least one parameter.
            System.arraycopy(types, 1, callTypes, 3, types.length - 1);
            try {
                // getMethod needs an exact public signature; any mismatch gives null, and the call
                // falls through to the default return.
                return ISessionCallback.class.getMethod(target, callTypes);
            } catch (NoSuchMethodException e) {
                return null;
            }
        }

        private static Bundle copy(Bundle bundle) {
            // Write, rewind to position 0 and read back into a new Bundle. Recycling in finally
            // returns the parcel to the pool even when reading fails.
            Parcel parcel = Parcel.obtain();
            try {
                parcel.writeBundle(bundle);
                parcel.setDataPosition(0);
                return parcel.readBundle(SessionRecord.class.getClassLoader());
            } finally {
                parcel.recycle();
            }
        }
    }
}
