// Stand-in for Firebase Database's Path: depth is the number of segments.
package dburl;

public class Path {
    public final String path;
    public final int depth;

    public Path(String path) {
        this.path = path;
        int segments = 0;
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                segments++;
            }
        }
        this.depth = segments;
    }

    @Override
    public String toString() {
        return "/" + path;
    }
}
