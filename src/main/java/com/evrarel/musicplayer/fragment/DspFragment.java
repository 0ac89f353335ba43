/*
 * Shows the sound-processing settings screen as a preference list and keeps it in step with the
 * shared view models and stored preferences. onCreatePreferences inflates the screen, then
 * onViewCreated binds each preference by key into a field, attaches listeners and binders, and
 * registers observers scoped to the view lifecycle. Those observers watch the DspSettings,
 * headphone list, player expanded/loading flags and the global EQ service flag. Edits are pushed
 * out through MainActivity.applyDspSettings with the view model's current DspSettings, while
 * onResume re-reads stored toggles and the service state. Two nested dialogs show headphone tips
 * and a custom-optimization notice, and each can store a "not show again" flag.
 */
package com.evrarel.musicplayer.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.navigation.NavController;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.SeekBarPreference;
import androidx.preference.SwitchPreferenceCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.evrarel.musicplayer.GlobalEqService;
import com.evrarel.musicplayer.MainActivity;
import com.evrarel.musicplayer.R;
import com.evrarel.musicplayer.model.AudioSessionData;
import com.evrarel.musicplayer.model.DspSettings;
import com.evrarel.musicplayer.model.EqTarget;
import com.evrarel.musicplayer.model.Headphone;
import com.evrarel.musicplayer.util.MediaUtil;
import com.evrarel.musicplayer.util.ViewUtil;
import com.evrarel.musicplayer.view.CustomLayoutPreference;
import com.evrarel.musicplayer.view.CustomLayoutSwitchPreference;
import com.evrarel.musicplayer.view.MyLinearLayoutCompat;

import app.di.EqualizerSettings;
import app.ui.ConvolverSwitchListener;
import app.ui.DspBypassListener;
import app.ui.DspChangeListener;
import app.ui.DspCompletionBinder;
import app.ui.DspEqClickBinder;
import app.ui.DspLimiterChangeListener;
import app.ui.DspPreferenceBinder;
import app.ui.DspPreferenceChangeListener;
import app.ui.DspSettingsChangedObserver;
import app.ui.DspSettingsObserver;
import app.ui.HeadphoneLoadingObserver;
import app.ui.DspSpeakerListener;
import app.ui.DspSwitchListener;
import app.ui.DspSwitchObserver;
import app.ui.DumpPermissionNavigator;
import app.ui.EqRestartBinder;
import app.ui.EqTargetClickListener;
import app.ui.GlobalDspHelpClickListener;
import app.ui.GlobalDspNavClickListener;
import app.ui.HeadphoneNavClickListener;
import app.ui.HeadphonesObserver;
import app.ui.HeadphonesRefreshObserver;
import app.ui.LimiterOffsetListener;
import app.ui.LimiterSetupListener;
import app.ui.ResonanceSwitchObserver;
import app.ui.SessionAppNameMapper;
import app.ui.SessionFilterPredicate;
import app.spline.AppUtils;
import listener.ClickListener;
import app.media.browse.MusicViewModel;
import app.media.browse.PlayerViewModel;

import java.io.File;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.stream.Collectors;

/**
 * Preference fields stay null until onViewCreated binds them by key, so onResume and the static
 * helpers that dereference them must run after that binding; onResume does by the fragment
 * lifecycle.
 */
public class DspFragment extends EqCustomFragment {
   /**
    * The one preference looked up with a null check; updateEqTargetSummary reads it without one,
    * so it is only called once the lookup succeeded.
    */
   public Preference eqTarget;
   public Preference headphoneSelection;
   public CustomLayoutPreference eqDone;
   public CustomLayoutPreference eqDoneButtons;
   public SwitchPreferenceCompat convolverSwitch;
   public PreferenceCategory eqSwitchCategory;
   public CustomLayoutSwitchPreference eqSwitch;
   public SwitchPreferenceCompat crossfeedSwitch;
   public SwitchPreferenceCompat reverbSwitch;
   public SeekBarPreference crossfeedDelay;
   public SeekBarPreference crossfeedPercent;
   public CustomLayoutSwitchPreference limiterSwitch;
   public CustomLayoutSwitchPreference peqButton;
   public Preference headphoneUnplugged;
   public SwitchPreferenceCompat globalEq;
   public Preference globalDspAppList;
   public Preference globalDspHelp;
   public Preference dumpPermission;
   public SwitchPreferenceCompat resonanceSwitch;
   public SwitchPreferenceCompat gyroSwitch;
   /**
    * Set in onViewCreated and used to pick the language of headphone full names.
    */
   public Locale locale;
   /**
    * Built in onViewCreated; it re-applies the current DspSettings and returns true so the
    * preference accepts the new value.
    */
   public Preference.OnPreferenceChangeListener switchChangeListener;
   /**
    * The same list view returned by getListView, kept so onResume can refresh its adapter.
    */
   public RecyclerView recyclerView;
   public static final int DEFAULT_VALUE;

   /**
    * Sets the EQ switch and then re-applies the current DspSettings from the purchase view model;
    * the activity must be a MainActivity or the cast throws.
    */
   public static void setEqSwitch(DspFragment fragment, boolean checked) {
      fragment.eqSwitch.setChecked(checked);
      Log.d("DspFragment", "eqSwitch useconvolver");
      ((MainActivity)fragment.getActivity()).applyDspSettings(MediaUtil.getPurchaseViewModel(fragment.getActivity()).getDspSettings().getValue());
   }

   /**
    * Setup progress is stored per headphone type under "eq_step" plus the type. With a five-key
    * guide and a stored step of 5 the setup counts as finished, so the step is reset to 0; a
    * stored 3 is kept and the steps resume there. The custom category is then shown.
    */
   public static void restartEqSetup(DspFragment fragment) {
      // A finished setup starts over from the first step
      if (fragment.isEqSetupCompleted()) {
         AppUtils.putInt(fragment.getContext(), "eq_step" + AppUtils.getSelectedHeadphoneType(fragment.getContext()), 0);
      }
      fragment.loadEqSteps(); fragment.restoreStep();
      fragment.customCategory.setVisible(true);
   }

   public static void updateConvolverSwitch(DspFragment fragment, DspSettings settings, boolean disabled) {
      // Enabled only when the convolver state is non-zero and the caller did not pass disabled; a
      // state of 0 leaves the switch disabled whatever the flag says.
      fragment.convolverSwitch.setEnabled(settings.getConvolverState(fragment.getContext()) != 0 && !disabled);
   }

   public static void setupHeadphoneListHelper(DspFragment fragment, Headphone[] headphones) {
      // A null array is allowed and only leaves the name and id lists empty.
      Log.d("download", "setupHeadphoneListHelper " + (headphones == null));
      ArrayList names = new ArrayList<>();
      ArrayList ids = new ArrayList<>();
      if (headphones != null) {
         for (int i = 0; i < headphones.length; i++) {
            names.add(headphones[i].getFullName(fragment.locale));
            ids.add(headphones[i].getId_Version());
         }
      }
      // In develop mode a custom-impulse entry is inserted at index 0 of both lists, so names and
      // ids stay aligned by position.
      if (AppUtils.getBooleanOr(fragment.getContext(), "develop_mode", false)) {
         String impulsePath = AppUtils.getString2(fragment.getContext(), "custom_impulse_path");
         // Only the last path segment is shown, so "/x/y/ir.wav" becomes "ir.wav".
         names.add(0, new File(impulsePath).getName());
         ids.add(0, "custom_impulse");
      }
      // Each call attaches a further DspSettings observer and replaces the convolver switch
      // listener.
      fragment.updateHeadphoneSummary();
      MusicViewModel musicModel = MediaUtil.getPurchaseViewModel(fragment.getActivity());
      musicModel.getDspSettings().observe(fragment.getViewLifecycleOwner(), new DspSettingsObserver(fragment));
      fragment.convolverSwitch.setOnPreferenceChangeListener(new ConvolverSwitchListener(fragment, musicModel));
   }

   public static NavController getNavController(DspFragment fragment) {
      // requireActivity throws when the fragment is detached, and the lookup needs dsp_nav_host in
      // the activity's layout.
      return androidx.navigation.Navigation.findNavController(fragment.requireActivity(), R.id.dsp_nav_host);
   }

   @SuppressLint("NewApi")
   public static void startGlobalEqService(Context context, Boolean activated) {
      Intent intent = new Intent(context, GlobalEqService.class);
      // The activation flag reaches the service in encrypted form
      try {
         intent.putExtra("activated", MediaUtil.encryptRsa(activated.toString(), PurchaseUtil.getOrCreateKeyPair().publicKey));
      } catch (KeyStoreException | CertificateException | IOException | NoSuchAlgorithmException | UnrecoverableEntryException | NoSuchProviderException | InvalidAlgorithmParameterException exception) {
         exception.printStackTrace();
      }
      // API level 28 is Android 9; below it no service is started.
      boolean supported = Build.VERSION.SDK_INT >= 28;
      if (supported) {
         boolean enhanced = MediaUtil.hasDumpPermission(context);
         context.startForegroundService(intent);
         String sessionJson = AppUtils.getString2(context, "SESSION_ID");
         // The stored session map is read back from JSON keyed by session id; a null result from
         // Gson is covered by the check that follows.
         HashMap sessions = new com.google.gson.Gson().fromJson(sessionJson, new com.google.gson.reflect.TypeToken<HashMap<Integer, AudioSessionData>>() {}.getType());
         // The warning needs a non-empty map, dump permission and at least one session that
         // matches the invalid filter.
         if (sessions != null && !sessions.isEmpty() && enhanced && sessions.values().stream().anyMatch(SessionFilterPredicate.invalidFilter)) {
            // The message is the close-apps text followed by one app name per line, with
            // duplicates removed by distinct.
            ViewUtil.showDialog(new AlertDialog.Builder(context).setTitle(R.string.warning)
                  .setMessage(context.getString(R.string.global_dsp_close_apps) + "\n"
                  + (String)sessions.values().stream().filter(SessionFilterPredicate.invalidFilter).map(new SessionAppNameMapper(context, 0)).distinct()
                  .collect(Collectors.joining("\n"))).setPositiveButton(android.R.string.ok, null));
         }
      } else {
         ViewUtil.showDialog(new AlertDialog.Builder(context).setTitle(R.string.error)
               .setMessage(R.string.global_dsp_unsupported)
               .setPositiveButton(android.R.string.ok, null));
      }
      // The flag is set to the API check result on both branches. The context must also be a
      // FragmentActivity, or this cast throws.
      MediaUtil.getPurchaseViewModel((androidx.fragment.app.FragmentActivity)context).setEqServiceRunning(supported);
   }

   /**
    * A missing step reads as -1 and an unknown headphone type has no guide, so both count as not
    * finished. With a four-key guide a stored step of 4 returns true and 3 returns false.
    */
   public final boolean isEqSetupCompleted() {
      int step = AppUtils.getIntOr(this.getContext(), "eq_step" + AppUtils.getSelectedHeadphoneType(this.getContext()), -1);
      EqualizerSettings guide = EqualizerSettings.forType(AppUtils.getSelectedHeadphoneType(this.getContext()));
      if (guide == null) {
         return false;
      }
      // Done once the stored step has passed every step of the guide
      return step >= guide.keys.length;
   }

   @Override
   public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
      // Items left by earlier screens are removed before the superclass adds its own.
      menu.clear();
      super.onCreateOptionsMenu(menu, inflater);
   }

   @Override
   public void onCreatePreferences(@Nullable Bundle savedInstanceState, @Nullable String rootKey) {
      // All preferences later found by key come from this XML.
      this.setPreferencesFromResource(R.xml.dsp_preference, rootKey);
   }

   @Override
   public void onResume() {
      Log.d("DspFragment", "onResume");
      super.onResume();
      ViewUtil.setupToolbar(this, (ViewGroup)this.getView(), false);
      // The limiter shows as on for any stored offset above zero, so 0 reads as off and 3 as on.
      limiterSwitch.setChecked(AppUtils.getInt2(this.getContext(), "limiter_offset_db") > 0);

      // An adapter that is not yet set causes a NullPointerException, which is logged instead of
      // crashing the resume.
      try {
         recyclerView.getAdapter().notifyDataSetChanged();
      } catch (NullPointerException exception) {
         Log.e("DspFragment", "onResume", exception);
      }

      // The PEQ and EQ toggles are re-read from storage on each resume so changes made elsewhere
      // show up here.
      this.peqButton.setChecked(AppUtils.getBoolean2(this.getContext(), "peq_button"));
      this.eqSwitch.setChecked(AppUtils.getBoolean2(this.getContext(), "eq_switch"));
      // The running flag is re-read from the service on every resume.
      MediaUtil.getPurchaseViewModel(this.requireActivity()).setEqServiceRunning(Build.VERSION.SDK_INT >= 28 && GlobalEqService.isRunning());
   }

   @Override
   public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      this.getListView().setBackgroundColor(this.getContext().getColor(R.color.colorBackground));
      MyLinearLayoutCompat myLinearLayoutCompat = (MyLinearLayoutCompat)this.getActivity().findViewById(R.id.playing_layout_pager_wrapper);
      convolverSwitch = (SwitchPreferenceCompat)findPreference("convolver_switch");
      headphoneSelection = findPreference("headphone_selection");
      eqDone = (CustomLayoutPreference)findPreference("eq_done");
      eqDoneButtons = (CustomLayoutPreference)findPreference("eq_done_buttons");
      eqSwitchCategory = (PreferenceCategory)findPreference("eq_switch_category");
      eqSwitch = (CustomLayoutSwitchPreference)findPreference("eq_switch");
      crossfeedSwitch = (SwitchPreferenceCompat)findPreference("crossfeed_switch");
      reverbSwitch = (SwitchPreferenceCompat)findPreference("reverb_switch");
      crossfeedDelay = (SeekBarPreference)findPreference("crossfeed_delay");
      crossfeedPercent = (SeekBarPreference)findPreference("crossfeed_percent");
      limiterSwitch = (CustomLayoutSwitchPreference)findPreference("limiter_switch");
      peqButton = (CustomLayoutSwitchPreference)findPreference("peq_button");
      headphoneUnplugged = findPreference("headphone_unplugged");
      globalEq = (SwitchPreferenceCompat)findPreference("global_eq");
      resonanceSwitch = (SwitchPreferenceCompat)findPreference("resonance_switch");
      gyroSwitch = (SwitchPreferenceCompat)findPreference("gyro_switch");
      findPreference("early_reflection_switch");
      // androidx calls onPreferenceChange before the preference saves the new value, so the
      // settings applied here are whatever the view model holds at that moment.
      this.switchChangeListener = new Preference.OnPreferenceChangeListener() {
         @Override
         public boolean onPreferenceChange(final Preference preference, final Object value) {
            Log.d("DspFragment", "notifyDspUpdate useconvolver");
            ((MainActivity)DspFragment.this.getActivity()).applyDspSettings(MediaUtil.getPurchaseViewModel(DspFragment.this.getActivity()).getDspSettings().getValue());
            return true;
         }
      };
      this.locale = MediaUtil.getLocale(this.getContext());
      MediaUtil.getPurchaseViewModel(this.getActivity()).getHeadphones().observe(this.getViewLifecycleOwner(), new HeadphonesObserver(this));
      PlayerViewModel playerViewModel = MediaUtil.getPlayerViewModel(this.getActivity());
      // Created lazily with TRUE so that HeadphonesRefreshObserver gets a value as soon as it is
      // attached; the LiveData lives in the activity's view model and other screens can share it.
      if (playerViewModel.expanded == null) {
         playerViewModel.expanded = new androidx.lifecycle.MutableLiveData<>();
         playerViewModel.expanded.setValue(Boolean.TRUE);
      }

      playerViewModel.expanded.observe(this.getViewLifecycleOwner(), new HeadphonesRefreshObserver(this));
      playerViewModel = MediaUtil.getPlayerViewModel(this.getActivity());
      // Created lazily with FALSE, so headphones are not shown as loading until something sets the
      // flag.
      if (playerViewModel.loading == null) {
         playerViewModel.loading = new androidx.lifecycle.MutableLiveData<>();
         playerViewModel.loading.setValue(Boolean.FALSE);
      }

      playerViewModel.loading.observe(this.getViewLifecycleOwner(), new HeadphoneLoadingObserver(this));
      this.headphoneSelection.setOnPreferenceClickListener(new HeadphoneNavClickListener(this));
      this.eqDone.binder = new DspCompletionBinder(this);
      this.eqDoneButtons.binder = new EqRestartBinder(this);
      eqSwitch.binder = new DspPreferenceBinder(this);
      eqSwitch.setOnPreferenceChangeListener(new DspSwitchListener(this));
      this.crossfeedSwitch.setOnPreferenceChangeListener(this.switchChangeListener);
      this.recyclerView = this.getListView();
      recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
         @Override
         public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
         }

         @Override
         public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
         }
      });
      // These controls are hidden, but the crossfeed switch keeps the listener attached above.
      this.crossfeedSwitch.setVisible(false);
      this.reverbSwitch.setVisible(false);
      this.crossfeedDelay.setVisible(false);
      this.crossfeedPercent.setVisible(false);
      // Several observers are attached to the same DspSettings LiveData, and each one runs on
      // every change.
      MediaUtil.getPurchaseViewModel(this.getActivity()).getDspSettings().observe(this.getViewLifecycleOwner(), new DspBypassListener(this));
      limiterSwitch.binder = new LimiterSetupListener(this);
      limiterSwitch.setOnPreferenceChangeListener(new DspLimiterChangeListener(this));
      MediaUtil.getPurchaseViewModel(this.getActivity()).getDspSettings().observe(this.getViewLifecycleOwner(), new LimiterOffsetListener(this));
      peqButton.binder = new DspEqClickBinder(this);
      peqButton.setOnPreferenceChangeListener(new DspChangeListener(this));
      MediaUtil.getPurchaseViewModel(this.getActivity()).getDspSettings().observe(this.getViewLifecycleOwner(), new DspSpeakerListener(this));
      // The switch reflects whether the service is actually running, which cannot be true below
      // API 28.
      this.globalEq.setChecked(Build.VERSION.SDK_INT >= 28 && GlobalEqService.isRunning());
      this.updateModeSummary();
      this.globalEq.setOnPreferenceChangeListener(new GlobalEqToggleListener(this));
      (this.globalDspAppList = this.findPreference("global_dsp_app_list")).setOnPreferenceClickListener(new GlobalDspNavClickListener(this));
      (this.globalDspHelp = this.findPreference("global_dsp_help")).setOnPreferenceClickListener(new GlobalDspHelpClickListener(this));
      (this.dumpPermission = this.findPreference("dump_permission")).setOnPreferenceClickListener(new DumpPermissionNavigator(this));
      MusicViewModel musicModel = MediaUtil.getPurchaseViewModel(this.requireActivity());
      // Set from the service before the observer is attached.
      musicModel.setEqServiceRunning(Build.VERSION.SDK_INT >= 28 && GlobalEqService.isRunning());
      // LiveData hands the value set just above to this observer once the view lifecycle is
      // active.
      musicModel.eqServiceRunning.observe(this.getViewLifecycleOwner(), new DspSwitchObserver(this));
      this.eqTarget = this.findPreference("eq_target");
      // The eq_target entry may be absent from the XML, and it is wired only when found.
      if (this.eqTarget != null) {
         this.eqTarget.setOnPreferenceClickListener(new EqTargetClickListener(this));
         this.updateEqTargetSummary();
      }

      MediaUtil.getPurchaseViewModel(this.requireActivity()).getDspSettings().observe(this.getViewLifecycleOwner(), new ResonanceSwitchObserver(this));
      this.resonanceSwitch.setVisible(true);
      this.resonanceSwitch.setOnPreferenceChangeListener(new DspToggleListener(this));
      MediaUtil.getPurchaseViewModel(this.getActivity()).getDspSettings().observe(this.getViewLifecycleOwner(), new DspSettingsChangedObserver(this));
      this.gyroSwitch.setOnPreferenceChangeListener(new DspPreferenceChangeListener(this));
   }

   public final void updateHeadphoneSummary() {
      // A stored custom-impulse id shows the file's display name from its URI. A matching
      // headphone in the view model then overwrites the summary, and when neither applies the
      // summary is left unchanged.
      String headphoneId = AppUtils.getString2(this.getContext(), "headphone_selection");
      if (headphoneId.equals("custom_impulse")) {
         this.headphoneSelection.setSummary(MediaUtil.getDisplayName(this.getContext(), Uri.parse(AppUtils.getString2(this.getContext(), "custom_impulse_path"))));
      }

      final Headphone headphone = MediaUtil.getPurchaseViewModel(this.getActivity()).findHeadphone(headphoneId);
      if (headphone != null) {
         this.headphoneSelection.setSummary(headphone.getFullName(this.locale));
      }

   }

   public final void updateModeSummary() {
      // The summary shows enhanced mode when dump permission is granted and basic mode otherwise.
      this.globalEq.setSummary(this.getString(MediaUtil.hasDumpPermission(this.requireContext()) ? R.string.enhanced_mode : R.string.basic_mode));
   }

   public final void updateEqTargetSummary() {
      // With no selected headphone the summary is cleared. Otherwise it shows the name of the
      // target selected for that headphone's type, in the current locale.
      final Locale locale = MediaUtil.getLocale(this.getContext());
      final Headphone headphone = AppUtils.getSelectedHeadphone(this.getContext());
      if (headphone == null) {
         this.eqTarget.setSummary("");
         return;
      }

      final EqTarget eqTarget = EqTarget.getSelectedEqTarget(this.getContext(), headphone.getHeadphoneType());
      this.eqTarget.setSummary(eqTarget.getName(locale));
   }

   static {
      DEFAULT_VALUE = 0;
   }

   /**
    * Lists a headphone's tips in a dialog. "Not show again" stores true under the headphone's own
    * id as the preference key.
    */
   public static class HeadphoneTipsDialogFragment extends DialogFragment {
      public Headphone headphone;

      // The system recreates a dialog shown at a rotation or process restore with this one; the
      // headphone is then found again by the id kept in the arguments.
      public HeadphoneTipsDialogFragment() {
      }

      /**
       * The id is kept in the arguments because the no-argument constructor leaves the headphone
       * field null after recreation.
       */
      public HeadphoneTipsDialogFragment(Headphone headphone) {
         this.headphone = headphone;
         Bundle arguments = new Bundle();
         arguments.putString("id", headphone.getId());
         this.setArguments(arguments);
      }

      @Nullable
      @Override
      public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
         return inflater.inflate(R.layout.headphone_tips_dialog, container, false);
      }

      @Override
      public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
         super.onViewCreated(view, savedInstanceState);
         // After recreation the headphone is looked up again by id. requireArguments throws if the
         // dialog was built with the no-argument constructor directly.
         if (this.headphone == null) {
            this.headphone = MediaUtil.getPurchaseViewModel(this.requireActivity()).findHeadphone(this.requireArguments().getString("id"));
         }
         TextView title = (TextView)view.findViewById(R.id.dialog_title);
         Locale locale = MediaUtil.getLocale(this.getContext());
         // The caution string is formatted with the headphone's full name.
         title.setText(this.getResources().getString(R.string.caution, this.headphone.getFullName(locale)));
         final ArrayList tips = this.headphone.getTips(this.getContext());
         ListView messages = (ListView)view.findViewById(R.id.headphone_tips_messages);
         messages.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
               return tips.size();
            }

            @Override
            public Object getItem(int position) {
               return (String)tips.get(position);
            }

            @Override
            public long getItemId(int position) {
               return 0L;
            }

            @Override
            public View getView(int pos, View convertView, ViewGroup parent) {
               // A recycled row is reused, and only a missing one is inflated.
               View view = convertView;
               if (convertView == null) {
                  view = HeadphoneTipsDialogFragment.this.getLayoutInflater().inflate(R.layout.headphone_tip_item, parent, false);
               }

               ((TextView)view.findViewById(R.id.text_line_1)).setText((String)tips.get(pos));
               return view;
            }
         });
         ((Button)view.findViewById(R.id.dialog_not_show_again)).setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
               // The flag is keyed by the headphone id, so it is remembered separately for each
               // headphone.
               AppUtils.putBoolean(HeadphoneTipsDialogFragment.this.getContext(), HeadphoneTipsDialogFragment.this.headphone.getId(), true);
               HeadphoneTipsDialogFragment.this.dismiss();
            }
         });
         ((Button)view.findViewById(R.id.dialog_ok)).setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
               HeadphoneTipsDialogFragment.this.dismiss();
            }
         });
      }
   }

   /**
    * Explains custom optimization; "not show again" stores true under eq_switch_popup_disabled.
    */
   public static class EqSwitchPopupDialogFragment extends DialogFragment {
      @Nullable
      @Override
      public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
         return inflater.inflate(R.layout.eq_switch_popup_dialog, container, false);
      }

      @Override
      public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
         super.onViewCreated(view, savedInstanceState);
         ((TextView)view.findViewById(R.id.dialog_title)).setText(this.getResources().getString(R.string.custom_optimization));
         ((TextView)view.findViewById(R.id.dialog_message)).setText(this.getResources().getString(R.string.custom_optimization_description));
         ((Button)view.findViewById(R.id.dialog_not_show_again)).setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
               AppUtils.putBoolean(EqSwitchPopupDialogFragment.this.getContext(), "eq_switch_popup_disabled", true);
               EqSwitchPopupDialogFragment.this.dismiss();
            }
         });
         ((Button)view.findViewById(R.id.dialog_ok)).setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
               EqSwitchPopupDialogFragment.this.dismiss();
            }
         });
      }
   }
}
