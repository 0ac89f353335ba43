// Stand-in for FirebaseApp (under the name the code uses): the default app with its options (c) and
// components (d). The options give a project id and no database URL; nothing is contacted.
package com.google.firebase;

import com.google.firebase.components.ComponentRuntime;

public class a_2 {
    private static final a_2 DEFAULT = new a_2();

    public final FirebaseOptions c = new FirebaseOptions(null, "musicplayer-stand-in");
    public final ComponentRuntime d = new ComponentRuntime();

    public static a_2 c() {
        return DEFAULT;
    }

    /** Checks that the app was not deleted (it never is). */
    public void a() {
    }
}
