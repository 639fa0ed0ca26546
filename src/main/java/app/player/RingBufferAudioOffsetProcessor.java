/*
 * Shifts PCM audio in time by a millisecond offset clamped to ten seconds either way. A positive
 * offset delays output through a zero-filled ring buffer; a negative one drops leading input
 * bytes. configure and setOffsetMilliseconds both turn the offset into a sample count and a byte
 * size for the current format. flush rearms the delay or skip, and reset clears the format state.
 * queueInput writes each result into one reused direct buffer that getOutput hands out once.
 * configure, setOffsetMilliseconds, queueInput, flush and reset run under lock; getOutput,
 * queueEndOfStream and isEnded don't.
 */
package app.player;

import androidx.annotation.OptIn;
import androidx.media3.common.C;
import androidx.media3.common.audio.AudioProcessor;
import androidx.media3.common.util.UnstableApi;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * Supports both delay (positive) and advance (negative).
 */
@OptIn(markerClass = UnstableApi.class)
public final class RingBufferAudioOffsetProcessor implements AudioProcessor {
    /**
     * isEnded compares against this exact instance, so only a buffer set from this constant counts
     * as no output.
     */
    public static final ByteBuffer emptyBuffer = AudioProcessor.EMPTY_BUFFER;
    public final Object lock = new Object();

    public volatile boolean active;
    /**
     * Kept in milliseconds so it can be set before any format is known. configure turns it into
     * samples, and reset leaves it in place.
     */
    public long offsetMilliseconds;
    public long offsetSamples;
    public boolean inputEnded;

    public int sampleRate;
    public int channelCount;

    /**
     * The default of 2 is also the fallback whenever an encoding maps to no known size.
     */
    public int bytesPerSample = 2;
    public int frameSize = 0;

    // reusable scratch wrapper for all output
    public ByteBuffer scratchBuffer = emptyBuffer;
    public ByteBuffer outputBuffer = emptyBuffer;

    // delay ring buffer (zeros) used to delay forward = positive values
    public byte[] circularBuffer = null;
    public int bufferSize = 0;
    public int readPos = 0;
    /**
     * Whenever a delay is armed, this holds the ring buffer's length in bytes.
     */
    public int remainingEmitSamples = 0;

    // advance counter = negative values
    public long samplesToSkip = 0;

    /**
     * A new direct buffer in native byte order is allocated only when the current one is too
     * small; otherwise the current one is cleared and reused. Each call therefore overwrites
     * whatever getOutput last returned.
     */
    public ByteBuffer ensureScratchBuffer(int capacity) {
        if (scratchBuffer.capacity() < capacity) {
            scratchBuffer = ByteBuffer.allocateDirect(capacity).order(ByteOrder.nativeOrder());
        } else {
            scratchBuffer.clear();
        }

        return scratchBuffer;
    }

    public void setOffsetMilliseconds(long offsetMilliseconds) {
        synchronized (lock) {
            // For example, 25000 becomes 10000 and -25000 becomes -10000.
            this.offsetMilliseconds = Math.max(-10000, Math.min(offsetMilliseconds, 10000)); // Clamp [-10.0, 10.0] s

            // Before configure, only the millisecond value is stored, and configure derives the
            // rest later.
            if (sampleRate <= 0 || channelCount <= 0) {
                // format not configured yet
                return;
            }

            // For example, at 48000 Hz an offset of 250 ms gives 48.0 × 250 = 12000 frames.
            offsetSamples = (long) (((double) sampleRate / 1000) * this.offsetMilliseconds);

            if (frameSize <= 0) {
                frameSize = channelCount * bytesPerSample;
            }

            long totalBytesNeededLong = Math.abs(offsetSamples) * (long) frameSize;
            // The long product is capped so it fits the int buffer size.
            int totalBytesNeeded = (totalBytesNeededLong > Integer.MAX_VALUE) ? Integer.MAX_VALUE : (int) totalBytesNeededLong;
            this.bufferSize = totalBytesNeeded;
            this.readPos = 0;
            this.remainingEmitSamples = 0;
            this.samplesToSkip = 0;

            if (offsetSamples > 0 && bufferSize > 0) {
                // delay:
                // allocate and emit bufferBytes of "silence" before re-queueing incoming data
                if (circularBuffer == null || circularBuffer.length != bufferSize)
                    circularBuffer = new byte[bufferSize];
                // Zero-filling also clears a reused buffer, so the first bytes emitted after a
                // change are silence.
                Arrays.fill(circularBuffer, (byte) 0);
                readPos = 0;
                remainingEmitSamples = circularBuffer.length;
                samplesToSkip = 0;
            } else if (offsetSamples < 0 && bufferSize > 0) {
                // time advance:
                // must skip abs(offsetSamples) samples (in bytes)
                circularBuffer = null;
                readPos = 0;
                remainingEmitSamples = 0;
                // For example, -100 ms at 44100 Hz gives -4410 frames. In 16-bit stereo (frameSize
                // 4) that means skipping 17640 bytes.
                samplesToSkip = -offsetSamples * (long) frameSize;
            } else {
                // if offsetSamples == 0
                circularBuffer = null;
                readPos = 0;
                remainingEmitSamples = 0;
                samplesToSkip = 0;
                bufferSize = 0;
            }

            // Any successful call activates the processor, including a zero offset; queueInput
            // then just copies the input through.
            active = true;
        }
    }

    private void setBytesPerSample(int bytesPerSample) {
        // Encodings that map to 0 fall back to two bytes per sample.
        this.bytesPerSample = (bytesPerSample > 0) ? bytesPerSample : 2;
    }

    @Override
    public AudioFormat configure(AudioFormat inputAudioFormat) {
        synchronized (lock) {
            sampleRate = inputAudioFormat.sampleRate;
            channelCount = inputAudioFormat.channelCount;

            int resolvedBps;

            switch (inputAudioFormat.encoding) {
                case C.ENCODING_PCM_8BIT:
                    resolvedBps = 1;
                    break;
                case C.ENCODING_PCM_24BIT:
                    resolvedBps = 3;
                    break;
                case C.ENCODING_PCM_16BIT:
                    resolvedBps = 2;
                    break;
                case C.ENCODING_PCM_32BIT:
                case C.ENCODING_PCM_FLOAT:
                    resolvedBps = 4;
                    break;
                default:
                    resolvedBps = 0;
                    break;
            }

            setBytesPerSample(resolvedBps);

            inputEnded = false;

            // The offset is recomputed from the stored milliseconds because the sample rate may
            // have changed since it was last set.
            offsetSamples = (long) (((double) sampleRate / 1000) * offsetMilliseconds);

            frameSize = channelCount * bytesPerSample;
            long totalBytesNeededLong = Math.abs(offsetSamples) * (long) frameSize;
            int totalBytesNeeded = (totalBytesNeededLong > Integer.MAX_VALUE) ? Integer.MAX_VALUE : (int) totalBytesNeededLong;
            this.bufferSize = totalBytesNeeded;

            // initialize
            circularBuffer = null;
            readPos = 0;
            remainingEmitSamples = 0;
            samplesToSkip = 0;

            if (bufferSize > 0 && offsetSamples > 0) {
                circularBuffer = new byte[bufferSize];
                readPos = 0;
                remainingEmitSamples = bufferSize;
                Arrays.fill(circularBuffer, (byte) 0);
            } else if (bufferSize > 0 && offsetSamples < 0) {
                // samplesToSkip is bytes count
                samplesToSkip = (-offsetSamples) * (long) frameSize;
            }

            // For example, a format with zero channels or a zero sample rate leaves the processor
            // inactive.
            active = !(sampleRate <= 0 || frameSize <= 0);
        }
        // The format passes through unchanged: only the timing of the bytes moves, never the
        // encoding, rate or channel count.
        return inputAudioFormat;
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public void queueInput(ByteBuffer inputBuffer) {
        if (inputBuffer == null) return;

        int inputRemaining = inputBuffer.remaining();
        if (inputRemaining == 0) return;

        synchronized (lock) {
            // no offset: pass the input through
            if (offsetSamples == 0 || bufferSize == 0) {
                outputBuffer = ensureScratchBuffer(inputRemaining);
                outputBuffer.put(inputBuffer);
                outputBuffer.flip();
                return;
            }

            // delay = pre-roll pattern (emit zeros first, then input)
            if (offsetSamples > 0 && circularBuffer != null && circularBuffer.length > 0) {
                // The emit counter is kept equal to the ring length. The delay loop below uses
                // only readPos.
                if (remainingEmitSamples != circularBuffer.length) remainingEmitSamples = circularBuffer.length;

                outputBuffer = ensureScratchBuffer(inputRemaining);

                int totalToRead = inputRemaining;
                int totalEmitted = 0;

                // Each chunk first emits up to a ring length of stored bytes from readPos,
                // wrapping to the start when needed. It then overwrites those same positions with
                // new input, so every byte comes out one ring length later. For example, with an
                // 8-byte ring, readPos 6 and 5 input bytes: positions 6–7 and then 0–2 are emitted
                // and refilled, and readPos becomes 3.
                while (totalEmitted < totalToRead) {
                    int chunkSize = Math.min(totalToRead - totalEmitted, circularBuffer.length);
                    int endWrapSpace = circularBuffer.length - readPos;
                    int emitFirstPart = Math.min(chunkSize, endWrapSpace);

                    // emit buffered zeros first
                    outputBuffer.put(circularBuffer, readPos, emitFirstPart);

                    int emitSecondPart = chunkSize - emitFirstPart;
                    if (emitSecondPart > 0) outputBuffer.put(circularBuffer, 0, emitSecondPart);

                    // refill delay buffer with incoming samples
                    inputBuffer.get(circularBuffer, readPos, emitFirstPart);

                    if (emitSecondPart > 0) inputBuffer.get(circularBuffer, 0, emitSecondPart);

                    readPos = (readPos + chunkSize) % circularBuffer.length;
                    totalEmitted += chunkSize;
                }

                outputBuffer.flip();
                return;
            }

            // advance = skip pattern (drop first N bytes then re-emit the input)
            if (offsetSamples < 0 && samplesToSkip > 0) {
                // At most this buffer's size is dropped. Any remainder of the skip carries over to
                // the next input.
                int maxSkip = (int) Math.min(samplesToSkip, inputRemaining);
                inputBuffer.position(inputBuffer.position() + maxSkip);
                samplesToSkip = Math.max(0, samplesToSkip - maxSkip);
                // re-emit remaining data (may be empty)
            }

            // direct path
            int directRemaining = inputBuffer.remaining();
            // When all input was skipped, an empty flipped scratch buffer is set as the output.
            if (directRemaining <= 0) {
                outputBuffer = ensureScratchBuffer(0);
                outputBuffer.flip();
                return;
            }

            outputBuffer = ensureScratchBuffer(directRemaining);
            outputBuffer.put(inputBuffer);
            outputBuffer.flip();
        }
    }

    @Override
    public void queueEndOfStream() {
        // Only marks the end: nothing more is produced, and isEnded turns true once the last
        // output has been taken.
        inputEnded = true;
    }

    @Override
    public ByteBuffer getOutput() {
        ByteBuffer result = outputBuffer;
        outputBuffer = emptyBuffer;
        return result;
    }

    @Override
    public boolean isEnded() {
        // getOutput swaps in emptyBuffer, so this becomes true after the first getOutput that
        // follows end of stream.
        return inputEnded && outputBuffer == emptyBuffer;
    }

    /**
     * Flush means starting over (e.g. a seek)
     */
    @Override
    public void flush() {
        synchronized (lock) {
            outputBuffer = emptyBuffer;

            // The value is floored at zero so the skip below can't turn negative.
            int bytesPerFrame = Math.max(frameSize, 0);
            if (offsetSamples > 0 && circularBuffer != null) {
                Arrays.fill(circularBuffer, (byte) 0);
                readPos = 0;
                // After a seek the ring is back to silence and readPos is zero, so the delay
                // starts again from the beginning. The ring size stays the same.
                remainingEmitSamples = circularBuffer.length;
                samplesToSkip = 0;
            } else if (offsetSamples < 0) {
                remainingEmitSamples = 0;
                readPos = 0;
                // The full skip is rearmed, so the new position again loses its first
                // abs(offsetSamples) frames.
                samplesToSkip = Math.max(0, -offsetSamples * bytesPerFrame);
            } else {
                remainingEmitSamples = 0;
                readPos = 0;
                samplesToSkip = 0;
            }

            inputEnded = false;
        }
    }

    @Override
    public void reset() {
        synchronized (lock) {
            // Dropping the scratch buffer forces a fresh allocation on the next queueInput.
            // offsetMilliseconds is kept, so the next configure restores the same offset.
            outputBuffer = emptyBuffer;
            scratchBuffer = emptyBuffer;
            offsetSamples = 0L;
            active = false;
            inputEnded = false;
            frameSize = 0;
            sampleRate = 0;
            channelCount = 0;
            circularBuffer = null;
            bufferSize = 0;
            readPos = 0;
            remainingEmitSamples = 0;
            samplesToSkip = 0;
        }
    }
}
