package app.ui;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.evrarel.musicplayer.fragment.PlayQueueFragment;

public class PlayQueueLayoutManager extends LinearLayoutManager {
    public final PlayQueueFragment fragment;

    public PlayQueueLayoutManager(PlayQueueFragment fragment, Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        this.fragment = fragment;
    }

    @Override
    public boolean canScrollVertically() {
        // True only when playingLayout allows scrolling and the superclass agrees; the guard is
        // checked first.
        return fragment.playingLayout.isScrollEnabled() && super.canScrollVertically();
    }
}
