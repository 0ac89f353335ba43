/*
 * Exception for JSON parse failures; the constructors only forward the message, the cause or both
 * to BaseException.
 */
package app.json;

import splitinstall.BaseException;

public final class JsonParseException extends BaseException {

    public JsonParseException(String message) {
        super(message, 2);
    }

    public JsonParseException(String message, Throwable cause) {
        super(message, cause);
    }

    public JsonParseException(Throwable throwable) {
        super(throwable);
    }
}
