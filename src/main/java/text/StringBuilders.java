package text;

/**
 * Shared string-building helper.
 */
public final class StringBuilders {

    private StringBuilders() {
    }

    /**
     * A builder that already holds a followed by b.
     */
    public static StringBuilder create(String a, String b) {
        return new StringBuilder().append(a).append(b);
    }
}
