package app.epg3;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Holding up or down in the guide (EpgKeyListener) scrolls the channel list faster by stages and hands
 * EpgFragment.scrollList a window whose focus delay waits out the scroll: 35% of it longer, at least 60 ms and at
 * most 180 ms.
 */
public class AdaptiveBackoffTest {

    @Test
    public void focusWaitsOutTheScrollByAMarginOf60To180Ms() {
        assertEquals(new ScrollTiming(220L, 297L), AdaptiveBackoff.windowFor(new ScrollStage(0L, 220L)));
        assertEquals(new ScrollTiming(95L, 155L), AdaptiveBackoff.windowFor(new ScrollStage(4200L, 95L)));
        assertEquals(new ScrollTiming(600L, 780L), AdaptiveBackoff.windowFor(new ScrollStage(0L, 600L)));
    }
}
