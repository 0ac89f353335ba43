package app.ui;

import android.content.Intent;

import androidx.preference.Preference;

import com.evrarel.musicplayer.fragment.SettingsFragment;

/**
 * Opens the document picker for a custom impulse file. The result comes back to
 * MainActivity.onActivityResult under request code 42, which stores custom_impulse_path.
 */
public class CustomImpulsePathClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsFragment fragment;

    public CustomImpulsePathClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("audio/*");
        fragment.requireActivity().startActivityForResult(intent, 42);
        return true;
    }
}
