/*
 * Whenever the observed value changes, re-reads the saved custom impulse path, turns it into a
 * display name through MediaUtil.getDisplayName and shows that as the summary of
 * customImpulsePathPreference; the changed value itself is ignored.
 */
package app.ui;

import android.net.Uri;

import app.spline.AppUtils;

import com.evrarel.musicplayer.fragment.SettingsFragment;
import com.evrarel.musicplayer.util.MediaUtil;

public class CustomImpulsePathObserver implements androidx.lifecycle.Observer {
    public final SettingsFragment fragment;

    public CustomImpulsePathObserver(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Object value) {
        String uri = AppUtils.getString2(fragment.getContext(), "custom_impulse_path");
        String name = MediaUtil.getDisplayName(fragment.getContext(), Uri.parse(uri));
        fragment.customImpulsePathPreference.setSummary(name);
    }
}
