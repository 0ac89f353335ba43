/*
 * Plays a test tone when its preference is clicked: a float PCM buffer is filled with a sine wave
 * and handed to a one-shot static AudioTrack on the music stream, which releases itself when
 * playback reaches the end of the buffer.
 */
package app.ui;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import androidx.preference.Preference;

import com.evrarel.musicplayer.fragment.SettingsFragment;

public class TestToneListener implements Preference.OnPreferenceClickListener {
	
	public final SettingsFragment fragment;
	
	public TestToneListener(SettingsFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		// plays a 1 kHz sine wave for three seconds
		final int sampleRate = 48000;
		final int testToneDurationMs = 3000;
		// 3000 ms at 48000 Hz gives 144000 samples, so the buffer takes 144000 × 4 = 576000 bytes.
		final int numSamples = (int) (testToneDurationMs / 1000.0 * sampleRate);
		final float[] audioData = new float[numSamples];
		for (int i = 0; i < numSamples; i++) {
			// The period is sampleRate / 1000 = 48 samples, so at 48000 samples a second the wave
			// repeats 1000 times a second.
			final double angle = 2.0 * Math.PI * i / (sampleRate / 1000.0);
			audioData[i] = (float) Math.sin(angle);
		}
		final int channelConfig = AudioFormat.CHANNEL_OUT_MONO;
		final int format = AudioFormat.ENCODING_PCM_FLOAT;
		final int bufferSizeInBytes = numSamples * Float.BYTES;
		// Static mode needs the whole buffer written before play, which the blocking write below
		// does.
		final int mode = AudioTrack.MODE_STATIC;
		final AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig, format, bufferSizeInBytes, mode);
		audioTrack.write(audioData, 0, numSamples, AudioTrack.WRITE_BLOCKING);
		// Released once the last sample has played.
		audioTrack.setNotificationMarkerPosition(numSamples);
		audioTrack.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener() {
			@Override
			public void onMarkerReached(AudioTrack track) {
				track.release();
			}
			
			@Override
			public void onPeriodicNotification(AudioTrack track) {
			}
		});
		audioTrack.play();
		// Returning false reports the click as not handled.
		return false;
	}
	
}
