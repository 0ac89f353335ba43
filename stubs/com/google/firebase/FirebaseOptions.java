// Stand-in for FirebaseOptions: c is the database URL, g the project id.
package com.google.firebase;

public class FirebaseOptions {
    public final String c;
    public final String g;

    public FirebaseOptions(String databaseUrl, String projectId) {
        this.c = databaseUrl;
        this.g = projectId;
    }
}
