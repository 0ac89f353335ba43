/*
 * Wraps another adapter so that JSON null reads as Java null and a null value writes as JSON null.
 * Only non-null data reaches the delegate.
 */
package app.json;

import jsonstream.JsonReader;
import jsonstream.JsonToken;
import jsonstream.JsonWriter;

public class NullSafeTypeAdapter extends TypeAdapter<Object> {
   public final TypeAdapter delegate;

   public NullSafeTypeAdapter(TypeAdapter value) {
      this.delegate = value;
   }

    @Override
    public Object read(JsonReader reader) {
      // The null token is consumed before returning, so the reader moves past it.
      if (reader.peek() == JsonToken.NULL) {
         reader.nextNull();
         return null;
      } else {
         return delegate.read(reader);
      }
   }

   public void write(JsonWriter writer, Object value) {
      if (value == null) {
         writer.nullValue();
      } else {
         delegate.write(writer, value);
      }
   }
}
