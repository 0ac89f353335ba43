/*
 * Persists the ADB private key as Base64 text under a fixed preference key and reads it back. save
 * and loadKey use the same key name and the NO_WRAP flag, so a round trip returns the original
 * bytes.
 */
package app.adb;

import android.content.SharedPreferences;
import android.util.Base64;

/**
 * Shared preferences key store for ADB keys.
 */
public final class SharedPreferencesKeyStore implements KeySaver {
    public final SharedPreferences prefs;
    public final String keyName;

    public SharedPreferencesKeyStore(SharedPreferences prefs) {
        this.prefs = prefs;
        this.keyName = "adbkey";
    }

    @Override
    public void save(byte[] privateKey) {
        SharedPreferences.Editor edit = this.prefs.edit();
        edit.putString(this.keyName, new String(Base64.encode(privateKey, Base64.NO_WRAP), kotlin.text.Charsets.UTF_8));
        // apply writes to disk asynchronously, but the in-memory preferences update at once, so a
        // following loadKey sees the key.
        edit.apply();
    }

    public byte[] loadKey() {
        // Returns null rather than throwing when no key has been saved yet.
        if (!this.prefs.contains(this.keyName)) {
            return null;
        }
        return Base64.decode(this.prefs.getString(this.keyName, null), Base64.NO_WRAP);
    }
}
