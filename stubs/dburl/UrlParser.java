// Stand-in for Firebase Database's URL parser (Utilities.parseUrl).
package dburl;

import android.net.Uri;

/**
 * Unlike Firebase's parser, which throws a DatabaseException on an invalid database URL, this
 * checks nothing and keeps only the host and the path.
 */
public class UrlParser {
    public static ParsedUrl parse(String url) {
        Uri uri = Uri.parse(url);
        ParsedUrl parsed = new ParsedUrl();
        parsed.repoInfo = new RepoInfo(uri.getHost());
        String path = uri.getPath();
        parsed.path = new Path(path == null ? "" : path);
        return parsed;
    }
}
