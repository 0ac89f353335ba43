package com.evrarel.musicplayer;

import android.content.Context;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.audio.AudioCapabilities;
import com.google.android.exoplayer2.audio.AudioProcessor;
import com.google.android.exoplayer2.audio.AudioSink;
import com.google.android.exoplayer2.audio.ConvolverProcessor;
import com.google.android.exoplayer2.audio.DefaultAudioSink;
import com.google.android.exoplayer2.audio.MyFfmpegResamplingAudioProcessor;
import com.google.android.exoplayer2.audio.MyPeqAudioProcessor;
import com.google.android.exoplayer2.audio.PcmFloatProcessor;

/**
 * The player's renderers factory. Its audio sink runs the app's processors and only those: float
 * conversion, resampling to a kernel rate, the headphone convolver, the resonance convolver and
 * the parametric EQ. The processors cast the context to the playback service, so the service must
 * be passed here.
 */
public class PlayerRenderersFactory extends DefaultRenderersFactory {

    public PlayerRenderersFactory(Context context) {
        super(context);
    }

    @Override
    protected AudioSink buildAudioSink(Context context, boolean enableFloatOutput,
                                       boolean enableAudioTrackPlaybackParams, boolean enableOffload) {
        return new DefaultAudioSink(AudioCapabilities.getCapabilities(context), new ProcessorChain(context),
                enableFloatOutput, enableAudioTrackPlaybackParams, DefaultAudioSink.OFFLOAD_MODE_DISABLED);
    }

    /**
     * The stock chain appends silence skipping and speed change, which take 16-bit input only;
     * this one keeps speed and pitch at their defaults.
     */
    public static final class ProcessorChain implements DefaultAudioSink.AudioProcessorChain {
        public final AudioProcessor[] processors;

        public ProcessorChain(Context service) {
            processors = new AudioProcessor[] {
                    new PcmFloatProcessor(),
                    new MyFfmpegResamplingAudioProcessor(service),
                    new ConvolverProcessor(service),
                    new ConvolverProcessor(service, true),
                    new MyPeqAudioProcessor(service)
            };
        }

        @Override
        public AudioProcessor[] getAudioProcessors() {
            return processors;
        }

        @Override
        public PlaybackParameters applyPlaybackParameters(PlaybackParameters playbackParameters) {
            return PlaybackParameters.DEFAULT;
        }

        @Override
        public boolean applySkipSilenceEnabled(boolean skipSilenceEnabled) {
            return false;
        }

        @Override
        public long getMediaDuration(long playoutDuration) {
            return playoutDuration;
        }

        @Override
        public long getSkippedOutputFrameCount() {
            return 0;
        }
    }
}
