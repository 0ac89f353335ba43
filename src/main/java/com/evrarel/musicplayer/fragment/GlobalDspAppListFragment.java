/*
 * Shows a list of apps, each with a switch that turns the global DSP on or off for that app.
 * setItemsAdapter loads the per-app enabled map from GlobalEqService and turns each key into a
 * MediaItem through EqSessionConsumer. It publishes the result in the view model's searchResults
 * LiveData, and an observer adds an intro header when the list is empty. Flipping a row's switch
 * stores the new state and broadcasts an apply or ignore action naming the app. A nested dialog
 * shows help text with a single OK button.
 */
package com.evrarel.musicplayer.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import app.media.browse.MusicViewModel;
import com.evrarel.musicplayer.EqSessionConsumer;
import com.evrarel.musicplayer.GlobalEqService;
import com.evrarel.musicplayer.R;
import com.evrarel.musicplayer.fragment.dialog.FillWidthDialogFragment;
import com.evrarel.musicplayer.util.MediaUtil;
import com.evrarel.musicplayer.util.HeightSetter;
import com.evrarel.musicplayer.util.ViewUtil;
import listener.ClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GlobalDspAppListFragment extends ItemListFragment {
    /**
     * Created in onCreate, so it exists before onResume and onPause toggle it.
     */
    public androidx.activity.OnBackPressedCallback backCallback;

    public GlobalDspAppListFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtil.setFullscreenUi(requireActivity());
        // This callback is bound to the nav host that shows this list. Its flag is set in onResume
        // and cleared in onPause, so it tracks whether this fragment is in the foreground.
        backCallback = ViewUtil.addBackCallback(this, getParentFragment().getId());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs on view creation. It drops the edit panel, sizes the status-bar spacer from the top
        // inset, wires navigation to the parent's nav host, and pads the list by the bottom inset.
        onViewCreatedListener = new OnViewCreatedListener() {
            @Override
            public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
                hasInitializedRootView = false;
                ViewUtil.removeViewById(view, R.id.list_detail_editview_root);
                ViewUtil.applyTopInset(view.findViewById(R.id.status_bar), new HeightSetter());

                MediaUtil.setupNavigation(view, GlobalDspAppListFragment.this,
                        getParentFragment().getId(), false);

                ViewUtil.applyBottomInset(recyclerView, new ViewUtil.InsetsListener() {
                    @Override
                    public void applyInset(View view, int bottom) {
                        // Left, top and right padding are set to zero here, so any padding the
                        // layout gave the list is replaced.
                        recyclerView.setPadding(0, 0, 0, bottom);
                    }
                });

                // The scroll position comes from the same stored headphone position that the
                // headphone list uses.
                int headphonePosition = MediaUtil.getPurchaseViewModel(getActivity()).getHeadphonePosition();
                recyclerView.scrollToPosition(headphonePosition);

                // Fast scroll is switched off only when the list is that subclass; other
                // RecyclerViews are left as they are.
                if (recyclerView instanceof com.l4digital.fastscroll.FastScrollRecyclerView) {
                    ((com.l4digital.fastscroll.FastScrollRecyclerView) recyclerView).setFastScrollEnabled(false);
                }
            }
        };

        setHasOptionsMenu(true);

        View rootView = getPersistentView(inflater, container, savedInstanceState, R.layout.list_detail);
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        backCallback.setEnabled(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        backCallback.setEnabled(true);
    }

    @Override
    public void setItemsAdapter(View rootView) {
        final MusicViewModel viewModel = this.viewModel;
        // searchResults is created on first use so that setValue below has a target. This list
        // then takes over that LiveData, replacing whatever it held.
        if (viewModel.searchResults == null) {
            viewModel.searchResults = new androidx.lifecycle.MutableLiveData<>();
        }
        Map<String, Boolean> appEnabled = GlobalEqService.loadAppEnabledMap(viewModel.appContext);
        ArrayList<MediaBrowserCompat.MediaItem> appList = new ArrayList<>();
        // EqSessionConsumer is given both the map and the output list for each key. The list order
        // follows the map's key-set iteration order.
        appEnabled.keySet().forEach(new EqSessionConsumer(appEnabled, appList));
        // The value is set before the observer is added. LiveData delivers the current value to a
        // new active observer, so onChanged still sees this list once the view lifecycle starts.
        viewModel.searchResults.setValue(appList);
        itemListLiveData = viewModel.searchResults;
        itemsAdapter = new DspAppAdapter(getActivity(), R.layout.global_dsp_app_item);
        itemListLiveData.observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer() {
            @Override
            public void onChanged(Object t) {
                List<MediaBrowserCompat.MediaItem> itemList = (List<MediaBrowserCompat.MediaItem>) t;
                // An empty list, where no app is stored in the map, gets the intro header. Any
                // other size clears it, so the header never sits above real rows.
                if (itemList.size() == 0) {
                    View header = getLayoutInflater().inflate(R.layout.header_intro, recyclerView, false);
                    TextView introTextView = header.findViewById(R.id.intro);
                    introTextView.setText(R.string.global_dsp_app_intro);
                    itemsAdapter.header = header;
                }else{
                    itemsAdapter.header=null;
                }
            }
        });
    }

    public class DspAppAdapter extends ItemAdapter {
        public DspAppAdapter(Activity activity, int rid) {
            super(activity, rid);
        }

        @Override
        public void bindItemView(View itemView, MediaBrowserCompat.MediaItem item) {
            TextView textView = itemView.findViewById(R.id.text_line_1);
            // The title holds the app's identifier. It is turned into a readable label for
            // display, and the raw value is used as the storage key and broadcast extra. A null
            // title throws here.
            final String title = item.getDescription().getTitle().toString();
            textView.setText(MediaUtil.getAppLabel(GlobalDspAppListFragment.this.requireContext(), title));
            ImageView imageView = itemView.findViewById(R.id.cover_image);
            imageView.setVisibility(View.GONE);

            final SwitchCompat toggle = itemView.findViewById(R.id.switch1);
            Bundle extras = item.getDescription().getExtras();
            // Each item must carry extras. A missing "value" key reads as false. The listener of
            // the row's previous app is dropped first, so restoring the state saves nothing.
            toggle.setOnCheckedChangeListener(null);
            toggle.setChecked(extras.getBoolean("value"));
            toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The state is stored first, then broadcast. For example, switching a row on
                    // stores true for that title and sends ACTION_APPLY_DSP with APP_NAME set to
                    // the title; switching it off sends ACTION_IGNORE_DSP.
                    GlobalEqService.setAppEnabled(GlobalDspAppListFragment.this.getContext(), title, isChecked);
                    Intent intent = new Intent();
                    intent.setAction(isChecked ? "com.evrarel.musicplayer.ACTION_APPLY_DSP"
                            : "com.evrarel.musicplayer.ACTION_IGNORE_DSP");
                    intent.putExtra("APP_NAME", title);
                    GlobalDspAppListFragment.this.requireContext().sendBroadcast(intent);
                }
            });
            itemView.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View view) {
                    // Tapping anywhere on the row flips the switch, which fires the listener
                    // above. The tap therefore stores and broadcasts exactly as a switch tap does.
                    toggle.setChecked(!toggle.isChecked());
                }
            });
        }
    }

    /**
     * Help dialog that shows the target frequency response title and detail text from resources.
     * OK dismisses it.
     */
    public static class HelpDialogFragment extends FillWidthDialogFragment {
        public HelpDialogFragment() {
            super(false);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.eq_switch_popup_dialog, container, false);
            return rootView;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            TextView titleTextView = view.findViewById(R.id.dialog_title);
            titleTextView.setText(getResources().getString(R.string.about_target_frequency_response));

            TextView messageView = view.findViewById(R.id.dialog_message);
            messageView.setText(getResources().getString(R.string.about_target_frequency_response_detail));

            Button dialog_ok = view.findViewById(R.id.dialog_ok);
            dialog_ok.setVisibility(View.VISIBLE);
            dialog_ok.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View v) {
                    HelpDialogFragment.this.dismiss();
                }
            });

            Button dialog_not_show_again = view.findViewById(R.id.dialog_not_show_again);
            // The "don't show again" button is hidden, so OK is the only action offered.
            dialog_not_show_again.setVisibility(View.GONE);
        }
    }
}
