// Stand-in for Firebase Database's RepoInfo: the host of a database URL.
package dburl;

public class RepoInfo {
    public final String host;

    public RepoInfo(String host) {
        this.host = host;
    }

    @Override
    public String toString() {
        return host;
    }
}
