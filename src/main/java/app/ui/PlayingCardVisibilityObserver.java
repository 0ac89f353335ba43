/*
 * Keeps the playing card and the main pager in step with the play queue. A non-empty queue shows
 * the card, and an empty one slides it down out of view. Clickability, focus and the pager's
 * bottom margin follow the same flag, and an expanded card is collapsed when the queue empties.
 */
package app.ui;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.evrarel.musicplayer.R;
import com.evrarel.musicplayer.fragment.PlayingFragment;
import com.evrarel.musicplayer.model.PlayQueue;
import com.evrarel.musicplayer.util.MediaUtil;

// Effect on changes in queue and visibility of Playing card
public class PlayingCardVisibilityObserver implements androidx.lifecycle.Observer {
    public final PlayingFragment fragment;
    public final View view;
    public PlayingCardVisibilityObserver(PlayingFragment fragment, View view){
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void onChanged(Object playQueue) {
        var cardVisible = ((PlayQueue) playQueue).size() != 0;
        View playingCardRoot =
                this.view.findViewById(R.id.playing_card_root);
        // A hidden card is shifted down by 100 dp rather than removed, so it keeps its layout
        // space and only its drawn position changes.
        playingCardRoot.setTranslationY(
                cardVisible ? 0 :
                        MediaUtil.dpToPx(100, this.fragment.getContext()));
        // A hidden card still sits in the layout, so it must not take taps or focus.
        this.fragment.playingCard.setClickable(cardVisible);
        this.fragment.playingCard.setFocusable(cardVisible);
        // Runs only when the queue empties while the card is expanded. The card swipe and the
        // pager animation run before the player is marked not expanded.
        if (this.fragment.playingCard.isExpanded() && !cardVisible) {
            this.fragment.swipePlayingCardAnimation(false);
            this.fragment.animateCardSwipe(this.fragment.pagerWrapper,
                    this.fragment.pagerWrapper.minY,
                    this.fragment.pagerWrapper.maxY, false);
            MediaUtil.getPlayerViewModel(this.fragment.getActivity()).setExpanded(false);
        }
        Log.d("playing_card_visibility", " " + cardVisible);

        var layoutParams =
                ((ViewGroup.MarginLayoutParams) this.view.findViewById(R.id.main_pager)
                        .getLayoutParams());
        // The pager leaves 64 dp at the bottom while the card shows and none otherwise. The float
        // pixel value is rounded because margins are whole pixels.
        layoutParams.bottomMargin = Math.round(MediaUtil.dpToPx(cardVisible? 64f: 0f, this.fragment.getContext()));
        // Setting the params again makes the view request a new layout, so the changed margin
        // takes effect.
        this.view.findViewById(R.id.main_pager).setLayoutParams(layoutParams);
    }
}
