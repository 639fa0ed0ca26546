/*
 * Checks how IntegratedProgramPlaybackTimeline derives a program's duration from its first two
 * arguments and clamps a seek position to that duration, returning C.TIME_UNSET when no window is
 * known.
 */
package app.epg3;

import static org.junit.Assert.assertEquals;

import androidx.media3.common.C;
import org.junit.Test;

/**
 * Key seeking in the guide's integrated player (EpgSeekKeyListener, EpgFragment.getCurrentSeekPosition) is allowed
 * only inside a known program window and keeps the seek position within that program.
 */
public class IntegratedProgramPlaybackTimelineTest {

    @Test
    public void withoutAKnownProgramWindowThereIsNothingToSeekIn() {
        // A start of 0 counts as unknown, even with a 61_000 end, so both calls give C.TIME_UNSET.
        IntegratedProgramPlaybackTimeline noStart = new IntegratedProgramPlaybackTimeline(0L, 61_000L, 1_000L, 61_000L);
        assertEquals(C.TIME_UNSET, noStart.durationMillis());
        assertEquals(C.TIME_UNSET, noStart.clampPosition(5_000L));
        // Equal start and end also means no window.
        IntegratedProgramPlaybackTimeline zeroLength = new IntegratedProgramPlaybackTimeline(61_000L, 61_000L, 0L, 0L);
        assertEquals(C.TIME_UNSET, zeroLength.durationMillis());
        assertEquals(C.TIME_UNSET, zeroLength.clampPosition(5_000L));
    }

    @Test
    public void aSeekPositionIsKeptWithinTheProgramNotTheChunk() {
        // Duration is 61_000 - 1_000 = 60_000, so positions clamp to 0..60_000; 45_000 passes
        // unchanged although it lies above both 20_000 and 30_000.
        IntegratedProgramPlaybackTimeline timeline = new IntegratedProgramPlaybackTimeline(1_000L, 61_000L, 20_000L, 30_000L);
        assertEquals(60_000L, timeline.durationMillis());
        assertEquals(60_000L, timeline.clampPosition(70_000L));
        assertEquals(0L, timeline.clampPosition(-5L));
        assertEquals(45_000L, timeline.clampPosition(45_000L));
    }
}
