/*
 * Checked ADB exception with no message or cause, built through the parent's no-argument
 * constructor.
 */
package app.adb;

public final class AdbStreamException extends AdbException {

}
