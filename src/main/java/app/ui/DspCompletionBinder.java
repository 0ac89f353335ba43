/*
 * Binds the EQ setup status row. When fragment.isEqSetupCompleted() is true it shows the complete
 * text with a check icon tinted in the accent colour, otherwise the incomplete text with an error
 * icon tinted in the disabled colour; the status is read again on each bind.
 */
package app.ui;

import android.content.res.ColorStateList;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrarel.musicplayer.R;
import com.evrarel.musicplayer.fragment.DspFragment;
import com.evrarel.musicplayer.view.CustomLayoutPreference;

public class DspCompletionBinder implements CustomLayoutPreference.PreferenceBinder {
    public final DspFragment fragment;

    public DspCompletionBinder(DspFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void bind(androidx.preference.PreferenceViewHolder holder) {
        TextView title = (TextView) holder.findViewById(android.R.id.title);
        ImageView icon = (ImageView) holder.findViewById(R.id.done_icon);
        if (fragment.isEqSetupCompleted()) {
            title.setText(R.string.complete);
            icon.setImageResource(R.drawable.ic_baseline_check_circle_24);
            // Both branches set text, image and tint, so a reused row keeps nothing from the state
            // it showed before.
            icon.setImageTintList(ColorStateList.valueOf(fragment.getResources().getColor(R.color.color_accent, null)));
        } else {
            title.setText(R.string.incomplete);
            icon.setImageResource(R.drawable.ic_baseline_error_24);
            icon.setImageTintList(ColorStateList.valueOf(fragment.getContext().getColor(R.color.disabled)));
        }
    }
}
