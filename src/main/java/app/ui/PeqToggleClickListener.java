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
        // INVISIBLE and GONE both count as hidden, so a click shows the graph.
        boolean visible = fragment.visualizer.getVisibility() == View.VISIBLE;
        PeqCustomFragment.toggleGraph(fragment, !visible);
    }
}
