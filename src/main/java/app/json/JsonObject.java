/*
 * JSON object node whose named members live in a LinkedTreeMap. Two objects are equal exactly when
 * their member maps are equal.
 */
package app.json;

import jsoncore.LinkedTreeMap;

public final class JsonObject extends JsonElement {
    public final LinkedTreeMap<String, JsonElement> members;

    public JsonObject() {
        this.members = new LinkedTreeMap();
    }

    public boolean equals(Object other) {
        return other == this || other instanceof JsonObject && ((JsonObject) other).members.equals(this.members);
    }

    public int hashCode() {
        return this.members.hashCode();
    }
}
