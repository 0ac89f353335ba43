/*
 * Lists genres from the view model's genreItems, which are created empty on first use. Each row
 * shows the genre title, a pluralized track count and cover art. A tap opens the detail screen
 * with the item and "genre_id", and the adapter supplies a GenreListDialogFragment as its dialog.
 */
package com.evrarel.musicplayer.fragment;

import android.app.Activity;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.DialogFragment;

import listener.ClickListener;

import com.evrarel.musicplayer.R;
import com.evrarel.musicplayer.fragment.dialog.GenreListDialogFragment;
import com.evrarel.musicplayer.util.ViewUtil;

public class GenreListFragment extends ItemListFragment {

    @Override
    public void setItemsAdapter(View rootView) {
        if (viewModel.genreItems == null) {
            viewModel.genreItems = viewModel.new MediaItemsLiveData(null);
        }

        itemListLiveData = viewModel.genreItems;
        itemsAdapter = new GenreAdapter(getActivity(), R.layout.library_item);
    }

    public class GenreAdapter extends ItemAdapter {
        public GenreAdapter(final Activity activity, final int resource) {
            super(activity, resource);
        }

        @Override
        public DialogFragment createDialog() {
            return new GenreListDialogFragment();
        }

        @Override
        public void bindItemView(View view, final MediaBrowserCompat.MediaItem item) {
            AppCompatTextView textline1 = view.findViewById(R.id.text_line_1);
            textline1.setText(item.getDescription().getTitle());
            AppCompatTextView textline2 = view.findViewById(R.id.text_line_2);
            // The track count is read from the extras under the METADATA_KEY_GENRE key.
            int numberOfSongs = item.getDescription().getExtras().getInt(MediaMetadataCompat.METADATA_KEY_GENRE);
            // The count is passed twice: once to choose the plural form and once as the format
            // argument. A count of 1 gives the singular string, while 12 gives the plural string
            // with 12 filled in.
            textline2.setText(getContext().getResources().getQuantityString(R.plurals.number_of_track, numberOfSongs, numberOfSongs));
            ViewUtil.showCoverArt(view, item);

            view.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View v) {
                    MediaBrowserFragmentDirections.ActionToDetailFragment action = MediaBrowserFragmentDirections.toDetailFragment(item, "genre_id");
                    androidx.navigation.Navigation.findNavController(v).navigate(action);

                }
            });
        }
    }
}
