/*
 * Lets a vertical drag on the play queue list move the playing card wrapper instead of scrolling
 * the list. onInterceptTouchEvent decides whether to take the gesture, recording the wrapper's Y
 * on ACTION_DOWN and the finger's first raw Y; onTouchEvent then moves pagerWrapper with the
 * finger inside its minY to maxY range and, on release, asks PlayingFragment to animate the card
 * to an end. downY and dragStartRawY are the state the two methods share.
 */
package app.ui;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewPropertyAnimator;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evrarel.musicplayer.R;
import com.evrarel.musicplayer.fragment.PlayingFragment;
import com.evrarel.musicplayer.util.MediaUtil;
import com.evrarel.musicplayer.view.MyCardView;
import com.evrarel.musicplayer.view.MyLinearLayoutCompat;

public class PlayingTouchListener implements RecyclerView.OnItemTouchListener {
    public final Activity activity;
    /**
     * When true, interception goes ahead even while playingLayout is locked.
     */
    public final boolean allowIntercept;
    public MyCardView playingLayout;
    public MyLinearLayoutCompat pagerWrapper;
    public final RecyclerView recyclerView;
    /**
     * Wrapper Y at ACTION_DOWN, the base for both the drag offset and the release distance.
     */
    public float downY;
    /**
     * Raw Y of the first event in a gesture that passes the list checks; -1 means not yet
     * recorded.
     */
    public float dragStartRawY;

    public PlayingTouchListener(Activity activity, boolean allowIntercept, RecyclerView recyclerView) {
        this.activity = activity;
        this.allowIntercept = allowIntercept;
        this.recyclerView = recyclerView;
        // Both views are looked up once from the activity, so it must already contain them when
        // this listener is built.
        playingLayout = activity.findViewById(R.id.playing_layout);
        pagerWrapper = activity.findViewById(R.id.playing_layout_pager_wrapper);
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        // While the player view model's enabled value is true no touch is taken; a null value
        // throws when unboxed.
        if ((Boolean) MediaUtil.getPlayerViewModel((androidx.fragment.app.FragmentActivity) activity).getEnabled().getValue()) {
            return false;
        }
        Log.d("recyclerView", "onInterceptTouchEvent" + e.getAction());
        if (!playingLayout.isLocked || allowIntercept) {
            if (e.getAction() == MotionEvent.ACTION_DOWN) {
                downY = pagerWrapper.getY();
                dragStartRawY = -1;
            }

            // True when the finger is at or above the card's topY.
            boolean top = (e.getRawY() - playingLayout.topY) <= 0;
            boolean scrollDownward = recyclerView.canScrollVertically(-1);
            boolean scrollUpward = recyclerView.canScrollVertically(1);
            // True when canScrollVertically(-1) is false and canScrollVertically(1) is true,
            // meaning the list sits at its start with more below.
            boolean scrollDownwardWhenResting = !scrollDownward && scrollUpward;
            boolean useAndroidScroll = pagerWrapper.isAtEdge();
            // Leave the gesture to the list while it can scroll on its own.
            if ((top || !scrollDownwardWhenResting) && (scrollDownward || scrollUpward) && useAndroidScroll) {
                // Example: a finger below topY on a list resting at its start fails the first
                // test, so the card can take the drag; in the middle of the list with the wrapper
                // at an edge, the list keeps it.
                return false;
            }
            if (dragStartRawY == -1) {
                // Only the first qualifying event sets the start, so later moves measure from the
                // same point.
                dragStartRawY = e.getRawY();
            }
            // The gesture is taken only on ACTION_MOVE and only while the card allows dragging;
            // ACTION_DOWN itself is never intercepted.
            return e.getAction() == MotionEvent.ACTION_MOVE && playingLayout.canDrag;
        }
        return false;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        PlayingFragment fragment = MediaUtil.getPlayerViewModel((androidx.fragment.app.FragmentActivity) activity).playingFragment;
        if (e.getAction() == MotionEvent.ACTION_MOVE) {
            // Stops ancestors from taking the gesture while the card follows the finger; released
            // again on up, cancel or outside.
            rv.getParent().requestDisallowInterceptTouchEvent(true);
            ViewPropertyAnimator animator = pagerWrapper.animate();
            // New Y is finger raw Y minus dragStartRawY plus downY, clamped. Example: downY 800,
            // start 1000, finger at 900 gives 700, kept if within minY and maxY.
            animator
                    .y(androidx.core.math.MathUtils.clamp(e.getRawY() - dragStartRawY + downY, pagerWrapper.minY, pagerWrapper.maxY))
                    .setDuration(0)
                    .setUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            pagerWrapper.onCardMoved();
                        }
                    })
                    .start();
            fragment.updateBackgroundDarkener(pagerWrapper, pagerWrapper.minY, pagerWrapper.maxY);
        }
        if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL
                || e.getAction() == MotionEvent.ACTION_OUTSIDE) {
            // True when the drag started nearer maxY than minY. Example: minY 0, maxY 1000, downY
            // 800 gives 200 < 800, so true.
            boolean isDraggedUpward = pagerWrapper.maxY - downY < downY - pagerWrapper.minY;
            // A move of more than 50 dp from the start passes isDraggedUpward as is, a shorter one
            // its opposite. Example: starting near maxY, 80 dp passes true and 20 dp passes false.
            if (MediaUtil.pxToDp(Math.abs(pagerWrapper.getY() - downY), activity) > 50) {
                fragment.animateCardSwipe(pagerWrapper, pagerWrapper.minY, pagerWrapper.maxY, isDraggedUpward);
            } else {
                fragment.animateCardSwipe(pagerWrapper, pagerWrapper.minY, pagerWrapper.maxY, !isDraggedUpward);
            }
            rv.getParent().requestDisallowInterceptTouchEvent(false);
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }
}
