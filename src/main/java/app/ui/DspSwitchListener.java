/*
 * Forwards a switch preference's new checked state to DspFragment.setEqSwitch, then returns true
 * so the preference keeps the new value.
 */
package app.ui;

import androidx.preference.Preference;

import com.evrarel.musicplayer.fragment.DspFragment;

public class DspSwitchListener implements Preference.OnPreferenceChangeListener {
  public final DspFragment fragment;
  public DspSwitchListener(DspFragment fragment) {
    this.fragment = fragment;
  }
  @Override
  public boolean onPreferenceChange(Preference preference, Object newValue) {
    boolean checked = (boolean) newValue;
    DspFragment.setEqSwitch(fragment, checked);
    return true;
  }
}
