package app.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import androidx.media3.common.C;
import androidx.media3.common.audio.AudioProcessor;
import java.nio.ByteBuffer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The audio delay setting: a positive offset plays silence first, a negative one drops the first audio. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AudioOffsetProcessorTest {
    // 1000 Hz mono 16-bit: one unit of offset is one 2-byte frame
    private static final AudioProcessor.AudioFormat FORMAT = new AudioProcessor.AudioFormat(1000, 1, C.ENCODING_PCM_16BIT);

    private static byte[] run(AudioOffsetProcessor processor, int... values) {
        byte[] in = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            in[i] = (byte) values[i];
        }
        processor.queueInput(ByteBuffer.wrap(in));
        ByteBuffer out = processor.getOutput();
        byte[] bytes = new byte[out.remaining()];
        out.get(bytes);
        return bytes;
    }

    @Test
    public void delayPlaysSilenceFirstAndAgainAfterAFlush() {
        AudioOffsetProcessor processor = new AudioOffsetProcessor(3);
        processor.configure(FORMAT);
        assertArrayEquals(new byte[] {0, 0, 0, 0, 0, 0, 1, 2, 3, 4}, run(processor, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10));
        assertArrayEquals(new byte[] {5, 6}, run(processor, 11, 12));
        processor.flush();
        assertArrayEquals(new byte[] {0, 0}, run(processor, 13, 14));
    }

    @Test
    public void advanceDropsAudioAcrossInputsAndOffsetsAreClamped() {
        AudioOffsetProcessor processor = new AudioOffsetProcessor(-3);
        processor.configure(FORMAT);
        assertArrayEquals(new byte[0], run(processor, 1, 2, 3, 4));
        assertArrayEquals(new byte[] {7, 8, 9, 10}, run(processor, 5, 6, 7, 8, 9, 10));
        AudioOffsetProcessor none = new AudioOffsetProcessor(0);
        none.configure(FORMAT);
        assertFalse(none.isActive());
        assertEquals(10_000L, AudioOffsetProcessor.clampOffset(25_000L));
        assertEquals(-10_000L, AudioOffsetProcessor.clampOffset(-25_000L));
    }
}
