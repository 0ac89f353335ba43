// Stand-in for FirebaseApp: the default app with its options and components. The options give a project id and
// no database URL; nothing is contacted.
package com.google.firebase;

import com.google.firebase.components.ComponentRuntime;

public class FirebaseApp {
    private static final FirebaseApp DEFAULT = new FirebaseApp();

    public final FirebaseOptions options = new FirebaseOptions(null, "musicplayer-stand-in");
    public final ComponentRuntime componentRuntime = new ComponentRuntime();

    public static FirebaseApp getInstance() {
        return DEFAULT;
    }

    /** Checks that the app was not deleted (it never is). */
    public void checkNotDeleted() {
    }
}
