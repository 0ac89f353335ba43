/*
 * Consumes every long click without acting on it; the fragment given to the constructor is not
 * kept.
 */
package app.ui;

import android.view.View;

import com.evrarel.musicplayer.fragment.PlayingFragment;

public class NoopLongClickListener implements View.OnLongClickListener {
    public NoopLongClickListener(PlayingFragment fragment) {
    }

    @Override
    public boolean onLongClick(View view) {
        return true;
    }
}
