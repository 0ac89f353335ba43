/*
 * Makes an instance of a requested type; GsonBuilder stores these per type.
 */
package app.json;

import java.lang.reflect.Type;

public interface InstanceCreator<T> {
   T createInstance(Type type);
}
