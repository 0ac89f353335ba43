package app.media.browse;

import java.util.function.IntPredicate;

/** Finds a column of the audio flinger's session table header: 0 the session column, 1 the pid column. */
public final class ProcessKeyFilter implements IntPredicate {
    public final String[] headerTokens;
    public final int which;

    public ProcessKeyFilter(String[] headerTokens, int which) {
        this.headerTokens = headerTokens;
        this.which = which;
    }

    @Override
    public boolean test(int index) {
        return headerTokens[index].equalsIgnoreCase(which == 0 ? "session" : "pid");
    }
}
