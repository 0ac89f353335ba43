/*
 * Sizes a dialog's window to the full screen width and to either the full height or the content's
 * height. The size is applied each time the dialog starts.
 */
package com.evrarel.musicplayer.fragment.dialog;

import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

/**
 * Dialog whose window fills the screen width; its height either fills the screen too or wraps the content.
 */
public class FillWidthDialogFragment extends DialogFragment {
    /**
     * Defaults to true, so the no-argument and layout-only constructors give a full-screen window.
     */
    public boolean fillHeight = true;

    public FillWidthDialogFragment() {
        super();
    }

    public FillWidthDialogFragment(boolean fillHeight) {
        super();
        this.fillHeight = fillHeight;
    }

    public FillWidthDialogFragment(int contentLayoutId) {
        super(contentLayoutId);
    }

    public FillWidthDialogFragment(int contentLayoutId, boolean fillHeight) {
        super(contentLayoutId);
        this.fillHeight = fillHeight;
    }


    @Override
    public void onStart() {
        super.onStart();
        // Runs after super.onStart() so the dialog and its window exist. requireDialog() throws if
        // this fragment has no dialog.
        requireDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, fillHeight ? WindowManager.LayoutParams.MATCH_PARENT : WindowManager.LayoutParams.WRAP_CONTENT);
    }

}
