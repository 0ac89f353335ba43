/*
 * Reacts to a volume-related switch: turning it off sets the music stream to zero and then raises
 * it one step, and in either case a toast asks the user to adjust the volume; the new value is
 * always accepted.
 */
package app.ui;

import android.content.Context;
import android.media.AudioManager;
import android.widget.Toast;

import androidx.preference.Preference;

import com.evrarel.musicplayer.R;
import com.evrarel.musicplayer.fragment.SettingsFragment;

public class VolumeChangeListener implements Preference.OnPreferenceChangeListener {
    public final SettingsFragment fragment;

    public VolumeChangeListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object o) {
        // o must be a Boolean; a null value would throw when unboxed.
        boolean isOn = (boolean) o;

        if (!isOn) {
            AudioManager audioManager = (AudioManager) fragment.getContext().getSystemService(Context.AUDIO_SERVICE);
            // Both calls pass flags 0, so no system volume UI is shown; the raise after zero
            // leaves the stream one step above zero.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0);
        }

        Toast.makeText(fragment.getActivity(), fragment.getString(R.string.please_adjust_volume), Toast.LENGTH_SHORT)
                .show();

        return true;
    }
}
