package app.ui;

import android.view.View;

import androidx.annotation.NonNull;

import com.evrarel.musicplayer.R;
import com.evrarel.musicplayer.fragment.DspFragment;
import com.evrarel.musicplayer.view.CustomLayoutPreference;

import h4.d_2;
import app.listener.ClickListener;
import y3.a_2;

/** Handles clicks on preference area. */
public class DspEqClickBinder implements CustomLayoutPreference.PreferenceBinder {

    public final DspFragment fragment;

    public DspEqClickBinder(DspFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void bind(@NonNull d_2 holder) {
        // Each click builds a new a_2 for action_dspFragment_to_peqCustomFragment and passes it to
        // the fragment's navigation controller through n.
        ClickListener l = new ClickListener() {
            @Override
            public void handleClick(View view) {
                a_2 action =
                        new a_2(R.id.action_dspFragment_to_peqCustomFragment);
                DspFragment.getDspNavController(fragment).n(action);
            }
        };
        // Rebinding replaces any earlier listener on clickable_area_1.
        holder.y(R.id.clickable_area_1)
                .setOnClickListener(l);
    }
}
