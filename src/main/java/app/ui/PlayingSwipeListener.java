package app.ui;

import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;

import com.evrarel.musicplayer.fragment.PlayingFragment;
import com.evrarel.musicplayer.util.MediaUtil;

import androidx.core.math.MathUtils;

/**
 * Touch listener responsible for handling the swipe gesture on the playing card.
 *
 * <p>Behavior:
 * <ul>
 *   <li>Allows the user to drag the card like a bottom-sheet.</li>
 *   <li>When released, determines whether the card should move to the other
 *       position or snap back, based on drag distance.</li>
 * </ul>
 */
public class PlayingSwipeListener implements View.OnTouchListener {
  /**
   * Reference to the container fragment that owns this listener.
   */
  public final PlayingFragment fragment;

  /**
   * Initial Y position of pagerWrapper when drag starts.
   */
  public float dragStartY = Float.NaN;

  /**
   * Initial raw Y position of the touch event when drag starts.
   */
  public float dragStartRawY;

  /**
   * Constructs a PlayingSwipeListener for the given fragment.
   *
   * @param fragment The PlayingFragment to reference.
   */
  public PlayingSwipeListener(PlayingFragment fragment) {
    this.fragment = fragment;
  }

  /**
   * Handles touch events to allow the user to
   * swipe the pagerWrapper up or down.
   *
   * @param view The view that received the touch event.
   * @param motionEvent The motion event describing the touch.
   * @return {@code true} to indicate the event was consumed.
   */
  @Override
  public boolean onTouch(final View view, final MotionEvent motionEvent) {
    // NaN marks that no drag is in progress (zero is a real Y: the open sheet rests at minY 0).
    // The first event of a gesture records the card's starting Y here, and the release branch
    // resets it to NaN.
    if (Float.isNaN(dragStartY)) {
      dragStartY = fragment.pagerWrapper.getY();
    }
    // The finger uses raw screen Y because the card moves under the finger, which would shift any
    // view-relative Y. Zero is its "not started" marker.
    if (dragStartRawY == 0f) {
      dragStartRawY = motionEvent.getRawY();
    }
    // The target Y is the start Y plus finger travel. For example, a card at 800 with the finger
    // moved from 1200 to 1000 gives 600, which goes through MathUtils.clamp with minY and maxY.
    if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
      // Continuous update while dragging
      fragment.pagerWrapper
              .animate()
              .y(MathUtils.clamp(dragStartY + (motionEvent.getRawY() - dragStartRawY),
                      fragment.pagerWrapper.minY, fragment.pagerWrapper.maxY))
              .setDuration(0).setUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(final ValueAnimator animator) {
          fragment.pagerWrapper.onCardMoved();
        }
      })
              .start();
      fragment.updateBackgroundDarkener(fragment.pagerWrapper, fragment.pagerWrapper.minY,
              fragment.pagerWrapper.maxY);
    } else if (motionEvent.getAction() == MotionEvent.ACTION_UP
            || motionEvent.getAction() == MotionEvent.ACTION_CANCEL
            || motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE) {
      // The direction comes from where the drag started, not where it ended. With minY 0, maxY
      // 1000 and start 900, 100 < 900, so moveUp is true.
      final boolean moveUp = fragment.pagerWrapper.maxY - dragStartY < dragStartY
              - fragment.pagerWrapper.minY;
      // Travel over 50 dp commits to moveUp. Shorter travel passes !moveUp instead. Using dp keeps
      // the threshold the same physical distance on every screen density.
      if (MediaUtil.pxToDp(Math.abs(fragment.pagerWrapper.getY() - dragStartY), fragment.getContext()) > 50) {
        // We have swiped far enough to move to target position.
        fragment.animateCardSwipe(fragment.pagerWrapper, fragment.pagerWrapper.minY,
                fragment.pagerWrapper.maxY, moveUp);
      } else {
        // Swiped not far enough; cancel swipe.
        fragment.animateCardSwipe(fragment.pagerWrapper, fragment.pagerWrapper.minY,
                fragment.pagerWrapper.maxY, !moveUp);
      }
      // Both markers go back to "not started" so the next gesture captures fresh start values.
      dragStartY = Float.NaN;
      dragStartRawY = 0f;
    }
    // Returning true on every action, including the down event, keeps the move and up events of
    // the gesture coming to this listener.
    return true;
  }
}
