package app.adb;

/**
 * Interface for saving ADB keys.
 */
public interface KeySaver {
    void save(byte[] privateKey);
}
