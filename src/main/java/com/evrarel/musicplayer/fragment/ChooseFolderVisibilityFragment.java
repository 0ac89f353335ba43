/*
 * Lets the user choose which folders are visible by ticking checkboxes in a dialog list.
 * setItemsAdapter loads the path list stored under hidden_folder and binds the view model's shared
 * folders live data to a FolderAdapter. A row is checked when its REAL_PATH is not in that list,
 * and tapping the row toggles the box and adds or removes the path. Edits stay in hiddenFolders
 * until Save writes the list back, dismisses the parent dialog and calls MainActivity.loadAppData.
 * Cancel only dismisses.
 */
package com.evrarel.musicplayer.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat.MediaItem;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.DialogFragment;

import app.ui.MediaFunction;
import listener.ClickListener;
import app.spline.AppUtils;
import app.media.browse.MusicViewModel;

import com.evrarel.musicplayer.MainActivity;
import com.evrarel.musicplayer.R;

import java.util.ArrayList;
import java.util.stream.Collectors;

public class ChooseFolderVisibilityFragment extends ItemListFragment {

    /**
     * 隐藏的文件夹路径集合
     */
    public ArrayList<String> hiddenFolders;

    @Override
    public void setItemsAdapter(View v) {
        // hiddenFolders is reloaded from storage each time the adapter is set, so toggles made
        // earlier but never saved are lost.
        hiddenFolders = AppUtils.getStringList(getContext(), "hidden_folder");
        MusicViewModel viewModel = this.viewModel;
        if (viewModel.folders == null) {
            viewModel.folders = viewModel.new MediaItemsLiveData(null);
        }
        itemListLiveData = viewModel.folders;
        itemsAdapter = new FolderAdapter(getActivity(), R.layout.library_item);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((Button) view.findViewById(R.id.cancel)).setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                ((DialogFragment) ChooseFolderVisibilityFragment.this.getParentFragment()).dismiss();
            }
        });
        ((Button) view.findViewById(R.id.save)).setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                // The list is written before loadAppData is called, so the stored list is already
                // updated when the reload runs. requireActivity() throws if the fragment is
                // detached, and the cast requires the host to be MainActivity.
                AppUtils.putStringList(ChooseFolderVisibilityFragment.this.getContext(), "hidden_folder",
                        ChooseFolderVisibilityFragment.this.hiddenFolders);
                ((DialogFragment) ChooseFolderVisibilityFragment.this.getParentFragment()).dismiss();
                ((MainActivity) ChooseFolderVisibilityFragment.this.requireActivity()).loadAppData();
            }
        });
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The list_dialog layout must contain the cancel and save buttons, because onViewCreated
        // casts and uses them without null checks.
        return getPersistentView(inflater, container, savedInstanceState, R.layout.list_dialog);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fast scroll is turned off only when the RecyclerView is a FastScrollRecyclerView.
        onViewCreatedListener = new OnViewCreatedListener() {
            @Override
            public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
                if (recyclerView instanceof com.l4digital.fastscroll.FastScrollRecyclerView) {
                    ((com.l4digital.fastscroll.FastScrollRecyclerView) recyclerView).setFastScrollEnabled(false);

                }
            }
        };
    }

    public class FolderAdapter extends ItemListFragment.ItemAdapter {

        public FolderAdapter(Activity context, int id) {
            super(context, id);
        }

        @Override
        public void bindItemView(View view, MediaItem item) {
            ((AppCompatImageButton) view.findViewById(R.id.library_item_overflow_button)).setVisibility(View.GONE);
            AppCompatCheckBox checkBox = (AppCompatCheckBox) view.findViewById(R.id.library_item_checkbox);
            checkBox.setVisibility(View.VISIBLE);
            // The checkbox is visible but not clickable, so only a row click changes it, and that
            // click also updates hiddenFolders.
            checkBox.setClickable(false);
            String realPath = null;
            // A missing extras bundle leaves realPath null. That null is then looked up in, and
            // stored in, hiddenFolders like any other path.
            try {
                realPath = item.getDescription().getExtras().getString(
                        "REAL_PATH");
            } catch (NullPointerException e) {
                // do nothing
            }
            final String folderPath = realPath;
            // Checked means visible, so the box is checked only when the path is absent from
            // hiddenFolders.
            checkBox.setChecked(!ChooseFolderVisibilityFragment.this.hiddenFolders.contains(realPath));
            ((ImageView) view.findViewById(R.id.cover_image)).setVisibility(View.GONE);
            ((AppCompatTextView) view.findViewById(R.id.text_line_1)).setText(
                    item.getDescription().getTitle());
            ((AppCompatTextView) view.findViewById(R.id.text_line_2)).setText(
                    item.getDescription().getSubtitle());
            view.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View v) {
                    // The box is toggled first and its new state is read afterwards. Unchecked
                    // means hidden, so the path is added; checked means visible, so it is removed.
                    // ArrayList.add allows duplicates, and remove drops only the first match.
                    checkBox.toggle();
                    if (!checkBox.isChecked()) {
                        ChooseFolderVisibilityFragment.this.hiddenFolders.add(folderPath);
                    } else {
                        ChooseFolderVisibilityFragment.this.hiddenFolders.remove(folderPath);
                    }
                    // After every tap, all hidden paths are logged joined by a comma and a space.
                    Log.d("checkbox",
                            ChooseFolderVisibilityFragment.this.hiddenFolders.stream()
                                    .map(MediaFunction.IDENTITY_STRING)
                                    .collect(Collectors.joining(", ")));
                }
            });
        }
    }
}
