/*
 * On a click, cycles the repeat mode, saves it and redraws the repeat button. It then rebuilds the
 * album cover pager with a new adapter and calls updateAlbumPager with the current now-playing
 * metadata.
 */
package app.ui;

import android.support.v4.media.MediaMetadataCompat;
import android.util.Log;
import android.view.View;

import com.evrarel.musicplayer.fragment.PlayingFragment;
import com.evrarel.musicplayer.util.MediaUtil;

import playback.PlaybackState;

public class RepeatClickListener extends listener.ClickListener {

    public final PlayingFragment fragment;
    public final View view;

    public RepeatClickListener(PlayingFragment fragment, View view){
        super();
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void onClicked(View repeatButton) {
        PlaybackState settings = PlaybackState.getInstance(this.fragment.getContext());
        // The mode cycles 0, 1, 2 and back to 0: from 2, (2 + 1) % 3 is 0.
        settings.repeatMode = (settings.repeatMode + 1) % 3;
        settings.save();
        this.fragment.updateRepeatButton(this.view);
        // The new adapter is stored in the fragment's field as well as set on the pager, so both
        // refer to the same object.
        this.fragment.albumPager.setAdapter(this.fragment.albumPagerAdapter = new CoverPagerAdapter(this.fragment, this.fragment, MediaUtil.getPurchaseViewModel(this.fragment.getActivity())));
        Log.d("updateAlbumPager",
                "from repeat click listener");
        var mediaMetaData = MediaUtil.getPurchaseViewModel(this.fragment.getActivity()).getNowPlayingMetadata().getValue();
        PlayingFragment.updateAlbumPager(this.fragment,
                (MediaMetadataCompat) mediaMetaData);
    }
}
