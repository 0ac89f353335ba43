/*
 * Shows the parametric equalizer bands as an editable list, with a response graph above it and a
 * dialog for saving and loading presets. Once the view exists, the fragment loads a
 * PeqParameter.PeqManager and gives that same manager to ParameterAdapter, so row edits, toolbar
 * actions and the preset dialog all change one band list. Most edits push a history entry first,
 * then call savePeqParameters, then requestRedraw. Redraw requests go to a Handler on a private
 * HandlerThread, which drops any pending redraw before posting a new one, so a burst of edits ends
 * in a single setParameters call on the visualizer. The adapter lists bands newest first and adds
 * one padding row at the end. The load and save menu items open PeqSaveLoadDialogFragment only
 * when the purchase view model reports true.
 */
package com.evrarel.musicplayer.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import listener.ClickListener;
import com.l4digital.fastscroll.FastScrollRecyclerView;
import app.spline.AppUtils;
import app.ui.DeleteClickListener;
import app.ui.PeqToggleClickListener;

import com.evrarel.musicplayer.MainActivity;
import com.evrarel.musicplayer.R;
import com.evrarel.musicplayer.fragment.dialog.FillWidthDialogFragment;
import com.evrarel.musicplayer.model.DspSettings;
import com.evrarel.musicplayer.model.PeqParameter;
import com.evrarel.musicplayer.model.PeqPreset;
import com.evrarel.musicplayer.util.MediaUtil;
import com.evrarel.musicplayer.util.ViewUtil;
import com.evrarel.musicplayer.view.EditTextBackEvent;
import com.evrarel.musicplayer.view.PeqVisualizerView;

import java.util.Locale;

public class PeqCustomFragment extends Fragment {
    public RecyclerView recycler;
    public LinearLayoutManager layoutManager;
    public ParameterAdapter adapter;
    public PeqVisualizerView visualizer;
    /**
     * Shared band manager. It is null until onViewCreated loads it, and it is the same object the
     * adapter holds as its state.
     */
    public PeqParameter.PeqManager parameters;
    public Button hideVisualizerButton;
    public Button addNewButton;
    public Toolbar toolbar;
    public OnBackPressedCallback dspNavCallback;
    /**
     * Started in the constructor and quit in onDestroy. Every visualizer redraw runs on this
     * thread's looper.
     */
    public final HandlerThread callbackThread = new HandlerThread("CallbackThread");
    public final Handler callbackHandler;

    public PeqCustomFragment() {
        this.callbackThread.start();
        // Collapses pending redraw requests into a single visualizer update.
        this.callbackHandler = new Handler(this.callbackThread.getLooper()) {
            // The runnable reads the fragment's parameters field when it runs, not when the redraw
            // was requested. A redraw therefore always draws the latest band list.
            public Runnable redrawRunnable = new Runnable() {
                @Override
                public void run() {
                    PeqCustomFragment.this.visualizer.setParameters(PeqCustomFragment.this.parameters);
                }
            };

            @Override
            public void handleMessage(Message message) {
                // Removing before posting leaves at most one pending redraw in the queue. For
                // example, three requestRedraw calls made before the looper gets to them produce
                // one setParameters call.
                removeCallbacks(redrawRunnable);
                post(redrawRunnable);
            }
        };
    }

    /**
     * Passing false hides the graph and sets the button to its "show" label. Passing true shows
     * the graph, hides the keyboard and rebinds every row. The rebind puts the stored, formatted
     * values back into any field left half-edited.
     */
    public static void toggleGraph(PeqCustomFragment fragment, boolean visible) {
        fragment.hideVisualizerButton.setText(!visible ? R.string.show_graph : R.string.hide_graph);
        fragment.visualizer.setVisibility(!visible ? View.GONE : View.VISIBLE);
        if (visible) {
            MediaUtil.hideKeyboard(fragment.requireView());
            fragment.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns early when the toolbar menu has no target-curve item, for example before the menu is
     * inflated. Otherwise the checkmark comes from the stored preference (default false), and the
     * item is enabled only while the given settings report an active convolver.
     */
    public final void updateMenuState(DspSettings dspSettings) {
        MenuItem targetCurveItem = this.toolbar.getMenu().findItem(R.id.acton_show_target_curve);
        if (targetCurveItem == null) {
            return;
        }
        targetCurveItem.setChecked(AppUtils.getBooleanOr(getContext(), "peq_show_target_curve", false));
        targetCurveItem.setEnabled(dspSettings.isConvolverActive(getContext()));
    }

    /**
     * Callable from any thread. The message contents are ignored, and the handler turns each
     * message into the coalesced redraw.
     */
    public final void requestRedraw() {
        this.callbackHandler.sendEmptyMessage(0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu would not be called for this fragment.
        setHasOptionsMenu(true);
        // The back callback stays disabled while the fragment is paused. onResume enables it and
        // onPause disables it again.
        this.dspNavCallback = ViewUtil.addBackCallback(this, R.id.dsp_nav_host);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.peq_custom_edit_menu, menu);
        // The enable checkbox reflects the stored "peq_button" flag, which defaults to false.
        toolbar.getMenu().findItem(R.id.acton_enable_parametric_equalizer).setChecked(AppUtils.getBooleanOr(getContext(), "peq_button", false));
        Toolbar.OnMenuItemClickListener menuItemClickListener = new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // The purchase state is read once per click. For load and save, a null value
                // (state not known yet) is treated like false: both show the purchase popup and
                // return false.
                Boolean purchased = (Boolean) MediaUtil.getPurchaseViewModel(PeqCustomFragment.this.getActivity()).getPurchased().getValue();
                switch (menuItem.getItemId()) {
                    case R.id.action_add:
                        adapter.addBand();
                        return true;
                    case R.id.acton_enable_parametric_equalizer:
                        // Order matters here. The checkmark is flipped, the new state is stored,
                        // and then the current DSP settings are reapplied through MainActivity so
                        // the stored flag takes effect.
                        menuItem.setChecked(!menuItem.isChecked());
                        AppUtils.putBoolean(getContext(), "peq_button", menuItem.isChecked());
                        ((MainActivity) getActivity()).applyDspSettings((DspSettings) MediaUtil.getPurchaseViewModel(getActivity()).getDspSettings().getValue());
                        break;
                    case R.id.acton_load:
                        if (purchased == null) {
                            PurchaseUtil.showPurchasePopup(getContext());
                            return false;
                        } else if (purchased) {
                            new PeqSaveLoadDialogFragment(false, adapter).show(getParentFragmentManager(), "showPeqLoad");
                            break;
                        } else {
                            PurchaseUtil.showPurchasePopup(getContext());
                            return false;
                        }
                    case R.id.acton_reset:
                        // Nothing changes unless the user confirms with OK. On OK the bands are
                        // re-initialised and saved, then every row is rebound and the graph
                        // redrawn.
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext()).setMessage(R.string.reset_warning).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                parameters.init();
                                parameters.savePeqParameters();
                                adapter.notifyDataSetChanged();
                                requestRedraw();
                            }
                        }).setNegativeButton(android.R.string.cancel, (DialogInterface.OnClickListener) null);
                        ViewUtil.showDialog(alertDialogBuilder);
                        break;
                    case R.id.acton_save:
                        if (purchased == null) {
                            PurchaseUtil.showPurchasePopup(getContext());
                            return false;
                        } else if (purchased) {
                            new PeqSaveLoadDialogFragment(true, adapter).show(getParentFragmentManager(), "showPeqSave");
                            break;
                        } else {
                            PurchaseUtil.showPurchasePopup(getContext());
                            return false;
                        }
                    case R.id.acton_show_target_curve:
                        menuItem.setChecked(!menuItem.isChecked());
                        AppUtils.putBoolean(getContext(), "peq_show_target_curve", menuItem.isChecked());
                        requestRedraw();
                        break;
                    case R.id.action_undo:
                        // Restore the previous parameter list from the history stack.
                        PeqParameter.PeqManager manager = parameters;
                        // With an empty history stack, undo changes nothing but still rebinds and
                        // redraws. After a pop, the active band is cleared because the restored
                        // list may not contain the previously active object.
                        if (!manager.undoStack.empty()) {
                            manager.parameters = manager.undoStack.pop();
                            manager.setActiveParameter(null);
                            manager.savePeqParameters();
                        }
                        adapter.notifyDataSetChanged();
                        requestRedraw();
                        break;
                }

                return true;
            }
        };
        this.toolbar.setOnMenuItemClickListener(menuItemClickListener);
        // Tied to the view lifecycle. Each new DSP settings value refreshes the target-curve item
        // and triggers a redraw, because the graph depends on those settings.
        MediaUtil.getPurchaseViewModel(getActivity()).getDspSettings().observe(getViewLifecycleOwner(), new Observer<Object>() {
            @Override
            public void onChanged(Object dspSettings) {
                updateMenuState((DspSettings) dspSettings);
                requestRedraw();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.peq_custom, viewGroup, false);
    }

    @Override
    public void onDestroy() {
        // quitSafely lets messages that are already due run, then stops the looper. Redraw
        // requests sent after that are not delivered.
        this.callbackThread.quitSafely();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        this.dspNavCallback.setEnabled(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The settings LiveData may have no value yet. In that case the menu update is skipped and
        // the observer registered in onCreateOptionsMenu applies it later.
        DspSettings dspSettings = (DspSettings) MediaUtil.getPurchaseViewModel(getActivity()).getDspSettings().getValue();
        if (dspSettings != null) {
            updateMenuState(dspSettings);
        }
        requestRedraw();
        // Rebinding on resume makes the rows match the manager's current values.
        this.adapter.notifyDataSetChanged();
        this.dspNavCallback.setEnabled(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.visualizer = view.findViewById(R.id.peq_custom_visualizer);
        this.recycler = view.findViewById(R.id.peq_recycler);
        this.hideVisualizerButton = view.findViewById(R.id.peq_hide_visualizer);
        this.addNewButton = view.findViewById(R.id.peq_add_new);
        this.toolbar = view.findViewById(R.id.my_toolbar);
        MediaUtil.setupNavigation(view, this, R.id.dsp_nav_host, false);
        this.recycler.setHasFixedSize(false);
        // The layout is not reversed by this flag. The
        // newest-first order comes from the adapter.
        this.layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        this.layoutManager.setReverseLayout(false);
        this.recycler.setLayoutManager(this.layoutManager);
        // The manager must be loaded before the adapter is built and before the first
        // requestRedraw below, because the redraw runnable reads this field.
        this.parameters = PeqParameter.getPeqParameters(getContext());
        this.adapter = new ParameterAdapter(this.parameters);
        this.recycler.setAdapter(this.adapter);
        // Touches on the graph are handled by a listener that is given the fragment, so it can
        // reach the same manager and redraw path.
        this.visualizer.setOnTouchListener(new PeqVisualizerTouchListener(this));
        requestRedraw();
        this.hideVisualizerButton.setOnClickListener(new PeqToggleClickListener(this));
        this.addNewButton.setOnClickListener(new PeqCustomClickListener(this));
        view.getViewTreeObserver().addOnGlobalFocusChangeListener(new ViewTreeObserver.OnGlobalFocusChangeListener() {
            @Override
            public void onGlobalFocusChanged(View oldFocus, View newFocus) {
            }
        });
    }

    /**
     * Dialog that lists stored presets. isSave chooses save mode (rows overwrite a preset, plus a
     * trailing "create" row) or load mode (rows select a preset). parentAdapter is the band editor
     * that those row actions act on.
     */
    public static class PeqSaveLoadDialogFragment extends FillWidthDialogFragment {
        public FastScrollRecyclerView presetRecycler;
        public final boolean isSave;
        public final ParameterAdapter parentAdapter;

        // The system recreates a dialog shown at a rotation or process restore with this one.
        public PeqSaveLoadDialogFragment() {
            this(false, null);
        }

        public PeqSaveLoadDialogFragment(boolean isSave, ParameterAdapter parentAdapter) {
            super(false);
            this.isSave = isSave;
            this.parentAdapter = parentAdapter;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A recreated dialog has lost the editor its caller handed in, so it closes.
            if (parentAdapter == null) dismissAllowingStateLoss();
        }

        @Override
        public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
            return layoutInflater.inflate(R.layout.listview, viewGroup, false);
        }

        @Override
        public void onViewCreated(@NonNull View view, @Nullable Bundle bundle) {
            super.onViewCreated(view, bundle);
            this.presetRecycler = view.findViewById(R.id.list_recycler);
            this.presetRecycler.setAdapter(new PresetAdapter());
            this.presetRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
            this.presetRecycler.setFastScrollEnabled(false);
        }

        public static class PresetViewHolder extends RecyclerView.ViewHolder {
            public PresetViewHolder(View view) {
                super(view);
            }
        }

        /**
         * Row 0 is a header. Rows 1 to n are the n stored presets, and in save mode row n+1 is the
         * "create" row. For example, with 3 presets, load mode has 4 rows and save mode has 5.
         */
        public class PresetAdapter extends RecyclerView.Adapter {
            /**
             * Outer dialog reference, kept so the row click listeners, which receive this adapter,
             * can reach the dialog.
             */
            public final PeqSaveLoadDialogFragment dialogFragment = PeqSaveLoadDialogFragment.this;
            private PresetAdapter() {
            }

            @Override
            public int getItemCount() {
                // The preset list is fetched again on every count, so a preset added or deleted is
                // reflected in the next layout pass.
                return PeqPreset.getPeqPresets(PeqSaveLoadDialogFragment.this.getContext()).size() + 1 + (PeqSaveLoadDialogFragment.this.isSave ? 1 : 0);
            }

            /**
             * Row position p maps to preset index p-1, and the label number equals p. For example,
             * row 2 shows "2." followed by the name of preset index 1. Calling this for row 0 or
             * for the create row would index outside the preset list.
             */
            public final String presetLabel(int index) {
                StringBuilder sb = new StringBuilder();
                sb.append("");
                int i = index - 1;
                sb.append(i + 1);
                sb.append(".");
                sb.append(PeqPreset.getPeqPresets(PeqSaveLoadDialogFragment.this.getContext()).get(i).getName());
                return sb.toString();
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                View view = ((PresetViewHolder) holder).itemView;
                AppCompatTextView textView = view.findViewById(R.id.text_line_1);
                ImageView imageView = view.findViewById(R.id.right_icon);
                ImageView imageView2 = view.findViewById(R.id.cover_image);
                ViewGroup viewGroup = view.findViewById(R.id.content_frame);
                // Rows are recycled, so each bind first resets widths and visibilities to the
                // preset-row layout.
                viewGroup.setVisibility(View.VISIBLE);
                viewGroup.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                imageView2.setVisibility(View.INVISIBLE);
                imageView.setVisibility(View.VISIBLE);
                view.findViewById(R.id.cover_frame).getLayoutParams().width = (int) MediaUtil.dpToPx(16.0f, view.getContext());
                // The header row has no icon, uses larger text and is not clickable. Its title
                // follows the dialog's mode.
                if (position == 0) {
                    imageView.setVisibility(View.GONE);
                    textView.setText(PeqSaveLoadDialogFragment.this.isSave ? R.string.save : R.string.load);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f);
                    view.setClickable(false);
                } else {
                    if (PeqSaveLoadDialogFragment.this.isSave) {
                        // In save mode the last row is the create row. It widens the cover frame
                        // to 32dp, shows an add icon instead of the delete icon, and its click
                        // creates a new preset.
                        if (position == getItemCount() - 1) {
                            view.findViewById(R.id.cover_frame).getLayoutParams().width = (int) MediaUtil.dpToPx(32.0f, view.getContext());
                            imageView.setVisibility(View.GONE);
                            viewGroup.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                            textView.setText(R.string.create);
                            imageView2.setVisibility(View.VISIBLE);
                            imageView2.getLayoutParams().width = (int) MediaUtil.dpToPx(32.0f, view.getContext());
                            imageView2.getLayoutParams().height = (int) MediaUtil.dpToPx(32.0f, view.getContext());
                            imageView2.setImageResource(R.drawable.ic_baseline_add_24);
                            view.setOnClickListener(new CreatePresetClickListener(this));
                            return;
                        }
                        textView.setText(presetLabel(position));
                        // The delete icon and the row click both receive the row position, which
                        // the listeners use to find the preset at index position-1.
                        imageView.setOnClickListener(new DeleteClickListener(this, position));
                        view.setOnClickListener(new OverwritePresetClickListener(this, position));
                        return;
                    }
                    // Load-mode rows hide the delete icon, and a click selects the preset at that
                    // row.
                    textView.setText(presetLabel(position));
                    imageView.setVisibility(View.GONE);
                    view.setOnClickListener(new PresetSelectListener(this, position));
                }
            }

            @Override
            @NonNull
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new PresetViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.peq_preset_item, parent, false));
            }
        }
    }

    /**
     * Non-static inner class, so it can reach the fragment's recycler, visualizer and
     * requestRedraw. It shows one row per band plus one trailing padding row.
     */
    public class ParameterAdapter extends RecyclerView.Adapter {
        /**
         * View of the padding row. Its minimum height is set from the bottom inset so the list
         * content ends above that inset.
         */
        public View lastItemView;
        public final PeqParameter.PeqManager state;

        public ParameterAdapter(PeqParameter.PeqManager parametersVal) {
            this.state = parametersVal;
        }

        @Override
        public int getItemCount() {
            return this.state.getParameterCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // With 3 bands, positions 0 to 2 are band rows (type 0) and position 3 is the padding
            // row (type 1).
            return this.state.getParameterCount() == position ? 1 : 0;
        }

        @Override
        @SuppressLint({"DefaultLocale"})
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int paramPosition) {
            if (getItemViewType(paramPosition) == 1) {
                // The inset callback sets the padding row's minimum height to the required height
                // reported by applyBottomInset.
                ViewUtil.applyBottomInset(this.lastItemView = holder.itemView, new ViewUtil.InsetsListener() {
                    @Override
                    public void applyInset(View view, int requiredHeight) {
                        ParameterAdapter.this.lastItemView.setMinimumHeight(requiredHeight);
                    }
                });
                return;
            }
            // Bands are listed newest first.
            final int position = (this.state.getParameterCount() - 1) - paramPosition;
            // For example, with 3 bands, row 0 shows band index 2 (the most recently added) and
            // row 2 shows band index 0.
            final EditTextBackEvent frequency = holder.itemView.findViewById(R.id.peq_item_frequency);
            final EditTextBackEvent gain = holder.itemView.findViewById(R.id.peq_item_gain);
            final EditTextBackEvent q = holder.itemView.findViewById(R.id.peq_item_q);
            final EditTextBackEvent ripple = holder.itemView.findViewById(R.id.peq_item_ripple);
            final EditTextBackEvent order = holder.itemView.findViewById(R.id.peq_item_order);
            TextView bandName = holder.itemView.findViewById(R.id.peq_band_name);
            Switch enableSwitch = holder.itemView.findViewById(R.id.peq_item_switch);
            ImageButton deleteButton = holder.itemView.findViewById(R.id.peq_delete);
            final Spinner typeSelector = holder.itemView.findViewById(R.id.peq_filter_type_selector);
            final PeqParameter band = this.state.getParameter(position);
            // The band is given its current row view before its stroke is set, and the stroke
            // marks whether it is the active band.
            band.setItemView(holder.itemView);
            if (this.state.activeParameter == band) {
                band.setStrokeColor(PeqCustomFragment.this.getContext(), true);
            } else {
                band.setStrokeColor(PeqCustomFragment.this.getContext(), false);
            }
            // The old listener is removed before setChecked. A recycled row would otherwise fire
            // the listener from its previous binding, pushing history and changing another band.
            enableSwitch.setOnCheckedChangeListener(null);
            enableSwitch.setChecked(band.isOn());
            enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // History is pushed before the change so undo restores the earlier state.
                    // Turning the active band off clears the active band, and turning a band on
                    // makes it active when none is.
                    ParameterAdapter.this.state.pushHistory();
                    band.setOn(isChecked);
                    ParameterAdapter.this.state.savePeqParameters();
                    if (!isChecked && band == ParameterAdapter.this.state.activeParameter) {
                        ParameterAdapter.this.state.setActiveParameter(null);
                    }
                    if (isChecked && !ParameterAdapter.this.state.hasActiveParameter()) {
                        ParameterAdapter.this.state.setActiveParameter(band);
                    }
                    PeqCustomFragment.this.requestRedraw();
                }
            });
            deleteButton.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View view) {
                    ParameterAdapter.this.state.pushHistory();
                    // Removes the captured band object. The full rebind that follows is needed
                    // because every row's band number and position mapping shift after a removal.
                    ParameterAdapter.this.state.parameters.remove(band);
                    ParameterAdapter.this.state.setActiveParameter(null);
                    ParameterAdapter.this.state.savePeqParameters();
                    PeqCustomFragment.this.requestRedraw();
                    ParameterAdapter.this.notifyDataSetChanged();
                }
            });
            // Band labels are 1-based indexes into the list, so the newest band carries the
            // highest number, e.g. "3" at row 0 when there are three bands.
            bandName.setText(PeqCustomFragment.this.getString(R.string.band, new Object[]{Integer.valueOf(position + 1)}));
            // Cleared before setSelection, for the same recycling reason as the switch.
            typeSelector.setOnItemSelectedListener(null);
            typeSelector.setSelection(band.getType());
            // Type 0 shows frequency, gain and Q. Types 1 and 2 show frequency, ripple and order.
            // Types 3 and 4 show frequency and gain. Any other value changes no visibility and
            // keeps what the row showed before.
            int i = band.getType();
            if (i != 0) {
                if (i != 1 && i != 2) {
                    if (i == 3 || i == 4) {
                        holder.itemView.findViewById(R.id.peq_layout_frequency).setVisibility(View.VISIBLE);
                        holder.itemView.findViewById(R.id.peq_layout_gain).setVisibility(View.VISIBLE);
                        holder.itemView.findViewById(R.id.peq_layout_q).setVisibility(View.GONE);
                        holder.itemView.findViewById(R.id.peq_layout_ripple).setVisibility(View.GONE);
                        holder.itemView.findViewById(R.id.peq_layout_order).setVisibility(View.GONE);
                    }
                } else {
                    holder.itemView.findViewById(R.id.peq_layout_frequency).setVisibility(View.VISIBLE);
                    holder.itemView.findViewById(R.id.peq_layout_gain).setVisibility(View.GONE);
                    holder.itemView.findViewById(R.id.peq_layout_q).setVisibility(View.GONE);
                    holder.itemView.findViewById(R.id.peq_layout_ripple).setVisibility(View.VISIBLE);
                    holder.itemView.findViewById(R.id.peq_layout_order).setVisibility(View.VISIBLE);
                }
            } else {
                holder.itemView.findViewById(R.id.peq_layout_frequency).setVisibility(View.VISIBLE);
                holder.itemView.findViewById(R.id.peq_layout_gain).setVisibility(View.VISIBLE);
                holder.itemView.findViewById(R.id.peq_layout_q).setVisibility(View.VISIBLE);
                holder.itemView.findViewById(R.id.peq_layout_ripple).setVisibility(View.GONE);
                holder.itemView.findViewById(R.id.peq_layout_order).setVisibility(View.GONE);
            }
            final PeqParameter pr = band;
            bindBandValues(frequency, gain, q, band, ripple, order);
            TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                    Log.d("onEditorAction", "actionId " + actionId);
                    // Only done, go and send commit the row. Other actions return false so the
                    // editor's default handling runs.
                    if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_SEND) {
                        try {
                            // All five fields are parsed, hidden ones included, and hidden fields
                            // still hold the text last bound. Frequency is bound truncated, so a
                            // stored 1234.7 becomes 1234 on the next commit. Order is rounded, so
                            // "2.6" becomes 3.
                            float newFrequency = Float.parseFloat(frequency.getText().toString());
                            float newGain = Float.parseFloat(gain.getText().toString());
                            float newQ = Float.parseFloat(q.getText().toString());
                            float newRipple = Float.parseFloat(ripple.getText().toString());
                            int newOrder = Math.round(Float.parseFloat(order.getText().toString()));
                            // History is pushed only after every field parses. When any field
                            // fails, no history entry is made and the catch rebinds the stored
                            // values.
                            ParameterAdapter.this.state.pushHistory();
                            pr.setValue(newFrequency, newGain, newQ, newRipple, newOrder);
                            ParameterAdapter.this.state.savePeqParameters();
                        } catch (NumberFormatException e) {
                            ParameterAdapter.this.bindBandValues(frequency, gain, q, pr, ripple, order);
                        }
                        PeqCustomFragment.this.requestRedraw();
                        // The row update is posted, so it runs after this editor callback has
                        // returned.
                        PeqCustomFragment.this.recycler.post(new AdapterItemUpdateRunnable(ParameterAdapter.this, paramPosition));
                        MediaUtil.hideKeyboard(holder.itemView);
                        textView.clearFocus();
                        // Showing the graph again also rebinds every row through toggleGraph.
                        PeqCustomFragment.toggleGraph(PeqCustomFragment.this, true);
                        return true;
                    }
                    return false;
                }
            };
            View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    // Focus on any field of a row hides the graph to make room for the keyboard,
                    // and makes that row's band the active one. Losing focus does nothing.
                    if (hasFocus) {
                        if (PeqCustomFragment.this.visualizer.getVisibility() == View.VISIBLE) {
                            PeqCustomFragment.toggleGraph(PeqCustomFragment.this, false);
                        }
                        ParameterAdapter.this.state.setActiveParameter(pr);
                        PeqCustomFragment.this.requestRedraw();
                    }
                }
            };
            frequency.setOnFocusChangeListener(onFocusChangeListener);
            gain.setOnFocusChangeListener(onFocusChangeListener);
            q.setOnFocusChangeListener(onFocusChangeListener);
            ripple.setOnFocusChangeListener(onFocusChangeListener);
            order.setOnFocusChangeListener(onFocusChangeListener);
            frequency.setOnEditorActionListener(onEditorActionListener);
            gain.setOnEditorActionListener(onEditorActionListener);
            q.setOnEditorActionListener(onEditorActionListener);
            ripple.setOnEditorActionListener(onEditorActionListener);
            order.setOnEditorActionListener(onEditorActionListener);
            EditTextBackEvent.ImeBackListener imeBackListener = new EditTextBackEvent.ImeBackListener() {
            };
            frequency.setOnEditTextImeBackListener(imeBackListener);
            gain.setOnEditTextImeBackListener(imeBackListener);
            q.setOnEditTextImeBackListener(imeBackListener);
            ripple.setOnEditTextImeBackListener(imeBackListener);
            order.setOnEditTextImeBackListener(imeBackListener);
            final PeqParameter peqParameter = band;
            // Tapping a row only marks its band active and redraws. No history entry is pushed and
            // nothing is saved.
            holder.itemView.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View view) {
                    ParameterAdapter.this.state.setActiveParameter(peqParameter);
                    PeqCustomFragment.this.requestRedraw();
                }
            });
            typeSelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int selectedType, long id) {
                    // The spinner also reports the type set above once it is laid out; that is the
                    // band's own type and changes nothing. Every other selection pushes a history
                    // entry. The posted row update then switches the visible fields to match the
                    // new type.
                    if (selectedType == band.getType()) {
                        return;
                    }
                    ParameterAdapter.this.state.pushHistory();
                    band.setType(selectedType);
                    ParameterAdapter.this.state.savePeqParameters();
                    PeqCustomFragment.this.requestRedraw();
                    PeqCustomFragment.this.recycler.post(new AdapterItemUpdateRunnable(ParameterAdapter.this, paramPosition));
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }

        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // View type 0 inflates a band row. Any other type inflates the padding row. Both use
            // the same plain holder.
            if (viewType == 0) {
                return new BandViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.peq_item, parent, false));
            }
            return new BandViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_pad, parent, false));
        }

        /**
         * The keyboard is hidden first. The new band is appended, history having been pushed
         * before it, and made active. Appending puts it at the end of the list, which the
         * newest-first mapping shows at row 0, hence the scroll to position 0.
         */
        public void addBand() {
            MediaUtil.hideKeyboard(PeqCustomFragment.this.requireView());
            PeqParameter.PeqManager manager = ParameterAdapter.this.state;
            PeqParameter band = new PeqParameter();
            manager.pushHistory();
            manager.parameters.add(band);
            manager.setActiveParameter(band);
            manager.savePeqParameters();
            notifyDataSetChanged();
            PeqCustomFragment.this.requestRedraw();
            PeqCustomFragment.this.recycler.scrollToPosition(0);
        }

        public final void bindBandValues(EditTextBackEvent frequency, EditTextBackEvent gain, EditTextBackEvent q, PeqParameter band, EditTextBackEvent ripple, EditTextBackEvent order) {
            // Frequency is shown truncated to a whole number, e.g. 1234.7 shows as "1234". Gain, Q
            // and ripple are shown with one decimal. The US form (a point, ASCII digits) is what
            // Float.parseFloat reads back.
            frequency.setText(String.format(Locale.US, "%d", new Object[]{Integer.valueOf((int) band.getFrequency())}));
            gain.setText(String.format(Locale.US, "%.1f", new Object[]{Float.valueOf(band.getGain())}));
            q.setText(String.format(Locale.US, "%.1f", new Object[]{Float.valueOf(band.getQ())}));
            ripple.setText(String.format(Locale.US, "%.1f", new Object[]{Float.valueOf(band.getRipple())}));
            order.setText(String.format(Locale.US, "%d", new Object[]{Integer.valueOf(band.getOrder())}));
        }

        /**
         * Plain holder for both row types. Binding looks its views up by id on every call instead
         * of caching them.
         */
        public class BandViewHolder extends RecyclerView.ViewHolder {
            public BandViewHolder(View view) {
                super(view);
            }
        }
    }
}
