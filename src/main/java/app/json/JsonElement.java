/*
 * Base class for JSON tree nodes. Subclasses override the accessors they support, and toString
 * serializes any node through the shared element adapter.
 */
package app.json;

import java.io.IOException;
import java.io.StringWriter;

import jsonbind.TypeAdapters;
import jsonstream.JsonWriter;

public abstract class JsonElement {
    public String getAsString() {
        // Subclasses without a string form fail here with their simple class name as the message.
        throw new UnsupportedOperationException(getClass().getSimpleName());
    }

    public JsonPrimitive getAsJsonPrimitive() {
        if (this instanceof JsonPrimitive) {
            return (JsonPrimitive) this;
        }
        throw new IllegalStateException("Not a JSON Primitive: " + this);
    }

    @Override
    public String toString() {
        try {
            StringWriter stringWriter = new StringWriter();
            JsonWriter jsonWriter = new JsonWriter(stringWriter);
            jsonWriter.lenient = true;

            TypeAdapters.JSON_ELEMENT.write(jsonWriter, this);
            return stringWriter.toString();
        } catch (IOException e) {
            // StringWriter never throws IOException, so reaching this is unexpected and is raised
            // as an error instead.
            throw new AssertionError(e);
        }
    }
}
