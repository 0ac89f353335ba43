/*
 * Shows a media item's cover on the playing screen and passes touches on the image to a listener
 * the caller supplies. Both mediaItem and onTouchListener are public fields that must be set
 * before onViewCreated runs.
 */
package com.evrarel.musicplayer.fragment;

import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat.MediaItem;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evrarel.musicplayer.R;
import com.evrarel.musicplayer.util.ViewUtil;

/**
 * 播放界面里的大图
 */
public class CoverImageFragment extends Fragment {

    /**
     * 要显示封面的媒体项
     */
    public MediaItem mediaItem;

    /**
     * 大图的触摸监听器
     */
    public View.OnTouchListener onTouchListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.playing_cover_image, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        ImageView imageView = view.findViewById(R.id.playing_layout_album_cover);
        // A null mediaItem makes the cover load throw NullPointerException, which is swallowed.
        // The touch listener is then not attached either, because it comes later in the same try
        // block.
        try {
            ViewUtil.loadBlurredCover(view, R.id.playing_layout_album_cover, false,
                    this.mediaItem.getDescription().getIconUri(), 1.0f);
            imageView.setOnTouchListener(this.onTouchListener);
        } catch (NullPointerException e) {
            // do nothing
        }
    }
}
