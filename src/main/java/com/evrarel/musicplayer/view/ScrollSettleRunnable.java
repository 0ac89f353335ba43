/*
 * Polls a VisualizerScrollView until its scroll position stops changing. Each run compares
 * getScrollX() with the stored lastScrollX. While they differ, it stores the new value, updates
 * the time label and reposts itself. Once two checks agree, it clears scrolling and seeks,
 * resuming playback only if the state before the touch was playing. The listener must be a
 * PlayingFragment.PlaybackSeekListener, because it is cast to one.
 */
package com.evrarel.musicplayer.view;

import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import com.evrarel.musicplayer.fragment.PlayingFragment;
import com.evrarel.musicplayer.util.MediaUtil;

// 每50ms检查一次滚动位置，滚动停止后通知监听器
public class ScrollSettleRunnable implements Runnable {
    public final VisualizerScrollView scrollView;

    public ScrollSettleRunnable(VisualizerScrollView scrollView) {
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        int newScrollX = scrollView.getScrollX();
        if (scrollView.lastScrollX - newScrollX == 0) {
            scrollView.scrolling = false;
            if (scrollView.scrollListener != null) {
                PlayingFragment.PlaybackSeekListener listener = (PlayingFragment.PlaybackSeekListener) scrollView.scrollListener;
                Log.d("temporaryPlayState2", listener.playingFragment.playStateBeforeTouch + "");
                PlayingFragment.seekToPosition(listener.playingFragment, listener.playingFragment.playStateBeforeTouch == PlaybackStateCompat.STATE_PLAYING);
            }
        } else {
            scrollView.lastScrollX = scrollView.getScrollX();
            if (scrollView.scrollListener != null) {
                PlayingFragment.PlaybackSeekListener listener = (PlayingFragment.PlaybackSeekListener) scrollView.scrollListener;
                // The position is the track duration from the now-playing metadata scaled by
                // getCurrentPosPercent(), so that metadata must be set.
                long position = (long) (listener.playingFragment.getCurrentPosPercent() * ((MediaMetadataCompat) listener.mediaViewModel.getNowPlayingMetadata().getValue()).getLong(MediaMetadataCompat.METADATA_KEY_DURATION));
                listener.playingFragment.timeText.setText(MediaUtil.formatDuration(position));
            }
            scrollView.postDelayed(this, 50);
        }
    }
}
