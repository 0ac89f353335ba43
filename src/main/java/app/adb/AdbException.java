/*
 * Base checked exception for ADB failures, optionally wrapping a cause.
 */
package app.adb;

public class AdbException extends Exception {

    public AdbException(Throwable throwable) {
        super(throwable);
    }

    /**
     * Needed by AdbStreamException, whose implicit constructor calls it.
     */
    public AdbException() {

    }
}
