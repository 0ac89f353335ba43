/*
 * Shows a step-by-step guide for getting the app granted the DUMP permission through adb, and
 * leaves the screen as soon as that permission is held. On API 30 and up it uses wireless pairing,
 * driven by a chain of LiveData fields: a valid pairingPort shows the pairing-code field, a null
 * pairingResult starts mDNS discovery with connectPort, each connectPort value runs
 * grantDumpPermission, and each shellResult rechecks the permission. Below API 30, or after the
 * user switches to USB, onResume instead shows rows whose commands can be copied to the clipboard.
 * A main-thread handler polls every 2 seconds to tick rows and call leaveIfGranted, and onDestroy
 * stops the discovery and the polling.
 */
package com.evrarel.musicplayer.fragment;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.MutableLiveData;

import app.adb.AdbMdnsDiscovery;
import app.adb.AdbPairHelperKt;
import com.evrarel.musicplayer.DumpPermissionService;
import com.evrarel.musicplayer.GlobalEqService;
import com.evrarel.musicplayer.R;
import com.evrarel.musicplayer.util.MediaUtil;
import com.evrarel.musicplayer.util.ViewUtil;
import listener.ClickListener;

public class DumpPermissionFragment extends PersistentFragment {
    /**
     * A port from 1 to 65535 shows the pairing-code field and installs a new editor listener bound
     * to that port; any other value hides the field.
     */
    public MutableLiveData<Integer> pairingPort;
    /**
     * A null value means pairing succeeded and a non-null value is the error; this is observed
     * only on API 30 and up.
     */
    public MutableLiveData<Throwable> pairingResult;
    /**
     * Handed to the mDNS discovery after pairing, and each value it receives runs
     * grantDumpPermission with that port.
     */
    public MutableLiveData<Integer> connectPort;
    /**
     * Passed to grantDumpPermission; each value is only logged, and success is decided by
     * rechecking the real permission.
     */
    public MutableLiveData<Throwable> shellResult;
    /**
     * Replaced after each successful pairing, with the previous instance stopped first, and
     * stopped again in onDestroy.
     */
    public AdbMdnsDiscovery adbDiscovery;
    /**
     * Assigned only in the USB branch of onResume on API 28, so it stays null elsewhere and the
     * poll loop checks for that.
     */
    public View usageGuideItem;
    /**
     * Assigned only in the USB branch of onResume, so it stays null on the wireless path and the
     * poll loop checks for that.
     */
    public View dumpGuideItem;
    /**
     * Bound to the main looper so the polling runnable can touch views; all of its callbacks are
     * removed in onDestroy.
     */
    public Handler mainHandler;
    /**
     * Set by the switch-to-USB button, and it forces onResume into the USB branch even on API 30
     * and up.
     */
    public boolean usbPairing = false;



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtil.setFullscreenUi(requireActivity());
        // The LiveData fields are created here, before onViewCreated attaches observers to them.
        pairingPort = new MutableLiveData<>();
        pairingResult = new MutableLiveData<>();
        connectPort = new MutableLiveData<>();
        shellResult = new MutableLiveData<>();
        // The foreground service runs only with the wireless pairing path, and the switch-to-USB
        // button stops it again.
        if (Build.VERSION.SDK_INT >= 30) {
            Intent intent = new Intent(getContext(),DumpPermissionService.class);
            requireActivity().startForegroundService(intent);
        }
        mainHandler = new Handler(requireContext().getMainLooper());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle arguments) {
        View root = getPersistentView(inflater, container, arguments, R.layout.dump_permission);
            
        

            return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The discovery is only ever created on API 30 and up, so both conditions guard stop().
        if (Build.VERSION.SDK_INT >= 30 && adbDiscovery != null) {
            adbDiscovery.stop();
        }
        // The poll runnable reposts itself every 2 seconds; removing all callbacks here is what
        // ends that loop.
        if (mainHandler != null) mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Marks a row as done: both text lines are disabled and the check mark is shown, while the
     * texts themselves stay unchanged.
     */
    public static void updateItemState(DumpPermissionFragment fragment, boolean isGranted, View itemView) {
        AppCompatTextView text1 = itemView.findViewById(R.id.text_line_1);
        AppCompatTextView text2 = itemView.findViewById(R.id.text_line_2);
        text2.setEnabled(!isGranted);
        text1.setEnabled(!isGranted);
        itemView.findViewById(R.id.check_image).setVisibility(isGranted? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Once DUMP is held, this pops back to the previous destination and stops GlobalEqService;
     * onResume and every poll tick call it.
     */
    public final void leaveIfGranted() {
        if (MediaUtil.hasDumpPermission(requireContext())) {
            androidx.navigation.Navigation.findNavController(requireActivity(), R.id.nav_host_fragment).navigateUp();
            Intent intent = new Intent(getContext(),GlobalEqService.class);
            requireActivity().stopService(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        leaveIfGranted();
        // A missing setting reads as 0, so the developer-options row stays unchecked unless the
        // flag is nonzero.
        if (Settings.Secure.getInt(requireContext().getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0 /* default */) == 0) {
            bindGuideItem(false, getView().findViewById(R.id.developer_options_item), getString(R.string.enable_developer_options), getString(R.string.enable_developer_options_description));
        } else {
            bindGuideItem(true, getView().findViewById(R.id.developer_options_item), getString(R.string.enable_developer_options), getString(R.string.enable_developer_options_description));
        }
        View splitScreenItemView = getView().findViewById(R.id.split_screen_item);
        boolean inSplitMode = requireActivity().isInMultiWindowMode();
        bindGuideItem(inSplitMode, splitScreenItemView, getString(R.string.enable_split_screen), null);
        // While the activity is in multi-window mode, developer settings are opened as a new task
        // that clears its task stack.
        if (inSplitMode) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        View adbWifiGuideItem = getView().findViewById(R.id.adb_wifi_guide_item);
        // The wireless guide row counts as done only once DUMP is actually held.
        bindGuideItem(MediaUtil.hasDumpPermission(requireContext()), adbWifiGuideItem, getString(R.string.adb_wifi_set), getString(R.string.adb_wifi_guide));
        Button goToDeveloperOptions = getView().findViewById(R.id.go_to_developer_options);
        goToDeveloperOptions.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        // Below API 30, or after switching to USB, the problem layout and wireless row are hidden,
        // and the USB, web and command rows are shown instead.
        if (Build.VERSION.SDK_INT < 30 || usbPairing) {
            getView().findViewById(R.id.encounter_problem_layout).setVisibility(View.GONE);
            adbWifiGuideItem.setVisibility(View.GONE);
            View adbUsbGuideItem = getView().findViewById(R.id.adb_usb_guide_item);
            bindGuideItem(MediaUtil.hasDumpPermission(requireContext()), adbUsbGuideItem, getString(R.string.adb_usb_set), null);
            adbUsbGuideItem.setVisibility(View.VISIBLE);
            View adbWebGuideItem = getView().findViewById(R.id.adb_web_guide_item);
            bindGuideItem(MediaUtil.hasDumpPermission(requireContext()), adbWebGuideItem, getString(R.string.adb_web_title), getString(R.string.adb_web_guide));
            adbWebGuideItem.setVisibility(View.VISIBLE);
            // Tapping the web row copies the web adb address to the clipboard and confirms this
            // with a toast.
            adbWebGuideItem.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View v) {
                    ClipboardManager clipboardManager = (ClipboardManager) requireContext().getSystemService(android.content.Context.CLIPBOARD_SERVICE);
                    clipboardManager.setPrimaryClip(ClipData.newPlainText("label","app.webadb.com"));
                    ViewUtil.showShortToast(requireContext(), getString(R.string.copied_to_clipboard, getString(R.string.url)));
                }
            });
            dumpGuideItem = getView().findViewById(R.id.adb_dump_guide_item);
            // The title is formatted with the permission name and the description carries the
            // exact pm grant command, the same text a tap copies.
            bindGuideItem(MediaUtil.hasDumpPermission(requireContext()), dumpGuideItem, getString(R.string.adb_permission_title, "DUMP"), getString(R.string.adb_permission_guide, "pm grant com.evrarel.musicplayer android.permission.DUMP"));
            dumpGuideItem.setVisibility(View.VISIBLE);
            dumpGuideItem.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View v) {
                    ClipboardManager clipboardManager = (ClipboardManager) requireContext().getSystemService(android.content.Context.CLIPBOARD_SERVICE);
                    clipboardManager.setPrimaryClip(ClipData.newPlainText("label", "pm grant com.evrarel.musicplayer android.permission.DUMP"));
                    ViewUtil.showShortToast(requireContext(), getString(R.string.copied_to_clipboard, getString(R.string.command)));
                }
            });
            // The PACKAGE_USAGE_STATS row is added only on API 28, and it is ticked from a direct
            // permission check rather than from DUMP.
            if (Build.VERSION.SDK_INT == 28) {
                usageGuideItem = getView().findViewById(R.id.adb_usage_guide_item);
                boolean grantedUsageAccess = androidx.core.content.ContextCompat.checkSelfPermission(requireContext(),
                        "android.permission.PACKAGE_USAGE_STATS") == PackageManager.PERMISSION_GRANTED;
                bindGuideItem(grantedUsageAccess, usageGuideItem, getString(R.string.adb_permission_title, "PACKAGE_USAGE_STATS"), getString(R.string.adb_permission_guide, "pm grant com.evrarel.musicplayer android.permission.PACKAGE_USAGE_STATS"));
                usageGuideItem.setVisibility(View.VISIBLE);
                usageGuideItem.setOnClickListener(new ClickListener() {
                    @Override
                    public void onClicked(View v) {
                        ClipboardManager clipboardManager = (ClipboardManager) requireContext().getSystemService(android.content.Context.CLIPBOARD_SERVICE);
                        clipboardManager.setPrimaryClip(ClipData.newPlainText("label", "pm grant com.evrarel.musicplayer android.permission.PACKAGE_USAGE_STATS"));
                        ViewUtil.showShortToast(requireContext(), getString(R.string.copied_to_clipboard, getString(R.string.command)));
                    }
                });
            }
        }
    }

    /**
     * Fills a guide row: the title and description get the text, isChecked disables both lines and
     * shows the check mark, and a null or empty description hides the second line.
     */
    public final void bindGuideItem(boolean isChecked, View itemView, String title, String description) {
        AppCompatTextView titleTextView = itemView.findViewById(R.id.text_line_1);
        titleTextView.setText(title);
        titleTextView.setEnabled(!isChecked);
        AppCompatTextView descriptionTextView = itemView.findViewById(R.id.text_line_2);
        if (description == null || description.length() == 0) {
            descriptionTextView.setVisibility(View.GONE);
        } else {
            descriptionTextView.setText(description);
        }
        descriptionTextView.setEnabled(!isChecked);
        itemView.findViewById(R.id.check_image).setVisibility(isChecked? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        MediaUtil.applyStatusBarHeight(requireView());
        MediaUtil.setupNavigation(requireView(), this, R.id.nav_host_fragment, true);
        View adbWifiPairItem = view.findViewById(R.id.adb_wifi_pair_item);
        AppCompatTextView btn = adbWifiPairItem.findViewById(R.id.text_line_1);
        EditText editText = adbWifiPairItem.findViewById(R.id.edit_code);
        // For example, a port of 37000 shows and enables the field, while 0 or 70000 hides it.
        pairingPort.observe(getViewLifecycleOwner(), it -> {
            boolean isPortValid = it > 0 && it < 65536;
            btn.setText(R.string.enter_pairing_code);
            editText.setVisibility(isPortValid? View.VISIBLE : View.GONE);
            editText.setEnabled(true);
            editText.setOnEditorActionListener(new DumpEditorActionListener(new PairingHandler(editText, this), it));
        });
        if (Build.VERSION.SDK_INT >= 30) {
            pairingResult.observe(getViewLifecycleOwner(), it -> {
                // On failure the field is re-enabled so another code can be entered; on success a
                // fresh discovery looks for the adb TLS connect service.
                boolean success = it == null;
                Log.d("adb", new StringBuilder("pairResult ").append(success? "null" : it.toString()).toString());
                if (success) {
                    if (adbDiscovery != null) adbDiscovery.stop();
                    adbDiscovery = new AdbMdnsDiscovery(requireContext(), "_adb-tls-connect._tcp", connectPort);
                    adbDiscovery.start();
                } else {
                    editText.setEnabled(true);
                }
            });
        }
        // Each discovered connect port triggers one grant attempt, which reports its outcome
        // through shellResult.
        connectPort.observe(getViewLifecycleOwner(), it -> AdbPairHelperKt.grantDumpPermission(requireContext(), it, shellResult));
        shellResult.observe(getViewLifecycleOwner(), it -> {
            Log.d("adb", new StringBuilder("shellResult ").append(it == null? "null" : it.toString()).toString());
            // Once the permission is really held, the pairing row is marked complete and its code
            // field is hidden.
            if (MediaUtil.hasDumpPermission(requireContext())) {
                editText.setVisibility(View.GONE);
                bindGuideItem(true, adbWifiPairItem, getString(R.string.complete), null);
            }
        });
        // The first run comes right after this view setup, and each run reposts itself 2000 ms
        // later until onDestroy removes it.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A row is ticked only if it was bound, because these fields stay null on the
                // wireless path.
                if (androidx.core.content.ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.DUMP) == PackageManager.PERMISSION_GRANTED && dumpGuideItem != null) {
                    updateItemState(DumpPermissionFragment.this, true, dumpGuideItem);
                }
                if (androidx.core.content.ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.PACKAGE_USAGE_STATS) == PackageManager.PERMISSION_GRANTED && usageGuideItem != null) {
                    updateItemState(DumpPermissionFragment.this, true, usageGuideItem);
                }
                leaveIfGranted();
                mainHandler.postDelayed(this, 2000);
            }
        });
        ViewUtil.applyBottomInset(view, new ViewUtil.InsetsListener() {
            @Override
            public void applyInset(@NonNull View v, int bottomInset) {
                View viewById = view.findViewById(R.id.navigation_bar_pad);
                // A zero inset hides the padding view; otherwise the padding takes the inset as
                // its height.
                if (bottomInset == 0) {
                    viewById.setVisibility(View.GONE);
                } else {
                    viewById.getLayoutParams().height = bottomInset;
                }
            }
        });
        Button switchToUsbPairing = view.findViewById(R.id.switch_to_usb_pairing);
        switchToUsbPairing.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                // Stopping the service, setting the flag and calling onResume directly rebinds
                // every row through the USB branch without a real lifecycle change.
                Intent intent = new Intent(getContext(),DumpPermissionService.class);
                requireActivity().stopService(intent);
                usbPairing = true;
                onResume();
            }
        });
    }

    /** What the pairing-code field's listener works on: the field and this screen. */
    public static class PairingHandler {
        public final EditText editText;
        public final DumpPermissionFragment fragment;

        public PairingHandler(EditText editText, DumpPermissionFragment fragment) {
            this.editText = editText;
            this.fragment = fragment;
        }
    }
}
