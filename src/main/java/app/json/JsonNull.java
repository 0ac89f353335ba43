/*
 * JSON null node meant to be used through INSTANCE. Every JsonNull equals every other and shares
 * one class-based hash code.
 */
package app.json;

public final class JsonNull extends JsonElement {
    public static final JsonNull INSTANCE = new JsonNull();

    @Deprecated
    public JsonNull() {
    }

    public boolean equals(Object other) {
        return this == other || other instanceof JsonNull;
    }

    public int hashCode() {
        return JsonNull.class.hashCode();
    }

}
