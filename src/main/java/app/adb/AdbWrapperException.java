/*
 * Wraps a setup failure, such as an AdbCrypto creation error, as an AdbException.
 */
package app.adb;

public final class AdbWrapperException extends AdbException {
    public AdbWrapperException(Throwable e) {
        super(e);
    }
}
