/*
 * Lists music folders from the view model's folderItems, a MediaItemsLiveData created with a null
 * argument on first use and reused afterwards. Each row shows a title, a subtitle and cover art. A
 * tap navigates to the detail screen with the item and the string "FOLDER". Fast scrolling is
 * switched off once the root view is built.
 */
package com.evrarel.musicplayer.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.DialogFragment;

import com.evrarel.musicplayer.R;
import com.evrarel.musicplayer.fragment.dialog.FolderListDialogFragment;
import com.evrarel.musicplayer.util.ViewUtil;

import listener.ClickListener;

public class FolderFragment extends ItemListFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The listener is installed before delegating to super.onCreateView. Its only work is
        // turning fast scroll off when the list is a FastScrollRecyclerView.
        this.onViewCreatedListener = new OnViewCreatedListener() {
            @Override
            public void onViewCreated(View rootView, Bundle savedInstanceState) {
                if (recyclerView instanceof com.l4digital.fastscroll.FastScrollRecyclerView
) {
                    ((com.l4digital.fastscroll.FastScrollRecyclerView
) recyclerView).setFastScrollEnabled(false);
                }
            }
        };
        return super.onCreateView(inflater, container, savedInstanceState);

    }

    @Override
    public void setItemsAdapter(View rootView) {
        // Created only when absent, so later calls keep the same LiveData and whatever it already
        // holds.
        if (viewModel.folderItems == null) {
            viewModel.folderItems = viewModel.new MediaItemsLiveData(null);
        }

        itemListLiveData = viewModel.folderItems;
        itemsAdapter = new FolderAdapter(getActivity(), R.layout.library_item);
    }

    /**
     * To handle setting the fields of a view.
     */
    public static class FolderAdapter extends ItemAdapter {
        public FolderAdapter(final Activity activity, final int resource) {
            super(activity, resource);
        }

        /**
         * Supplies a FolderListDialogFragment whenever ItemAdapter asks for a dialog.
         */
        @Override
        public DialogFragment createDialog() {
            return new FolderListDialogFragment();
        }

        @Override
        public void bindItemView(View view, final MediaBrowserCompat.MediaItem item) {
            final AppCompatTextView textline1 = view.findViewById(R.id.text_line_1);
            textline1.setText(item.getDescription().getTitle());
            final AppCompatTextView line2 = view.findViewById(R.id.text_line_2);
            line2.setText(item.getDescription().getSubtitle());
            ViewUtil.showCoverArt(view, item);
            // A tap passes the whole MediaItem and "FOLDER" to the detail destination through the
            // nav controller of the tapped view.
            view.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View v) {
                    MediaBrowserFragmentDirections.ActionToDetailFragment action = MediaBrowserFragmentDirections.toDetailFragment(item, "FOLDER");
                    androidx.navigation.Navigation.findNavController(v).navigate(action);
                }
            });
        }
    }

}
