package app.ui;

import android.view.View;

import com.evrarel.musicplayer.fragment.PeqCustomFragment;

import listener.ClickListener;

public class PeqToggleClickListener extends ClickListener {
    public final PeqCustomFragment fragment;

    public PeqToggleClickListener(PeqCustomFragment f) {
        this.fragment = f;
    }

    @Override
    public void onClicked(View v) {
        // 0 is View.VISIBLE. INVISIBLE and GONE both count as hidden, so a click shows the graph.
        boolean visible = fragment.visualizer.getVisibility() == 0;
        PeqCustomFragment.toggleGraph(fragment, !visible);
    }
}
