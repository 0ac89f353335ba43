/*
 * Lists equalizer targets under header rows and lets the user pick one target for each type. Items
 * come from the view model's eqTargetItems, which are generated on first use. Each target row
 * shows a radio button, checked when the row is the saved target for its type, and a response
 * curve drawn by PeqVisualizerView. Tapping a row saves it for its type, turns the convolver on,
 * applies the DSP settings through the activity and rebinds the list. The back callback for the
 * DSP nav host is enabled only between onResume and onPause, and the menu opens a help dialog.
 */
package com.evrarel.musicplayer.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.media.browse.MusicViewModel;
import app.spline.ImpulseResponses;
import listener.ClickListener;

import com.evrarel.musicplayer.R;
import com.evrarel.musicplayer.fragment.dialog.FillWidthDialogFragment;
import com.evrarel.musicplayer.model.DspSettings;
import com.evrarel.musicplayer.model.EqTarget;
import com.evrarel.musicplayer.util.MediaUtil;
import com.evrarel.musicplayer.util.ViewUtil;
import com.evrarel.musicplayer.view.PeqVisualizerView;

public class EqTargetListFragment extends ItemListFragment {

    public androidx.activity.OnBackPressedCallback dspNavCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtil.setFullscreenUi(requireActivity());
        // Kept so that onPause and onResume can switch it off and on. It therefore handles back
        // presses only while the fragment is resumed.
        dspNavCallback = ViewUtil.addBackCallback(this, R.id.dsp_nav_host);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.help_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Runs on the built root view: it removes the detail edit view, applies both insets, sets
        // up navigation for the DSP nav host and scrolls to the headphone position kept in the
        // view model.
        this.onViewCreatedListener = new OnViewCreatedListener() {
            @Override
            public void onViewCreated(View rootView, Bundle savedInstanceState) {
                hasInitializedRootView = false;

                ViewUtil.removeViewById(rootView, R.id.list_detail_editview_root);
                ViewUtil.applyTopInset(rootView.findViewById(R.id.status_bar), new com.evrarel.musicplayer.util.HeightSetter());
                MediaUtil.setupNavigation(rootView, EqTargetListFragment.this, R.id.dsp_nav_host, false);
                ViewUtil.applyBottomInset(recyclerView, new ViewUtil.InsetsListener() {
                    @Override
                    public void applyInset(View v, int height) {
                        // The bottom inset height becomes bottom padding, so the last rows can
                        // scroll clear of it.
                        recyclerView.setPadding(0, 0, 0, height);
                    }
                });
                recyclerView.scrollToPosition(MediaUtil.getPurchaseViewModel(getActivity()).getHeadphonePosition());
                if (recyclerView instanceof com.l4digital.fastscroll.FastScrollRecyclerView) {
                    ((com.l4digital.fastscroll.FastScrollRecyclerView) recyclerView).setFastScrollEnabled(false);
                }
            }
        };
        setHasOptionsMenu(true);

        return getPersistentView(inflater, container, savedInstanceState, R.layout.list_detail);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The help item opens HelpDialogFragment. Any other item goes to super.
        if (item.getItemId() == R.id.help_menu_item) {
            new HelpDialogFragment().show(this.getParentFragmentManager(), "showHelp");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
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
        // Generated only while null, so later calls reuse the same LiveData.
        if (viewModel.eqTargetItems == null) {
            viewModel.generateEqTargetMediaItems();
        }

        itemListLiveData = viewModel.eqTargetItems;
        itemsAdapter = new EqTargetAdapter(getActivity(), R.layout.eq_target_item);
    }

    public class EqTargetAdapter extends ItemAdapter {
        public EqTargetAdapter(final Activity activity, final int resource) {
            super(activity, resource);
        }

        @Override
        public void bindItemView(final View view, final MediaBrowserCompat.MediaItem item) {
            final TextView textline1 = view.findViewById(R.id.text_line_1);
            textline1.setText(item.getDescription().getTitle());
            final TextView line2 = view.findViewById(R.id.text_line_2);
            CharSequence itemText = item.getDescription().getSubtitle();
            if (itemText == null || itemText.toString().isEmpty()) {
                line2.setVisibility(View.GONE);
            } else {
                line2.setVisibility(View.VISIBLE);
                line2.setText(itemText);
            }
            ImageView cover = view.findViewById(R.id.cover_image);
            cover.setVisibility(View.GONE);
            CharSequence description = item.getDescription().getDescription();
            boolean isHeader = "type".equals(description);
            View frame = view.findViewById(R.id.text_frame);
            frame.getLayoutParams().height = Math.round(MediaUtil.dpToPx(isHeader ? 32f : 64f, getContext()));
            final ImageView rightSettingsButton = view.findViewById(R.id.right_icon);
            // INVISIBLE keeps the icon's layout space on header rows, where GONE would remove it.
            rightSettingsButton.setVisibility(isHeader ? View.INVISIBLE : View.VISIBLE);
            textline1.setTextColor(isHeader ? getContext().getColor(R.color.color_accent) : getContext().getColor(R.color.text_on_primary));
            textline1.setTextSize(isHeader ? 14f : 16f);
            view.setClickable(!isHeader);

            final RadioButton radioButton = view.findViewById(R.id.radio_button);

            PeqVisualizerView visualizer = view.findViewById(R.id.peq_custom_visualizer);
            visualizer.setMaxFrequency(10000);
            if (isHeader) {
                radioButton.setVisibility(View.GONE);
                visualizer.setVisibility(View.GONE);
                // Clearing the tag makes the next target bound to this recycled view recompute its
                // curve.
                visualizer.setTag(null);
            } else {
                radioButton.setVisibility(View.VISIBLE);
                item.getDescription().getDescription();
                String itemId = item.getMediaId();
                // The type from the extras decides which saved target this row is compared with
                // and under which type a click saves it.
                int profile = item.getDescription().getExtras().getInt("type");
                final String typeString = String.valueOf(profile);
                Log.d("EqListFragment", "setup " + itemId);
                EqTarget eqTarget = EqTarget.getSelectedEqTarget(getContext(), profile);
                // The radio button is checked only when a target is saved for this type and its id
                // equals this row's media id.
                if (eqTarget == null) {
                    radioButton.setChecked(false);
                } else {
                    if (eqTarget.getId().equals(itemId)) {
                        radioButton.setChecked(true);
                    } else {
                        radioButton.setChecked(false);
                    }
                }
                // The radio button ignores touches, so the whole row receives the click.
                radioButton.setClickable(false);
                view.setOnClickListener(new ClickListener() {
                    @Override
                    public void onClicked(View v) {
                        MusicViewModel viewModel = MediaUtil.getPurchaseViewModel(requireActivity());
                        // The choice is saved per type, so it replaces only the previous choice of
                        // the same type. notifyDataSetChanged then rebinds every row so each radio
                        // button matches the saved choices.
                        EqTarget.saveEqTargetToSharedPreference(activity, profile, itemId);
                        DspSettings dspSettings = viewModel.getDspSettings().getValue();
                        dspSettings.setUseConvolver(true);
                        activity.applyDspSettings(dspSettings);
                        itemsAdapter.notifyDataSetChanged();
                    }
                });
                // The curve is computed when this visualizer view is bound to another target than
                // before (its tag holds the type and id, as ids repeat across types; a header
                // clears it). cacheEnabled is set at the end, and a snapshot of the previous
                // target is dropped.
                final String curveKey = typeString + ":" + itemId;
                if (!curveKey.equals(visualizer.getTag())) {
                    visualizer.setVisibility(View.VISIBLE);
                    // Only slot 0 gets this target's curve with defaults applied. The other four
                    // slots stay zero-length arrays.
                    float[][][] responses = new float[5][0][0];
                    responses[0] = EqTarget.getEqTarget(getContext(), itemId,
                            profile).getEqWithDefaults(getContext());
                    // The gain range is fixed at ±15 before the data is set.
                    visualizer.minGain = -15f;
                    visualizer.maxGain = 15f;
                    visualizer.setResponseData(ImpulseResponses.computeResponse(getContext(), 32000, false, responses), false, true);
                    visualizer.setZeroYAmplitude(-20f);
                    visualizer.fillPaint = null;
                    visualizer.cachedBitmap = null;
                    visualizer.cacheEnabled = true;
                    visualizer.setTag(curveKey);
                }
            }

            // The right icon is emptied on every row, so target rows show it visible but blank.
            rightSettingsButton.setImageDrawable(null);
        }

    }

    /**
     * Explains target frequency responses with a title, a message and an OK button that dismisses
     * the dialog. The not-show-again button stays hidden.
     */
    public static class HelpDialogFragment extends FillWidthDialogFragment {
        public HelpDialogFragment() {
            super(false);
        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            return inflater.inflate(R.layout.eq_switch_popup_dialog, container, false);
        }

        @Override
        public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            final TextView titleView = view.findViewById(R.id.dialog_title);
            titleView.setText(getResources().getString(R.string.about_target_frequency_response));

            final TextView description = view.findViewById(R.id.dialog_message);
            description.setText(getResources().getString(R.string.about_target_frequency_response_detail));

            Button okButton = view.findViewById(R.id.dialog_ok);
            okButton.setVisibility(View.VISIBLE);
            okButton.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View v) {
                    HelpDialogFragment.this.dismiss();
                }
            });

            Button notagainButton = view.findViewById(R.id.dialog_not_show_again);
            notagainButton.setVisibility(View.GONE);
        }
    }
}
