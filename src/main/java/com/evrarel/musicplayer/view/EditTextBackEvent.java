package com.evrarel.musicplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Edit field that tells its listener when the keyboard is closed with Back.
 */
public class EditTextBackEvent extends AppCompatEditText {
    public ImeBackListener imeBackListener;

    public EditTextBackEvent(Context context) {
        super(context);
    }

    public EditTextBackEvent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnEditTextImeBackListener(ImeBackListener listener) {
        this.imeBackListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && imeBackListener != null) {
            imeBackListener.onImeBack(this, String.valueOf(getText()));
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public interface ImeBackListener {
        /** By default the field gives up its focus, which ends the edit. */
        default void onImeBack(EditTextBackEvent editText, String text) {
            editText.clearFocus();
        }
    }
}
