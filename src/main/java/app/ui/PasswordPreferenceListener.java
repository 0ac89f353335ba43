/*
 * Guards a switch preference behind a password: a click while the switch is checked opens an input
 * dialog, and the switch stays on only if the SHA-512 digest of the entered text, written as
 * lowercase hex, equals a fixed digest. A wrong entry or a cancel turns it off; a click while it
 * is unchecked does nothing beyond returning true.
 */
package app.ui;

import androidx.preference.Preference;
import androidx.preference.SwitchPreferenceCompat;

import com.evrarel.musicplayer.fragment.SettingsFragment;
import com.evrarel.musicplayer.util.ViewUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PasswordPreferenceListener implements Preference.OnPreferenceClickListener {
	public final SettingsFragment fragment;
	public final SwitchPreferenceCompat switchPreference;
	
	public PasswordPreferenceListener(SettingsFragment f, SwitchPreferenceCompat s) {
		fragment = f;
		switchPreference = s;
	}
	
	
	@Override
	public boolean onPreferenceClick(Preference p) {
		if(!switchPreference.isChecked()) return true;
		
		new ViewUtil.InputDialogFragment(fragment.getContext(), fragment.getString(android.R.string.untitled), "", new ViewUtil.InputDialogFragment.InputCallback() {
			@Override
			public void onInput(String password) {
				String hash = "";
				try {
					final MessageDigest messageDigest = MessageDigest.getInstance("SHA-512");
					// getBytes encodes with the platform default charset.
					messageDigest.update(password.getBytes());
					final byte[] resultByte = messageDigest.digest();
					final StringBuilder sb = new StringBuilder();
					for (int i = 0; i < resultByte.length; i++) {
						// Adding 0x100 forces three hex digits, so substring(1) keeps two,
						// including any leading zero: byte 0x0A gives 266, then "10a", then "0a".
						sb.append(Integer.toString((resultByte[i] & 0xff) + 0x100, 16).substring(1));
					}
					hash = sb.toString();
					
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				}
				if ("20f801be512b1b1207da4488a0460578ae4a98178e9e2d81c14853b88c11dcf65c6d8214c0e25528d20af99ecdfa74173a10d52750180663e9f6ec177edc22cb".equals(hash)) {
					switchPreference.setChecked(true);
					
				} else
					switchPreference.setChecked(false);
			}
			
			@Override
			public void onCancel() {
				switchPreference.setChecked(false);
			}
		}).show(fragment.getChildFragmentManager(), "typePassword");
		
		return true;
		
	}
	
}
