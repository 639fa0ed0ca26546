/*
 * Wraps another AudioSink so that encoded audio is accepted only when passthrough is enabled and
 * the platform does not report that it cannot play the format directly. getFormatSupport applies
 * this filter, and getFormatOffloadSupport and supportsFormat build on its answer. Raw PCM always
 * goes straight to the wrapped sink. isDirectPlaybackSupported does the platform query and returns
 * a three-way result, where null means unknown and leaves the wrapped sink's verdict in place.
 */
package app.player;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.util.Pair;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.Format;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.util.Util;
import androidx.media3.exoplayer.audio.AudioCapabilities;
import androidx.media3.exoplayer.audio.AudioOffloadSupport;
import androidx.media3.exoplayer.audio.AudioSink;
import androidx.media3.exoplayer.audio.ForwardingAudioSink;

import app.epg3.ThrowHelper;

public final class PassthroughAudioSink extends ForwardingAudioSink {
    public final boolean passthroughEnabled;
    public final ThrowHelper cache;

    public PassthroughAudioSink(
            AudioSink sink, boolean passthroughEnabled) {
        super(sink);
        ThrowHelper cache =
                new ThrowHelper(16);
        this.passthroughEnabled = passthroughEnabled;
        this.cache = cache;
    }

    // Returns null when direct playback support cannot be determined.
    public static Boolean isDirectPlaybackSupported(
            Format format,
            AudioAttributes audioAttributes,
            AudioCapabilities audioCapabilities,
            ThrowHelper cache) {
        // Below API 29 there is no direct-playback query, so the answer is unknown.
        if (Build.VERSION.SDK_INT < 29) {
            return null;
        }

        String mimeType = format.sampleMimeType;
        if (mimeType == null || MimeTypes.AUDIO_RAW.equals(mimeType)) {
            return false;
        }

        int sampleRate = format.sampleRate;
        // Format.NO_VALUE means unknown and yields null; zero or negative values yield false.
        if (sampleRate == Format.NO_VALUE
                || format.channelCount == Format.NO_VALUE) {
            return null;
        }
        if (sampleRate <= 0 || format.channelCount <= 0) {
            return false;
        }

        try {
            int encoding;
            int channelMask;
            // With capabilities, the encoding and channel mask come from their passthrough
            // mapping, and no mapping means false. Without them, both are derived from the MIME
            // type, codecs and channel count.
            if (audioCapabilities != null) {
                Pair encodingAndChannelConfig =
                        audioCapabilities.getEncodingAndChannelConfigForPassthrough(
                                format, audioAttributes);
                if (encodingAndChannelConfig == null) {
                    return false;
                }
                encoding = (int) encodingAndChannelConfig.first;
                channelMask = (int) encodingAndChannelConfig.second;
            } else {
                encoding = MimeTypes.getEncoding(mimeType, format.codecs);
                channelMask = Util.getAudioTrackChannelConfig(format.channelCount);
            }
            if (encoding == AudioFormat.ENCODING_INVALID
                    || channelMask == AudioFormat.CHANNEL_INVALID) {
                return false;
            }
            int minimumApiLevel =
                    Util.getApiLevelThatAudioFormatIntroducedAudioEncoding(encoding);
            // Encodings that the running API level does not know are rejected before the
            // AudioFormat is built.
            if (Build.VERSION.SDK_INT < minimumApiLevel) {
                return false;
            }
            AudioFormat audioFormat =
                    new AudioFormat.Builder()
                            .setEncoding(encoding)
                            .setChannelMask(channelMask)
                            .setSampleRate(format.sampleRate)
                            .build();
            // A null cache throws here, and the catch below turns that into false.
            cache.getClass();
            // From API 33 the bitstream flag of getDirectPlaybackSupport decides; API 29 to 32 use
            // AudioTrack.isDirectPlaybackSupported.
            if (Build.VERSION.SDK_INT >= 33) {
                return (AudioManager.getDirectPlaybackSupport(
                        audioFormat,
                        audioAttributes
                                .getPlatformAudioAttributes())
                        & AudioManager.DIRECT_PLAYBACK_BITSTREAM_SUPPORTED)
                        != 0;
            }
            return AudioTrack.isDirectPlaybackSupported(
                    audioFormat, audioAttributes.getPlatformAudioAttributes());
        } catch (RuntimeException e) {
            return false;
        }
    }

    @Override
    public final AudioOffloadSupport getFormatOffloadSupport(Format format) {
        // Offload is only considered for raw PCM or for formats this sink accepts, so a rejected
        // encoded format is never offloaded.
        if (MimeTypes.AUDIO_RAW.equals(format.sampleMimeType)
                || this.getFormatSupport(format) != 0) {
            return super.getFormatOffloadSupport(format);
        }
        return AudioOffloadSupport.DEFAULT_UNSUPPORTED;
    }

    @Override
    public final int getFormatSupport(Format format) {
        // Raw PCM bypasses the passthrough filter entirely. With passthrough disabled, every other
        // format reports 0.
        if (MimeTypes.AUDIO_RAW.equals(format.sampleMimeType)) {
            return super.getFormatSupport(format);
        }
        // With passthrough enabled, reject formats the platform reports it cannot play directly.
        if (this.passthroughEnabled) {
            int formatSupport =
                    super.getFormatSupport(format);
            if (formatSupport != 0) {
                AudioAttributes audioAttributes;
                AudioAttributes audioAttributes2 =
                        super.getAudioAttributes();
                // The wrapped sink may not have attributes yet, so the default attributes are used
                // for the query.
                if (audioAttributes2 == null) {
                    audioAttributes = AudioAttributes.DEFAULT;
                } else {
                    audioAttributes = audioAttributes2;
                }
                AudioCapabilities audioCapabilities =
                        super.getAudioCapabilities();
                Boolean isSupported =
                        isDirectPlaybackSupported(format, audioAttributes, audioCapabilities, cache);
                // Only an explicit false lowers support to 0; null keeps the wrapped sink's level.
                if (Boolean.FALSE.equals(isSupported)) {
                    return 0;
                }
                return formatSupport;
            } else
                return formatSupport;
        } else
            return 0;
    }

    /**
     * {@inheritDoc}
     *
     * @param format The input {@link Format}.
     * @return Whether the audio sink supports the format, following the behavior of {@link
     * #getFormatSupport(Format)}.
     */
    @Override
    public final boolean supportsFormat(Format format) {
        return this.getFormatSupport(format) != 0;
    }
}
