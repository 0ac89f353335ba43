/*
 * JSON array node backed by a mutable list, iterated and compared element by element.
 */
package app.json;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class JsonArray extends JsonElement implements Iterable<JsonElement> {
    public final List<JsonElement> elements;

    public JsonArray() {
        elements = new ArrayList();
    }

    @Override
    public String getAsString() {
        // Only a one-element array converts to a string, by delegating to that element. Empty or
        // longer arrays throw.
        if (elements.size() == 1) {
            return elements.get(0).getAsString();
        } else {
            throw new IllegalStateException();
        }
    }

    public boolean equals(Object other) {
        // Equality is list equality, so order matters: [1,2] differs from [2,1].
        return other == this || other instanceof JsonArray && ((JsonArray) other).elements.equals(elements);
    }

    public int hashCode() {
        return elements.hashCode();
    }

    public Iterator<JsonElement> iterator() {
        return elements.iterator();
    }
}
