/*
 * On a settings preference click, starts the licences screen of the Play services open source
 * licences library as a new activity from the settings fragment. It reports the click as handled.
 */
package app.ui;

import android.content.Intent;

import androidx.preference.Preference;

import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;
import com.evrarel.musicplayer.fragment.SettingsFragment;

public class OssLicensesClickListener implements Preference.OnPreferenceClickListener {

    public final SettingsFragment fragment;

    public OssLicensesClickListener(SettingsFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        fragment.startActivity(new Intent(fragment.getContext(), OssLicensesMenuActivity.class));
        return true;
    }
}
