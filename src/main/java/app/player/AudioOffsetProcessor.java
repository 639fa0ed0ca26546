/*
 * Shifts PCM audio in time within the Media3 audio processor chain. configure records the format
 * and calls updateBuffers, which turns the offset into a sample count and sets up one of two
 * modes. A positive offset fills a ring buffer with silence, and queueInput swaps incoming bytes
 * with it, delaying the stream by the buffer's length. A negative offset sets a byte count that
 * queueInput drops from the start, advancing the stream. flush sets either mode up again, reset
 * clears it, and lock guards the state these methods share.
 */
package app.player;

import androidx.media3.common.audio.AudioProcessor;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * An {@link AudioProcessor} implementation that delays or advances
 * the audio stream by a fixed offset, clamped to plus or minus 10000.
 */
public final class AudioOffsetProcessor implements AudioProcessor {
    public final Object lock;

    public int sampleRate;
    public int channelCount;
    public int frameSize;
    public int bytesPerSample;

    public long offsetUs;
    public long offsetSamples;

    public ByteBuffer outputBuffer;
    /**
     * Read by isActive without taking lock, hence volatile.
     */
    public volatile boolean active;
    public boolean inputEnded;

    /**
     * Ring of pending output bytes for a positive offset; bufferPosition is the next slot to emit
     * and refill.
     */
    public byte[] delayBuffer;
    public int bufferLength;
    public int bufferPosition;
    public int bufferLimit;
    public long skipRemaining;

    public AudioOffsetProcessor(long initialOffsetUs) {
        lock = new Object();
        outputBuffer = EMPTY_BUFFER;
        bytesPerSample = 2;
        offsetUs = clampOffset(initialOffsetUs);
    }

    public static long clampOffset(long value) {
        if (value < -10000L) {
            return -10000L;
        }
        if (value > 10000L) {
            return 10000L;
        }
        return value;
    }

    public final void updateBuffers() {
        // offsetUs is scaled by sampleRate / 1000, that is, as milliseconds. Example: 48000 Hz and
        // 100 give 4800 samples. With stereo at 2 bytes per sample the frame is 4 bytes, so the
        // buffer is 19200 bytes.
        offsetSamples = (long) (sampleRate / 1000.0 * offsetUs);
        if (frameSize <= 0) {
            frameSize = channelCount * bytesPerSample;
        }

        long requestedBytes = Math.abs(offsetSamples) * (long) frameSize;
        // Capped at Integer.MAX_VALUE so the array size cannot overflow int.
        bufferLength =
                requestedBytes > Integer.MAX_VALUE
                        ? Integer.MAX_VALUE
                        : (int) requestedBytes;
        bufferPosition = 0;
        bufferLimit = 0;
        skipRemaining = 0L;

        if (offsetSamples > 0 && bufferLength > 0) {
            if (delayBuffer == null || delayBuffer.length != bufferLength) {
                delayBuffer = new byte[bufferLength];
            }
            Arrays.fill(delayBuffer, (byte) 0);
            bufferLimit = delayBuffer.length;
            active = true;
        } else if (offsetSamples < 0 && bufferLength > 0) {
            delayBuffer = null;
            skipRemaining = -offsetSamples * (long) frameSize;
            // Example: -50 at 48000 Hz with 4-byte frames sets 9600 bytes to skip.
            active = skipRemaining > 0;
        } else {
            delayBuffer = null;
            bufferLength = 0;
            active = false;
        }
    }

    public final ByteBuffer obtainBuffer(int size) {
        // Reuses the current output buffer when it is large enough; otherwise allocates a direct
        // buffer in native byte order.
        if (outputBuffer.capacity() >= size) {
            outputBuffer.clear();
            return outputBuffer;
        }
        return ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder());
    }

    @Override
    public AudioFormat configure(AudioFormat inputAudioFormat) {
        synchronized (lock) {
            sampleRate = inputAudioFormat.sampleRate;
            channelCount = inputAudioFormat.channelCount;
            int encoding = inputAudioFormat.encoding;
            int bytes = 0;
            // Maps the encoding to bytes per sample; an unlisted encoding falls back to 2 so
            // frameSize stays positive.
            if (encoding == 3) {
                bytes = 1;
            } else if (encoding == 21) {
                bytes = 3;
            } else if (encoding == 4) {
                bytes = 4;
            } else if (encoding == 22) {
                bytes = 4;
            } else if (encoding == 2) {
                bytes = 2;
            }
            bytesPerSample = bytes;
            if (bytesPerSample <= 0) {
                bytesPerSample = 2;
            }
            frameSize = channelCount * bytesPerSample;
            updateBuffers();
            inputEnded = false;
        }
        return inputAudioFormat;
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public void queueInput(ByteBuffer input) {
        int inputSize = input.remaining();
        if (inputSize == 0) {
            return;
        }

        synchronized (lock) {
            // No shift is set up, so the input is copied through unchanged.
            if (offsetSamples == 0 || bufferLength == 0) {
                outputBuffer = obtainBuffer(inputSize);
                outputBuffer.put(input);
                outputBuffer.flip();
                return;
            }

            if (offsetSamples > 0 && delayBuffer != null && delayBuffer.length > 0) {
                if (bufferLimit != delayBuffer.length) {
                    bufferLimit = delayBuffer.length;
                }

                outputBuffer = obtainBuffer(inputSize);
                int remaining = inputSize;

                // Emit the buffered bytes and store the new input in their place.
                while (remaining > 0) {
                    // Output length always equals input length. Each pass emits up to one ring's
                    // worth of old bytes and stores the same number of new bytes in those slots.
                    // Example: an 8-byte ring at position 6 with 4 input bytes emits slots 6-7 and
                    // then 0-1, refills them, and ends at position 2.
                    int chunk = Math.min(remaining, delayBuffer.length);

                    int firstPart = Math.min(chunk, delayBuffer.length - bufferPosition);
                    outputBuffer.put(delayBuffer, bufferPosition, firstPart);

                    int secondPart = chunk - firstPart;
                    if (secondPart > 0) {
                        outputBuffer.put(delayBuffer, 0, secondPart);
                    }

                    input.get(delayBuffer, bufferPosition, firstPart);
                    if (secondPart > 0) {
                        input.get(delayBuffer, 0, secondPart);
                    }

                    bufferPosition = (bufferPosition + chunk) % delayBuffer.length;
                    remaining -= chunk;
                }

                outputBuffer.flip();
                return;
            }

            if (offsetSamples < 0 && skipRemaining > 0) {
                // Drops bytes until skipRemaining reaches zero, after which whole buffers pass
                // through. If a buffer is swallowed completely, an empty output is produced.
                int skipBytes = (int) Math.min(skipRemaining, inputSize);
                input.position(input.position() + skipBytes);
                skipRemaining = Math.max(0, skipRemaining - skipBytes);
            }

            int remainingInputSize = input.remaining();
            if (remainingInputSize <= 0) {
                outputBuffer = obtainBuffer(0);
                outputBuffer.flip();
                return;
            }

            outputBuffer = obtainBuffer(remainingInputSize);
            outputBuffer.put(input);
            outputBuffer.flip();
        }
    }

    @Override
    public void queueEndOfStream() {
        inputEnded = true;
    }

    @Override
    public ByteBuffer getOutput() {
        // Handing out the buffer replaces it with EMPTY_BUFFER, which isEnded relies on.
        ByteBuffer buffer = outputBuffer;
        outputBuffer = EMPTY_BUFFER;
        return buffer;
    }

    @Override
    public boolean isEnded() {
        return inputEnded && outputBuffer == EMPTY_BUFFER;
    }

    @Override
    public void flush() {
        synchronized (lock) {
            outputBuffer = EMPTY_BUFFER;
            // Restoring silence, or setting up the skip again, makes the offset apply again from
            // the new stream position.
            if (offsetSamples > 0 && delayBuffer != null) {
                Arrays.fill(delayBuffer, (byte) 0);
                bufferPosition = 0;
                bufferLimit = delayBuffer.length;
                skipRemaining = 0L;
            } else if (offsetSamples < 0) {
                bufferPosition = 0;
                bufferLimit = 0;
                skipRemaining = Math.max(0L, -offsetSamples * (long) Math.max(frameSize, 0));
            } else {
                bufferPosition = 0;
                bufferLimit = 0;
                skipRemaining = 0L;
            }
            inputEnded = false;
        }
    }

    @Override
    public void reset() {
        synchronized (lock) {
            // Drops the ring and deactivates, so configure must run again before the offset takes
            // effect.
            outputBuffer = EMPTY_BUFFER;
            delayBuffer = null;
            bufferLength = 0;
            bufferPosition = 0;
            bufferLimit = 0;
            skipRemaining = 0L;
            active = false;
            inputEnded = false;
        }
    }

}
