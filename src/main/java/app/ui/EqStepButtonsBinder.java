/*
 * Binds the previous and next buttons of a step-by-step equalizer editor in EqCustomFragment.
 * Clicks move fragment.currentStep through selectStep, one step back or forward, and each bind
 * also refreshes the buttons from the current step: previous is faded out and disabled on step 0,
 * and next reads finish on the last step.
 */
package app.ui;

import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.AppCompatButton;

import com.evrarel.musicplayer.R;
import com.evrarel.musicplayer.fragment.EqCustomFragment;
import com.evrarel.musicplayer.view.CustomLayoutPreference;

import listener.ClickListener;
import androidx.preference.PreferenceViewHolder;

public class EqStepButtonsBinder implements CustomLayoutPreference.PreferenceBinder {
	public final EqCustomFragment fragment;
	public EqStepButtonsBinder(EqCustomFragment eqCustomFragment) {
		this.fragment = eqCustomFragment;
	}
	
	
	@Override
	public void bind(PreferenceViewHolder holder) {
		final Button previousButton = (AppCompatButton) holder.findViewById(R.id.eq_step_previous);
		final Button nextButton = (AppCompatButton) holder.findViewById(R.id.eq_step_next);
		previousButton.setOnClickListener(new ClickListener() {
			@Override
			public void onClicked(View v) {
				fragment.selectStep(fragment.currentStep - 1);
			}
		});
		nextButton.setOnClickListener(new ClickListener() {
			@Override
			public void onClicked(View v) {
				// Checked at click time. On the last step, customCategory is hidden first, and then
				// selectStep receives barPreferences.length, one past the last index.
				final boolean isFinish = fragment.currentStep == fragment.barPreferences.length - 1;
				if(isFinish)
					fragment.customCategory.setVisible(false);
				fragment.selectStep(fragment.currentStep + 1);
			}
		});
		// The AND can only keep or clear the enabled state; this line never re-enables the button.
		previousButton.setEnabled(previousButton.isEnabled() && fragment.currentStep != 0);
		previousButton.animate().alpha(fragment.currentStep == 0 ? 0f : 1f);
		// Computed at bind time; with four bar preferences, step 3 shows finish, and a click on it
		// passes 4 to selectStep.
		final boolean isFinish = fragment.currentStep == fragment.barPreferences.length - 1;
		nextButton.setText(isFinish ? R.string.finish : R.string.next_step);
	}
}
