/*
 * Shows the playlist items as a song list with a shuffle header row, and hides the floating action
 * button. setItemsAdapter builds the adapter and restyles a library_item row into a single
 * vertically centered line with a 32dp shuffle icon. A tap on that row goes to
 * PlayAllClickListener. SongListAdapter binds the title, the artist and either a cover or a track
 * number, and a tap on a row queues the item and plays its URI. SongAddFragment subclasses this
 * adapter.
 */
package com.evrarel.musicplayer.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.evrarel.musicplayer.R;
import com.evrarel.musicplayer.fragment.dialog.SongListDialogFragment;
import com.evrarel.musicplayer.util.MediaUtil;
import com.evrarel.musicplayer.util.ViewUtil;

import app.ui.PlayAllClickListener;
import listener.ClickListener;

public class SongListFragment extends ItemListFragment {

    public static final int LIST_DEFAULT = 0;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fab from song_list is hidden through the onViewCreatedListener hook rather than an
        // onViewCreated override.
        onViewCreatedListener = new OnViewCreatedListener() {
            @Override
            public void onViewCreated(View view, Bundle savedInstanceState) {
                FloatingActionButton fab = view.findViewById(R.id.fab);
                fab.hide();
            }
        };
        return getPersistentView(inflater, container, savedInstanceState, R.layout.song_list);
    }

    @Override
    public void setItemsAdapter(View view) {
        itemListLiveData = viewModel.getPlaylists();
        itemsAdapter = new SongListAdapter(getActivity(), R.layout.library_item);

        // Inflated with recyclerView for layout params but left unattached (false), then handed to
        // the adapter through itemsAdapter.header.
        View header = getLayoutInflater().inflate(R.layout.library_item, recyclerView, false);
        header.findViewById(R.id.library_item_overflow_button).setVisibility(View.GONE);
        AppCompatTextView textView = header.findViewById(R.id.text_line_1);
        textView.setText(R.string.random_all);
        // The text view and its parent are both stretched to full row height, so the single title
        // line centers vertically once the second text line is hidden.
        textView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        textView.setGravity(Gravity.CENTER_VERTICAL);
        AppCompatTextView textView2 = header.findViewById(R.id.text_line_2);
        textView2.setVisibility(View.GONE);
        ((View) textView.getParent()).getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        ImageView imageView = header.findViewById(R.id.cover_image);
        // The icon's width and height are both 32dp converted to pixels and truncated to int.
        imageView.getLayoutParams().width = (int) MediaUtil.dpToPx(32f, requireContext());
        imageView.getLayoutParams().height = (int) MediaUtil.dpToPx(32f, requireContext());
        imageView.setImageResource(R.drawable.ic_baseline_shuffle_24);
        header.setOnClickListener(new PlayAllClickListener(this));

        itemsAdapter.header = header;
    }

    /**
     * Static nested class, so it holds no reference to a SongListFragment and can be subclassed by
     * SongAddFragment's adapter.
     */
    public static class SongListAdapter extends ItemAdapter {

        public SongListAdapter(Activity activity, int rowLayout) {
            super(activity, rowLayout);
        }

        @Override
        public DialogFragment createDialog() {
            return new SongListDialogFragment();
        }

        @Override
        public void bindItemView(View row, MediaBrowserCompat.MediaItem item) {
            AppCompatTextView textView = row.findViewById(R.id.text_line_1);
            textView.setText(item.getDescription().getTitle());
            AppCompatTextView textView2 = row.findViewById(R.id.text_line_2);
            textView2.setText(item.getDescription().getExtras().getString(MediaMetadataCompat.METADATA_KEY_ARTIST));
            // A missing track number reads as -1 and shows the cover art; 0 shows neither cover
            // nor number; any other value shows only its last three digits, so 2005 displays as 5
            // and 12 as 12.
            int trackNum = item.getDescription().getExtras().getInt(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER, -1);
            if (trackNum == -1) {
                ViewUtil.showCoverImage(row, item.getDescription().getIconUri());
            } else if (trackNum != 0) {
                AppCompatTextView textView3 = row.findViewById(R.id.library_item_number);
                textView3.setText(Integer.toString(trackNum % 1000));
            }
            // Each bind replaces the row's click listener, so a recycled row acts on the item it
            // currently shows.
            row.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View v) {
                    MediaUtil.getPurchaseViewModel(activity).addItemToQueue(item);
                    // The item is added to the shared queue before playback of its media URI is
                    // requested.
                    activity.playUri(item.getDescription().getMediaUri());

                }
            });
        }

    }
}
