package app.ui;

import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import app.listener.ClickListener;

import com.evrarel.musicplayer.R;
import com.evrarel.musicplayer.fragment.DspFragment;
import com.evrarel.musicplayer.view.CustomLayoutPreference;

public class EqRestartBinder implements CustomLayoutPreference.PreferenceBinder {
    public final DspFragment fragment;

    public EqRestartBinder(DspFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void bindView(h4.d_2 holder) {
        AppCompatButton button = (AppCompatButton) holder.y(R.id.eq_restart);
        // A new listener is set on every bind and replaces any earlier one; each click calls
        // onEqSetupDone for this fragment.
        button.setOnClickListener(new ClickListener() {
            @Override
            public void handleClick(View v) {
                DspFragment.onEqSetupDone(fragment);
            }
        });
    }
}
