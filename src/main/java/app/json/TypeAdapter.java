/*
 * Converts values of one type to and from a JSON token stream.
 */
package app.json;

import jsonstream.JsonReader;
import jsonstream.JsonWriter;

public abstract class TypeAdapter<T> {
   public abstract T read(JsonReader reader);

   public abstract void write(JsonWriter writer, T value);
}
