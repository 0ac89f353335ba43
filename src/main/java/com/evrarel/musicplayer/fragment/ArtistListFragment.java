/*
 * Lists artists from the view model's shared artists live data. Each row shows the artist name, a
 * pluralized track count and cover art, and tapping it opens the detail screen with the key
 * artist_id. The adapter supplies ArtistListDialogFragment as its dialog.
 */
package com.evrarel.musicplayer.fragment;

import android.app.Activity;
import android.support.v4.media.MediaBrowserCompat.MediaItem;
import android.support.v4.media.MediaMetadataCompat;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.DialogFragment;
import androidx.navigation.Navigation;

import listener.ClickListener;
import app.media.browse.MusicViewModel;

import com.evrarel.musicplayer.R;
import com.evrarel.musicplayer.fragment.dialog.ArtistListDialogFragment;
import com.evrarel.musicplayer.util.ViewUtil;

public class ArtistListFragment extends ItemListFragment {

    @Override
    public void setItemsAdapter(View view) {
        MusicViewModel viewModel = this.viewModel;
        // The live data is created only when it is absent, so the instance stays shared on the
        // view model.
        if (viewModel.artists == null) {
            viewModel.artists = viewModel.new MediaItemsLiveData(null);
        }
        itemListLiveData = viewModel.artists;
        itemsAdapter = new ArtistAdapter(getActivity(), R.layout.library_item);
    }

    public class ArtistAdapter extends ItemListFragment.ItemAdapter {
        public ArtistAdapter(Activity context, int id) {
            super(context, id);
        }

        @Override
        public DialogFragment createDialog() {
            return new ArtistListDialogFragment();
        }

        @Override
        public void bindItemView(View convertView, MediaItem artist) {
            AppCompatTextView titleTextView = (AppCompatTextView) convertView.findViewById(R.id.text_line_1);
            titleTextView.setText(artist.getDescription().getTitle());
            TextView numberOfTrack = (AppCompatTextView) convertView.findViewById(R.id.text_line_2);
            // getInt returns 0 when the track-count key is missing, and a null extras bundle
            // throws. n is passed twice: once to select the plural form and once as the format
            // argument. With n = 12, the quantity form for 12 is chosen and 12 fills its
            // placeholder.
            int n = artist.getDescription().getExtras().getInt(MediaMetadataCompat.METADATA_KEY_NUM_TRACKS);
            // getContext() is null once the fragment is detached, so this line then throws
            // NullPointerException.
            numberOfTrack.setText(ArtistListFragment.this.getContext().getResources().getQuantityString(R.plurals.number_of_track, n, n));
            ViewUtil.showCoverArt(convertView, artist);
            convertView.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View v) {
                    MediaBrowserFragmentDirections.ActionToDetailFragment action =
                            MediaBrowserFragmentDirections.toDetailFragment(artist, "artist_id");
                    Navigation.findNavController(v).navigate(action);
                }
            });
        }
    }
}
