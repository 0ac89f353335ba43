package app.json;

import java.lang.reflect.Type;

/**
 * Converts objects of type T into JSON elements.
 *
 * @param <T> the type of the Object that will be serialized
 */
public interface JsonSerializer<T> {
    /**
     * @param src       the object that needs to be converted to Json.
     * @param typeOfSrc the actual type (fully genericized version) of the source object.
     * @return a JsonElement corresponding to the specified object.
     */
    JsonElement serialize(T src, Type typeOfSrc, JsonSerializationContext context);
}
