/*
 * Shows a help dialog about global DSP when a preference is clicked.
 */
package app.ui;

import android.app.AlertDialog;

import androidx.preference.Preference;

import com.evrarel.musicplayer.R;
import com.evrarel.musicplayer.fragment.DspFragment;
import com.evrarel.musicplayer.util.ViewUtil;

public class GlobalDspHelpClickListener implements Preference.OnPreferenceClickListener {

    public final DspFragment fragment;

    public GlobalDspHelpClickListener(DspFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // The OK button has no listener of its own. An AlertDialog button dismisses the dialog
        // after running its listener, so a null listener just closes it.
        var builder = new AlertDialog.Builder(this.fragment.getContext())
                .setTitle(R.string.global_dsp_help)
                .setMessage(this.fragment.getString(R.string.global_dsp_help_message))
                .setPositiveButton(android.R.string.ok, null);

        ViewUtil.showDialog(builder);
        return true;
    }

}
