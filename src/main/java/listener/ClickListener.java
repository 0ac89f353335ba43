package listener;

import android.view.View;

/**
 * The app's click-listener base: a click is handed on to onClicked.
 */
public abstract class ClickListener implements View.OnClickListener {

    @Override
    public final void onClick(View v) {
        onClicked(v);
    }

    public abstract void onClicked(View v);
}
