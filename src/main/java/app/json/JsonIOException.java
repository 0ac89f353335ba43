/*
 * Exception for JSON input or output failures; each constructor forwards its arguments to
 * BaseException.
 */
package app.json;

import splitinstall.BaseException;

public final class JsonIOException extends BaseException {
    public JsonIOException(String message) {
        super(message, 2);
    }

    public JsonIOException(String message, Throwable cause) {
        super(message, cause);
    }

    public JsonIOException(Throwable throwable) {
        super(throwable);
    }
}
