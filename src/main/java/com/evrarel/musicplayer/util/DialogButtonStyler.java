/*
 * Gives both buttons of an AlertDialog the app accent text color and removes their background once
 * the dialog is shown, because the buttons are only available after it is displayed.
 */
package com.evrarel.musicplayer.util;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.evrarel.musicplayer.R;

public class DialogButtonStyler implements DialogInterface.OnShowListener {

    public final AlertDialog dialog;

    public DialogButtonStyler(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                .setTextColor(this.dialog.getContext().getColor(R.color.color_accent));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setTextColor(this.dialog.getContext().getColor(R.color.color_accent));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setBackgroundResource(0);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setBackgroundResource(0);
    }
}
