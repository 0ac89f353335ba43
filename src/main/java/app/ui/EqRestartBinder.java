package app.ui;

import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import listener.ClickListener;

import com.evrarel.musicplayer.R;
import com.evrarel.musicplayer.fragment.DspFragment;
import com.evrarel.musicplayer.view.CustomLayoutPreference;

public class EqRestartBinder implements CustomLayoutPreference.PreferenceBinder {
    public final DspFragment fragment;

    public EqRestartBinder(DspFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void bind(androidx.preference.PreferenceViewHolder holder) {
        AppCompatButton button = (AppCompatButton) holder.findViewById(R.id.eq_restart);
        // A new listener is set on every bind and replaces any earlier one; each click calls
        // restartEqSetup for this fragment.
        button.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                DspFragment.restartEqSetup(fragment);
            }
        });
    }
}
