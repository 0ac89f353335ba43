/*
 * Opens a dialog of third-party licence links when a settings preference is clicked, and makes
 * those links tappable.
 */
package app.ui;

import android.app.AlertDialog;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import androidx.preference.Preference;

import com.evrarel.musicplayer.R;
import com.evrarel.musicplayer.fragment.SettingsFragment;
import com.evrarel.musicplayer.util.ViewUtil;

public class CopyrightClickListener implements Preference.OnPreferenceClickListener {

    public final SettingsFragment fragment;

    public CopyrightClickListener(SettingsFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Html.fromHtml turns each of the five anchors into a link span, with a line break between
        // them. The message TextView is then looked up on the result of ViewUtil.showDialog.
        TextView view = ViewUtil.showDialog(new AlertDialog.Builder(this.fragment.getContext())
                .setTitle(R.string.more_copyright)
                .setMessage(Html.fromHtml(
                        "<a href='https://github.com/RikkaApps/Shizuku/blob/master/LICENSE'>Shizuku</a><br>" +
                                "<a href='https://github.com/spotify/PeqBank/blob/master/LICENSE'>PeqBank</a><br>" +
                                "<a href='https://github.com/resonance-audio/resonance-audio/blob/master/LICENSE'>Resonance Audio</a><br>" +
                                "<a href='https://eigen.tuxfamily.org/index.php?title=Main_Page#License'>Eigen</a><br>" +
                                "<a href='https://bitbucket.org/jpommier/pffft/src/master/'>pffft</a>"))
                .setPositiveButton(android.R.string.ok, null))
                .findViewById(android.R.id.message);

        // Without LinkMovementMethod the link spans are drawn, but taps on them do nothing.
        view.setMovementMethod(LinkMovementMethod.getInstance());
        // Returning true reports the click as handled.
        return true;
    }
}
