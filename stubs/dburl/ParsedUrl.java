// Stand-in for Firebase Database's ParsedUrl.
package dburl;

public class ParsedUrl {
    public RepoInfo repoInfo;
    public Path path;
}
