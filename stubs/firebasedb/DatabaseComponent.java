// Stand-in for Firebase's database component: one Database per repository.
package firebasedb;

import dburl.RepoInfo;

import java.util.HashMap;
import java.util.Map;

public class DatabaseComponent {
    private final Map<String, Database> instances = new HashMap<>();

    public synchronized Database get(RepoInfo repoInfo) {
        Database database = instances.get(repoInfo.toString());
        if (database == null) {
            database = new Database(repoInfo);
            instances.put(repoInfo.toString(), database);
        }
        return database;
    }
}
