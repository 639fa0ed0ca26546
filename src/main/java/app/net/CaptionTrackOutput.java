/*
 * While a synthetic channel is still unconfirmed, sample bytes written through any sampleData
 * variant are also copied into a pending buffer of up to 4096 bytes. When sampleMetadata closes a
 * sample, its bytes are located near the buffer's tail and passed to a Cea608Decoder. The first
 * cue with non-blank text records the channel id as TRUE in Cea608Formats.captionDetected and
 * frees the decoder and buffer. All data and metadata still reach the wrapped output unchanged.
 * Access to captionDetected is guarded by the Cea608Formats class lock, which its synchronized
 * static methods also use.
 */
package app.net;

import androidx.annotation.Nullable;
import androidx.media3.common.C;
import androidx.media3.common.DataReader;
import androidx.media3.common.Format;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.util.Log;
import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.extractor.ForwardingTrackOutput;
import androidx.media3.extractor.TrackOutput;
import androidx.media3.extractor.text.SubtitleDecoderException;
import androidx.media3.extractor.text.SubtitleInputBuffer;
import androidx.media3.extractor.text.SubtitleOutputBuffer;
import androidx.media3.extractor.text.cea.Cea608Decoder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Objects;

/**
 * Inspects synthetic CEA-608 caption tracks only until non-empty caption text has been detected
 * in a stream, and marks the channel as accepted once it has.
 */
@UnstableApi
public final class CaptionTrackOutput extends ForwardingTrackOutput {
    /**
     * Set only for synthetic CEA-608 formats; null means this track is not probed and nothing is
     * buffered.
     */
    public Format captionFormat;
    public Cea608Decoder decoder;
    /**
     * Allocated on the first append and dropped by reset; holds the bytes of the current sample
     * plus any bytes written after it.
     */
    public byte[] buffer;
    public int bufferLength;
    /**
     * Set when an append would not fit or has an invalid range; the sample in progress is then not
     * decoded, and the flag is cleared at the next sampleMetadata.
     */
    public boolean overflowed;
    /**
     * True once this channel is accepted, whether detected here or already recorded; buffering and
     * decoding stop while it is set.
     */
    public boolean captionFound;
    /**
     * Limits the decode warning to one log per track output.
     */
    public boolean warningLogged;
    /**
     * Timestamp of the last decoded sample, used to notice time going backwards.
     */
    public long lastSampleTimeUs = C.TIME_UNSET;

    @Override
    public void format(Format format) {
        synchronized (Cea608Formats.class) {
            // The id bytes are read back only from single-entry initialization data of at most 64
            // bytes; longer data is not taken as a channel id.
            if (MimeTypes.APPLICATION_CEA608.equals(format.sampleMimeType)
                    && format.initializationData.size() == 1) {
                byte[] initializationData = format.initializationData.get(0);
                if (initializationData.length <= 64) {
                    String channelId = new String(initializationData, StandardCharsets.UTF_8);
                    // The channel formats carry their synthetic id as initialization data.
                    if (Cea608Formats.captionDetected.containsKey(channelId)) {
                        // A format from a known channel keeps its id if that id is already
                        // synthetic and otherwise takes the channel id, such as waveo:cea608:3:2;
                        // in both cases the id bytes are removed from the initialization data
                        // before the format goes downstream.
                        format = format.buildUpon()
                                .setId(Cea608Formats.isSyntheticCea608(format) ? format.id : channelId)
                                .setInitializationData(Collections.EMPTY_LIST)
                                .build();
                    }
                }
            }
        }
        var captionFormat = Cea608Formats.isSyntheticCea608(format) ? format : null;
        // A repeated format for the same synthetic channel keeps the decoder and the buffered
        // bytes; any other format, including a switch to a different channel id, starts fresh.
        if (!Cea608Formats.isSyntheticCea608(format)
            || (this.captionFormat == null || !Objects.equals(this.captionFormat.id, format.id))) {
            reset();
        }
        this.captionFormat = captionFormat;
        // A channel already accepted, for example one detected earlier under the same id, skips
        // probing from the start.
        captionFound = captionFormat != null && Cea608Formats.isAccepted(captionFormat);
        super.format(format);
    }

    @Override
    public void sampleMetadata(
            long timeUs,
            @C.BufferFlags int flags,
            int size,
            int offset,
            @Nullable CryptoData cryptoData) {
        // Under the track output rule, offset counts the bytes written after this sample ended, so
        // the sample spans the buffer from bufferLength - offset - size up to bufferLength -
        // offset. Example: bufferLength 10, size 6 and offset 2 give sampleEndLength 8 and
        // sampleLength 2, so bytes 2 to 7 are decoded.
        if (captionFormat != null && !captionFound) {
            int sampleEndLength = bufferLength - offset;
            int sampleLength = sampleEndLength - size;
            try {
                // Decoding is skipped when bytes were lost to overflow, when the sample began
                // before the buffered bytes (a negative start), when its time is unknown or when
                // it is encrypted.
                if (!overflowed
                        && buffer != null
                        && sampleLength >= 0
                        && sampleEndLength <= bufferLength
                        && size > 0
                        && timeUs != C.TIME_UNSET
                        && cryptoData == null
                        && (flags & C.BUFFER_FLAG_ENCRYPTED) == 0) {
                    //noinspection ExtractMethodRecommender
                    decodeSamples(timeUs, buffer, sampleLength, size);
                }
            } catch (SubtitleDecoderException | RuntimeException e) {
                // A failing sample drops the decoder and buffer so probing restarts with later
                // samples; the sample's data has already been forwarded and its metadata still is.
                reset();
                if (!warningLogged) {
                    warningLogged = true;
                    Log.w("LiveCaptionProbe", "Unable to inspect a caption sample", e);
                }
            }
            // The offset bytes after the sample belong to the next sample and move to the front:
            // in the example above, bytes 8 and 9 become bytes 0 and 1 and bufferLength becomes 2.
            // If the buffer was dropped or bytes were lost, everything is discarded instead.
            if (!overflowed && buffer != null && offset >= 0 && offset <= bufferLength) {
                System.arraycopy(buffer, bufferLength - offset, buffer, 0, offset);
                bufferLength = offset;
            } else {
                bufferLength = 0;
            }
            overflowed = false;
        }
        super.sampleMetadata(timeUs, flags, size, offset, cryptoData);
    }

    @Override
    public void sampleData(ParsableByteArray data, int length) {
        // The bytes are copied before forwarding, because the wrapped output consumes them and
        // advances the array's position.
        appendToBuffer(data.getData(), data.getPosition(), length);
        super.sampleData(data, length);
    }

    @Override
    public int sampleData(DataReader input, int length, boolean allowEndOfInput)
            throws IOException {
        // The tapping reader copies bytes as the wrapped output reads them from input.
        return super.sampleData(
                new CaptionTappingDataReader(this, input), length, allowEndOfInput);
    }

    @Override
    public void sampleData(ParsableByteArray data, int length, int sampleDataPart) {
        // Only main sample data is buffered; other parts are not caption bytes for the decoder.
        if (sampleDataPart == SAMPLE_DATA_PART_MAIN) {
            appendToBuffer(data.getData(), data.getPosition(), length);
        }
        super.sampleData(data, length, sampleDataPart);
    }

    @Override
    public int sampleData(
            DataReader input, int length, boolean allowEndOfInput, int sampleDataPart)
            throws IOException {
        return super.sampleData(
                sampleDataPart == SAMPLE_DATA_PART_MAIN
                        ? new CaptionTappingDataReader(this, input)
                        : input,
                length,
                allowEndOfInput,
                sampleDataPart);
    }

    public void appendToBuffer(byte[] data, int offset, int length) {
        // Nothing is collected for tracks that are not probed or already accepted, after an
        // overflow, or for empty writes.
        if (captionFormat == null || captionFound || overflowed || length <= 0) {
            return;
        }
        // The buffer holds at most 4096 bytes of pending sample data.
        if (offset < 0
                || offset > data.length
                || length > data.length - offset
                || length > 4096 - bufferLength) {
            overflowed = true;
            return;
        } else if (buffer == null) {
            buffer = new byte[4096];
        }
        System.arraycopy(data, offset, buffer, bufferLength, length);
        bufferLength += length;
    }

    public void decodeSamples(long timeUs, byte[] data, int offset, int length)
            throws SubtitleDecoderException {
        if (captionFormat == null) {
            return;
        }
        // A timestamp earlier than the last decoded one flushes the decoder's pending state before
        // this sample is decoded.
        if (decoder != null && lastSampleTimeUs != C.TIME_UNSET && timeUs < lastSampleTimeUs) {
            decoder.flush();
        }
        lastSampleTimeUs = timeUs;
        if (decoder == null) {
            // Created lazily with the format's accessibility channel, 1 to 4 for the synthetic
            // formats, so it decodes only that caption channel.
            decoder = new Cea608Decoder(
                    captionFormat.sampleMimeType, captionFormat.accessibilityChannel,
                    C.TIME_UNSET);
        }
        // Moves the decoder's position to this sample's time so that output up to this time can be
        // dequeued below.
        decoder.setPositionUs(timeUs);
        SubtitleInputBuffer input = decoder.dequeueInputBuffer();
        // Without a free input buffer, this sample is not decoded.
        if (input == null) {
            return;
        }
        input.ensureSpaceForWrite(length);
        input.data.put(data, offset, length);
        input.timeUs = timeUs;
        input.flip();
        decoder.queueInputBuffer(input);

        // Drains every ready output, and each one is released in finally, even when a cue was
        // found.
        while (true) {
            SubtitleOutputBuffer output = decoder.dequeueOutputBuffer();
            if (output == null) {
                return;
            }
            try {
                var cueIterator = output.getCues(timeUs).iterator();
                while (cueIterator.hasNext()) {
                    CharSequence text = cueIterator.next().text;
                    // Cues that hold only whitespace do not count as captions.
                    if (text == null || text.toString().trim().isEmpty()) {
                        continue;
                    }
                    synchronized (Cea608Formats.class) {
                        if (Cea608Formats.isSyntheticCea608(captionFormat)) {
                            // Once an id is TRUE, isAccepted accepts it, so later format calls for
                            // that id set captionFound at once.
                            Cea608Formats.captionDetected.put(captionFormat.id, Boolean.TRUE);
                        }
                    }
                    captionFound = true;
                    break;
                }
            } finally {
                output.release();
            }
            if (captionFound) {
                // Detection is final for this track: the decoder and buffer are freed, and
                // captionFound stays set so nothing is buffered again.
                reset();
                return;
            }
        }
    }

    /**
     * Clears decoding state only; captionFormat, captionFound and warningLogged are kept.
     */
    public void reset() {
        if (decoder != null) {
            decoder.release();
            decoder = null;
        }
        buffer = null;
        bufferLength = 0;
        overflowed = false;
        lastSampleTimeUs = C.TIME_UNSET;
    }

    public CaptionTrackOutput(TrackOutput delegate) {
        super(delegate);
    }
}
