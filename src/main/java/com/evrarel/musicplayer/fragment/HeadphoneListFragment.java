/*
 * Lists headphones grouped under brand header rows so the user can pick one whose impulse response
 * feeds the convolver. The adapter draws brand rows as short, unclickable headers, and headphone
 * rows with a favorite star and a right icon that marks the selection or a pending download.
 * Tapping a headphone row starts downloading its impulse files and navigates up at once. The
 * download callback then saves the selection and version, clears the loading flag and applies DSP
 * settings with the convolver on. The search view in the options menu feeds keywords into the view
 * model, and a back callback is registered while search is open.
 */
package com.evrarel.musicplayer.fragment;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentManager;

import app.media.browse.MusicViewModel;
import app.media.browse.PlayerViewModel;
import app.spline.AppUtils;
import app.ui.HeadphoneBackCallback;
import listener.ClickListener;

import com.evrarel.musicplayer.MainActivity;
import com.evrarel.musicplayer.R;
import com.evrarel.musicplayer.model.DspSettings;
import com.evrarel.musicplayer.model.Headphone;
import com.evrarel.musicplayer.util.MediaUtil;
import com.evrarel.musicplayer.util.HeightSetter;
import com.evrarel.musicplayer.util.ViewUtil;

import java.io.File;

/**
 * A fragment representing a list of Items.
 */

public class HeadphoneListFragment extends ItemListFragment {
    public static final int defaultIndex = 0;
    public SearchView searchView;
    /**
     * It is set when the search icon is clicked and removed and nulled when search closes, so it
     * is null whenever search is not open.
     */
    public androidx.activity.OnBackPressedCallback searchCallback;

    public HeadphoneListFragment() {
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtil.setFullscreenUi(requireActivity());

        setHasOptionsMenu(true);

        // Bound to the DSP nav host. It is enabled only between onResume and onPause.
        dspNavCallback = ViewUtil.addBackCallback(this, R.id.dsp_nav_host);

    }

    public androidx.activity.OnBackPressedCallback dspNavCallback;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.d("MediaBrowser", "onCreateOptionsMenu");
        // The menu is cleared first so that re-creating it does not stack a second copy of
        // options_menu on top of existing items.
        menu.clear();
        inflater.inflate(R.menu.options_menu, menu);
        MenuItem search = menu.findItem(R.id.search);

        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        if (search != null) {
            searchView = (SearchView) search.getActionView();
        }
        if (searchView != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
            final MusicViewModel viewModel = MediaUtil.getPurchaseViewModel(getActivity());
            // The keyword is reset each time the menu is built, so a filter typed earlier does not
            // carry over to a fresh search view.
            viewModel.setHeadphoneSearchKeyword("");
            SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String newText) {
                    Log.i("onQueryTextChange", newText);
                    viewModel.setHeadphoneSearchKeyword(newText);
                    // Returning true marks the query as handled. For a submit this also stops
                    // SearchView's default action of launching a search intent.
                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {
                    Log.i("onQueryTextSubmit", query);
                    viewModel.setHeadphoneSearchKeyword(query);
                    return true;
                }
            };
            searchView.setOnQueryTextListener(queryTextListener);
            // The callback is enabled only while the search view is attached to a window. The
            // field is read into a local because the click and close listeners replace or null it.
            searchView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    androidx.activity.OnBackPressedCallback cb = searchCallback;
                    if (cb != null) {
                        cb.setEnabled(true);
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    androidx.activity.OnBackPressedCallback cb = searchCallback;
                    if (cb != null) {
                        cb.setEnabled(false);
                    }
                }
            });
            searchView.setOnSearchClickListener(new ClickListener() {
                @Override
                public void onClicked(View v) {
                    Log.i("onClick", v.toString());
                    // A new callback tied to this fragment's lifecycle is registered each time
                    // search opens. It stays in the dispatcher until the close listener removes
                    // it.
                    searchCallback = new HeadphoneBackCallback(HeadphoneListFragment.this, true);
                    requireActivity().getOnBackPressedDispatcher().addCallback(HeadphoneListFragment.this, searchCallback);
                }
            });
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    androidx.activity.OnBackPressedCallback cb = searchCallback;
                    if (cb != null) {
                        // The callback is removed from the dispatcher and nulled, so the attach
                        // listener stops touching it. Returning false lets SearchView run its
                        // default close, which clears and collapses it.
                        cb.remove();
                        searchCallback = null;
                    }
                    return false;
                }
            });

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Same view setup as the app list, but navigation is wired to the DSP nav host.
        onViewCreatedListener = new OnViewCreatedListener() {
            @Override
            public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
                hasInitializedRootView = false;
                ViewUtil.removeViewById(view, R.id.list_detail_editview_root);
                ViewUtil.applyTopInset(view.findViewById(R.id.status_bar), new HeightSetter());
                MediaUtil.setupNavigation(view, HeadphoneListFragment.this, R.id.dsp_nav_host, false);

                ViewUtil.applyBottomInset(recyclerView, new ViewUtil.InsetsListener() {
                    @Override
                    public void applyInset(View view, int bottom) {
                        recyclerView.setPadding(0, 0, 0, bottom);
                    }
                });

                int headphonePosition = MediaUtil.getPurchaseViewModel(getActivity()).getHeadphonePosition();
                recyclerView.scrollToPosition(headphonePosition);
                if (recyclerView instanceof com.l4digital.fastscroll.FastScrollRecyclerView) {
                    ((com.l4digital.fastscroll.FastScrollRecyclerView) recyclerView).setFastScrollEnabled(false);
                }
            }
        };
        View rootView = getPersistentView(inflater, container, savedInstanceState,
                R.layout.list_detail);
        return rootView;
    }

    @Override
    public void onPause() {
        // The keyboard is hidden before super.onPause while the view still exists; requireView
        // throws if there is none.
        MediaUtil.hideKeyboard(requireView());
        super.onPause();
        dspNavCallback.setEnabled(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        dspNavCallback.setEnabled(true);
    }

    @Override
    public void setItemsAdapter(View rootView) {
        final MusicViewModel viewModel = this.viewModel;
        // The headphone items are generated only when missing, so the view model builds the list
        // once and reuses it on later views.
        if (viewModel.headphoneItems == null) {
            viewModel.generateHeadphoneMediaItems();
        }
        itemListLiveData = viewModel.headphoneItems;
        itemsAdapter = new HeadphoneAdapter(getActivity(), R.layout.headphone_item);
    }

    public class HeadphoneAdapter extends ItemAdapter {
        public HeadphoneAdapter(Activity activity, int rid) {
            super(activity, rid);
        }

        @Override
        public CharSequence getSectionText(int position) {
            // Walks back from the position to the nearest brand row and returns the first letter
            // of that row's title in upper case. For example, with [brand "Acme", "Acme X1", "Acme
            // X2"], position 2 checks 2, then 1, then 0, and returns "A". No brand row at or
            // before the position, a bad index, or an empty brand title
            // (StringIndexOutOfBoundsException is a subclass) all yield "".
            while (true) {
                try {
                    if ("brand".equals(items.get(position).getDescription().getDescription())) {
                        return String.valueOf(items.get(position).getDescription().getTitle().charAt(0)).toUpperCase();
                    }
                    position--;

                    if (position < 0)
                        return "";
                } catch (IndexOutOfBoundsException e) {
                    return "";
                }
            }
        }

        @Override
        public void bindItemView(View itemView, MediaBrowserCompat.MediaItem item) {
            TextView textView = itemView.findViewById(R.id.text_line_1);
            textView.setText(item.getDescription().getTitle());
            ImageView favIcon = itemView.findViewById(R.id.fav_icon);
            // Brand rows are recognised only by a description equal to "brand".
            boolean isBrand = "brand".equals(item.getDescription().getDescription());
            View brandFrame = itemView.findViewById(R.id.text_frame);
            int height;
            if (isBrand) {
                height = 32;
            } else {
                height = 64;
            }
            // Rows are recycled between both kinds, so height, icon visibility, color, text size
            // and clickability are set in both branches. Brand rows use 32 dp and headphones use
            // 64 dp, converted to pixels and rounded.
            brandFrame.getLayoutParams().height = (int) Math.round(MediaUtil.dpToPx(height, getContext()));
            final ImageView rightIcon = itemView.findViewById(R.id.right_icon);
            rightIcon.setVisibility(isBrand ? View.INVISIBLE : View.VISIBLE);

            textView.setTextColor(isBrand ? getContext().getColor(R.color.color_accent) : getContext().getColor(R.color.text_on_primary));
            float textSize;
            if (isBrand) {
                textSize = 14;
            } else {
                textSize = 16;
            }
            textView.setTextSize(textSize);
            // A recycled view may still hold a headphone's click listener. Making brand rows
            // unclickable keeps taps from reaching that stale listener.
            itemView.setClickable(!isBrand);

            if (isBrand) {
                favIcon.setVisibility(View.GONE);
            } else {
                final String mediaId = item.getMediaId();
                Log.d("HeadphoneListFragment", "setup " + mediaId);
                Headphone headphone = MediaUtil.getPurchaseViewModel(getActivity()).findHeadphone(mediaId);
                // There are three icon cases. A downloaded headphone gets a check only if it is
                // the stored selection, and otherwise no icon. custom_impulse follows the same
                // check rule without needing a download. Anything else shows the download icon.
                // The stored selection must be non-null for equals.
                if (headphone != null && headphone.isFileDownloaded(getContext())) {
                    final String headphone_selection = AppUtils.getString2(getContext(), "headphone_selection");
                    if (headphone_selection.equals(mediaId)) {
                        rightIcon.setImageResource(R.drawable.ic_baseline_check_24);
                    } else {
                        rightIcon.setImageDrawable(null);
                    }
                } else if (mediaId.equals("custom_impulse")) {
                    final String headphone_selection = AppUtils.getString2(getContext(), "headphone_selection");
                    if (headphone_selection.equals(mediaId)) {
                        rightIcon.setImageResource(R.drawable.ic_baseline_check_24);
                    } else {
                        rightIcon.setImageDrawable(null);
                    }
                } else {
                    rightIcon.setImageResource(R.drawable.ic_baseline_vertical_align_bottom_24);
                }
                // The id is read from the item when the star is clicked, and the favorite flag is
                // toggled in storage.
                favIcon.setOnClickListener(new ClickListener() {
                    @Override
                    public void onClicked(View v) {
                        String id = item.getMediaId();
                        Headphone.toggleFavorite(HeadphoneListFragment.this.requireContext(), id);
                    }
                });
                favIcon.setVisibility(View.VISIBLE);
                int favDrawableId;
                // The star is filled when the stored favorite flag is set for this id, and
                // outlined otherwise.
                if (Headphone.isFavorite(HeadphoneListFragment.this.requireContext(), mediaId)) {
                    favDrawableId = R.drawable.ic_baseline_star_24;
                } else {
                    favDrawableId = R.drawable.ic_baseline_star_border_24;
                }

                favIcon.setImageResource(favDrawableId);
                itemView.setOnClickListener(new ClickListener() {
                    @Override
                    public void onClicked(View v) {
                        final MusicViewModel viewModel = MediaUtil.getPurchaseViewModel(requireActivity());

                        // setup dsp

                        final MainActivity activity = (MainActivity) getActivity();
                        // custom_impulse needs no download. It stores the selection, turns the
                        // convolver on in the current DSP settings, applies them, and goes back.
                        if (mediaId.equals("custom_impulse")) {
                            AppUtils.putString(activity, "headphone_selection",
                                    "custom_impulse");
                            DspSettings dsp = viewModel.getDspSettings().getValue();
                            dsp.setUseConvolver(true);
                            activity.applyDspSettings(dsp);

                            androidx.navigation.Navigation.findNavController(v).navigateUp();
                            return;
                        }

                        // Any other id with no matching headphone does nothing and does not
                        // navigate.
                        if (headphone == null) {
                            return;
                        }

                        // URLs and version are read now, so the callback stores the version of the
                        // headphone that was tapped.
                        final String[] impulseDownloadUrls = headphone.getImpulseDownloadUrls((MainActivity) requireActivity());
                        final int version = headphone.getVersion();

                        final FragmentManager fragmentManager = HeadphoneListFragment.this.getParentFragmentManager();
                        PlayerViewModel playerViewModel = MediaUtil.getPlayerViewModel(activity);
                        // loading is created on first use and set true for the download; the
                        // callback sets it false whatever the outcome.
                        if (playerViewModel.loading == null) {
                            playerViewModel.loading = new androidx.lifecycle.MutableLiveData<>();
                        }
                        playerViewModel.loading.setValue(true);
                        AppUtils.startDownload(getContext(),
                                impulseDownloadUrls,
                                headphone.getFullName(MediaUtil.getLocale(HeadphoneListFragment.this.getContext())),
                                true, false, true, new AppUtils.DownloadCallback() {
                                    @Override
                                    public void onFinished(File filePath) {

                                        // Only an existing file counts as success. The tips dialog
                                        // appears unless a flag is stored under the headphone's
                                        // id, and any error from showing it is dropped.
                                        if (filePath != null && filePath.exists()) {
                                            if (!AppUtils.getBoolean2(activity, headphone.getId())) {
                                                try {
                                                    new DspFragment.HeadphoneTipsDialogFragment(headphone).show(fragmentManager, "showHeadphoneTips");
                                                } catch (Exception ex) {
                                                }
                                            }

                                            try {
                                                // A missing playback state throws
                                                // NullPointerException, which is printed and
                                                // skipped, so the selection is not saved while the
                                                // version below still is.
                                                Headphone.saveHeadphoneSelection(activity, mediaId, viewModel.getPlaybackState().getValue().getState());
                                            } catch (NullPointerException ex) {
                                                ex.printStackTrace();
                                            }
                                            AppUtils.putInt(activity,
                                                    "headphone_version", version);
                                        }
                                        // Loading is cleared and the convolver applied on failure
                                        // as well as success.
                                        PlayerViewModel playerViewModel = MediaUtil.getPlayerViewModel(activity);
                                        if (playerViewModel.loading == null) {
                                            playerViewModel.loading = new androidx.lifecycle.MutableLiveData<>();
                                        }
                                        playerViewModel.loading.setValue(false);
                                        DspSettings dsp = viewModel.getDspSettings().getValue();
                                        dsp.setUseConvolver(true);
                                        activity.applyDspSettings(dsp);
                                    }
                                });

                        // Navigation happens right after the download starts, without waiting for
                        // it. The callback therefore uses the captured activity, view model and
                        // fragment manager rather than this fragment.
                        androidx.navigation.Navigation.findNavController(v).navigateUp();
                    }
                });
            }
        }
    }
}
