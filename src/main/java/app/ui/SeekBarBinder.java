/*
 * Binds one equalizer seek bar row in EqCustomFragment and keeps its captions current. Each bind
 * attaches the fragment's shared change listener, looks up the row's views, fills the middle
 * caption and the description below the bar, and fills them again on a context click. The caption
 * compares the preference value with a default read from the integer resource barIds[idIndex]; the
 * description is entry idIndex of the string array named by arrayProvider.descriptionRes, with
 * lines colored by which side of the default the value sits on.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.evrarel.musicplayer.R;
import com.evrarel.musicplayer.fragment.EqCustomFragment;
import com.evrarel.musicplayer.view.CustomLayoutPreference;
import com.evrarel.musicplayer.view.CustomLayoutSeekBarPreference;

import app.di.EqualizerSettings;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import androidx.preference.PreferenceViewHolder;

@SuppressWarnings("unused")
public class SeekBarBinder implements CustomLayoutPreference.PreferenceBinder {
	
	/**
	 * Integer resource IDs of the default levels; only the entry at idIndex is read.
	 */
	public final int[] barIds;
	/**
	 * Indexes both barIds and the description string array, so both must have an entry at this
	 * position.
	 */
	public final int idIndex;
	
	public final CustomLayoutSeekBarPreference seekBarPreference;
	public final EqCustomFragment fragment;
	public final EqualizerSettings arrayProvider;
	
	public SeekBarBinder(EqCustomFragment fragment, CustomLayoutSeekBarPreference preference, int[] barIds, int idIndex, EqualizerSettings settings) {
		this.fragment = fragment;
		this.seekBarPreference = preference;
		this.barIds = barIds;
		this.idIndex = idIndex;
		this.arrayProvider = settings;
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public void bind(PreferenceViewHolder holder) {
		// Each bind sets the preference's change listener to the fragment's shared dspChangeListener.
		this.seekBarPreference.setOnPreferenceChangeListener(fragment.dspChangeListener);
		
		final AppCompatTextView midText = (AppCompatTextView) holder.findViewById(R.id.seekbar_text_mid);
		final AppCompatTextView startText = (AppCompatTextView) holder.findViewById(R.id.seekbar_text_start);
		final AppCompatTextView endText = (AppCompatTextView) holder.findViewById(R.id.seekbar_text_end);
		final TextView bottomText = (TextView) holder.findViewById(R.id.seekbar_text_bottom);
		final SeekBar bar = (SeekBar) holder.findViewById(R.id.seekbar);
		
		updateSeekBarText(midText, bottomText);
		
		bar.setOnContextClickListener(new View.OnContextClickListener() {
			@Override
			public boolean onContextClick(View v) {
				updateSeekBarText(midText, bottomText);
				// Returns false, so the context click is not reported as consumed.
				return false;
			}
		});
		
		// Replaces any earlier seek listener with one that overrides nothing.
		this.seekBarPreference.seekListener = new CustomLayoutSeekBarPreference.SeekListener() {};
	}
	
	@SuppressWarnings("ConstantConditions")
	public final void updateSeekBarText(AppCompatTextView text, TextView levelText) {
		try {
			int defaultEq = fragment.getResources().getInteger(barIds[idIndex]);
			CustomLayoutSeekBarPreference preference = this.seekBarPreference;
			// For an invisible preference, throw null raises a NullPointerException that the catch
			// hands to Crashlytics, so neither caption changes and the bars are not redrawn.
			if(!preference.isVisible())
				throw null;
			// The level is progress plus the minimum, compared with the default read from the integer
			// resource.
			int currentEq = preference.getValue();
			Log.d("updateSeekBarTextMid", "defaultEq " + defaultEq + " currentEq " + currentEq);
			// Example: with a default of 10, a value of 13 shows the level string with 3.0, while
			// a value of 10 shows the default word.
			if(currentEq == defaultEq)
				text.setText(R.string.default_word);
			else
				text.setText(fragment.getString(R.string.level, (float) (currentEq - defaultEq)));
			applyLevelText(idIndex, levelText, currentEq, defaultEq);
			fragment.updateEqBars();
		} catch (NullPointerException e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}
		
	}
	
	public final void applyLevelText(int i, TextView textView, int currentLevel, int defaultLevel) {
		final int descriptionRes = arrayProvider.descriptionRes;
		final String description = fragment.getResources().getStringArray(descriptionRes)[i];
		final SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
		final String[] lines = description.split("\n");
		for(int j = 0; j < lines.length; j++) {
			final String line = lines[j];
			// Newlines go only between lines, so the result has no trailing newline.
			if(j > 0)
				spannableStringBuilder.append("\n");
			// Above the default, the first two lines are colored only when enabled. Below it,
			// lines from index 2 on are colored, or every line when there are two or fewer.
			boolean shouldModify = (seekBarPreference.isEnabled() && currentLevel > defaultLevel && j < 2) ||
					(currentLevel < defaultLevel && (j >= 2 || lines.length <= 2));
			if(shouldModify) {
				SpannableString coloredLine = new SpannableString(line);
				// Chosen lines that start with △ get the green color and all others the red one;
				// an empty chosen line makes charAt(0) throw StringIndexOutOfBoundsException,
				// which the NullPointerException catch in updateSeekBarText does not stop.
				final int colorRecource = line.charAt(0) == '△' ? R.color.eqBarGreen : R.color.eqBarRed;
				final int color = fragment.getResources().getColor(colorRecource, null);
				coloredLine.setSpan(new ForegroundColorSpan(color), 0, line.length(), 0);
				spannableStringBuilder.append(coloredLine);
			}
			else
				spannableStringBuilder.append(line);
		}
		
		textView.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);
	}
}
