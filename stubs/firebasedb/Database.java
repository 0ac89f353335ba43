// Stand-in for FirebaseDatabase (firebase-database, not served): an instance for one database URL;
// it connects nowhere (the app never uses it after creating it).
package firebasedb;

import dburl.RepoInfo;

public class Database {
    public final Object lock = new Object();
    public final RepoInfo repoInfo;

    public Database(RepoInfo repoInfo) {
        this.repoInfo = repoInfo;
    }
}
