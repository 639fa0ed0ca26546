/*
 * Builds the chain of audio processors given to the audio sink, and turns off offloaded playback
 * on a sink builder. createAudioProcessors always puts the offset processor last. When asked, it
 * places a channel mixer in front of it, so the offset processor sees mono or stereo.
 * applyOffloadMode finds the builder's setter by reflection. It tries the int-mode setter first
 * and the boolean setter only when the first is absent, so one call works with either builder API.
 */
package app.player;

import androidx.media3.common.audio.AudioProcessor;
import androidx.media3.common.audio.ChannelMixingAudioProcessor;
import androidx.media3.common.audio.ChannelMixingMatrix;
import androidx.media3.exoplayer.audio.AudioSink;
import androidx.media3.exoplayer.audio.DefaultAudioSink;

public abstract class AudioSinkUtil {

    /**
     * With fixChannelCount false the array holds only audioOffset. With it true, inputs of one to
     * eight channels are mixed to mono or stereo before the offset is applied.
     */
    public static AudioProcessor[] createAudioProcessors(AudioOffsetProcessor audioOffset, boolean fixChannelCount) {

        if (fixChannelCount) {
            ChannelMixingAudioProcessor channelMixingAudioProcessor = new ChannelMixingAudioProcessor();

            // One and two channels get constant-gain matrices with equal input and output counts,
            // so they pass through unmixed. Three to six channels use the library's constant-power
            // downmix to two outputs.
            channelMixingAudioProcessor.putChannelMixingMatrix(ChannelMixingMatrix.createForConstantGain(1, 1));
            channelMixingAudioProcessor.putChannelMixingMatrix(ChannelMixingMatrix.createForConstantGain(2, 2));
            channelMixingAudioProcessor.putChannelMixingMatrix(ChannelMixingMatrix.createForConstantPower(3, 2));
            channelMixingAudioProcessor.putChannelMixingMatrix(ChannelMixingMatrix.createForConstantPower(4, 2));
            channelMixingAudioProcessor.putChannelMixingMatrix(ChannelMixingMatrix.createForConstantPower(5, 2));
            channelMixingAudioProcessor.putChannelMixingMatrix(ChannelMixingMatrix.createForConstantPower(6, 2));
            // One row per input channel: gain to the left output, gain to the right output.
            float[] mixing7_8_to_2 = new float[] {
                    1, 0,
                    0, 1,
                    0.707f, 0.707f,
                    0.5f, 0.5f,
                    0.5f, 0,
                    0, 0.5f,
                    0.5f, 0,
                    0, 0.5f
            };
            // Eight inputs times two outputs gives the sixteen gains listed above, in row order.
            channelMixingAudioProcessor.putChannelMixingMatrix(new ChannelMixingMatrix(8, 2, mixing7_8_to_2));
            // Seven channels are 5.1 and a back centre, which goes to both outputs.
            channelMixingAudioProcessor.putChannelMixingMatrix(new ChannelMixingMatrix(7, 2, new float[] {
                    1, 0, 0, 1, 0.707f, 0.707f, 0.5f, 0.5f, 0.5f, 0, 0, 0.5f, 0.5f, 0.5f}));

            return new AudioProcessor[] {
                    channelMixingAudioProcessor, audioOffset
            };
        }

        return new AudioProcessor[] {audioOffset};
    }

    /** @noinspection DataFlowIssue*/
    public static void applyOffloadMode(DefaultAudioSink.Builder builder) {
        // A null builder is left alone and nothing is thrown.
        if (builder == null)
            return;

        try {
            // Only NoSuchMethodException leads to the boolean fallback. Any other failure here or
            // in the fallback is swallowed, and the builder keeps whatever offload setting it had.
            DefaultAudioSink.Builder.class.getMethod("setOffloadMode", int.class).invoke(builder, AudioSink.OFFLOAD_MODE_DISABLED);
        }
        catch (NoSuchMethodException e) {
            try {
                DefaultAudioSink.Builder.class.getMethod("setOffloadedPlayback", boolean.class).invoke(builder, Boolean.FALSE);
            }
            catch (Exception ignored) {}
        }
        catch (Exception ignored) {}
    }

}
