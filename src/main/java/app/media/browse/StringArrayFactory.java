/*
 * Creates a String array of the requested size, the shape Stream.toArray(IntFunction) takes.
 */
package app.media.browse;

import java.util.function.IntFunction;

public final class StringArrayFactory implements IntFunction<String[]> {
    public static final StringArrayFactory INSTANCE = new StringArrayFactory();

    @Override
    public String[] apply(int size) {
        return new String[size];
    }
}
