package app.json;

import java.lang.reflect.Type;

/**
 * GsonBuilder.registerTypeAdapter wraps implementations in a tree-based factory for the registered
 * type.
 */
public interface JsonDeserializer<T> {
    /**
     * Converts the given JSON element into an object of the given type.
     *
     * @param json    The Json data being deserialized
     * @param typeOfT The type of the Object to deserialize to
     * @return a deserialized object of the Java type of the deserializer
     */
    T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context);

}
