package popup;

import android.view.View;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.evrarel.musicplayer.fragment.dialog.PopUpBaseDialogFragment;

import listener.ClickListener;

/**
 * A section header of the pop-up menu: each tap shows or hides the section's entries.
 */
public class ExpandClickListener extends ClickListener {
    public final PopUpBaseDialogFragment fragment;
    public final LinearLayoutCompat children;

    public ExpandClickListener(PopUpBaseDialogFragment fragment, LinearLayoutCompat children) {
        this.fragment = fragment;
        this.children = children;
    }

    @Override
    public void onClicked(View v) {
        children.setVisibility(children.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }
}
