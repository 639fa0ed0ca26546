package app.epg3;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The player's frame rate switch (FrameRateManager) keeps the display mode, or picks one, whose refresh rate
 * matches the content's; only when none matches does it fall back to a nearby rate.
 */
public class VideoModeTest {

    private static boolean matches(float modeRate, float contentRate) {
        return new VideoMode(modeRate, 1920, 1080, false).matchesFrameRate(contentRate);
    }

    @Test
    public void aModeMatchesOneToFourTimesTheContentRateWithinATenthOfAHertz() {
        assertTrue(matches(25f, 25f));
        assertTrue(matches(50f, 25f));
        assertTrue(matches(100f, 25f));
        assertTrue(matches(24f, 23.976f));
        assertFalse(matches(60f, 25f));
        // an unknown content rate (0) matches no mode
        assertFalse(matches(0.05f, 0f));
    }
}
