/*
 * Feeds FrameRateEstimator frame timestamps and formats and records each rate it hands to its
 * callback, with a sample window of 3 to 5. Work the estimator posts reaches the list only after
 * the main looper is idled.
 */
package app.framerate;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import androidx.media3.common.Format;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** Auto frame rate: the display is asked for the rate that the rendered frames show, or that the stream declares. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FrameRateEstimatorTest {
    private final List<Float> applied = new ArrayList<>();
    private final FrameRateEstimator estimator = new FrameRateEstimator(applied::add, new FrameRateWindow() {
        @Override
        public int getMinSamples() {
            return 3;
        }

        @Override
        public int getMaxSamples() {
            return 5;
        }
    }, null, "test");
    /**
     * Grows by a fixed step per frame, so frame intervals stay even; setting it lower makes the
     * next frame look like a seek back.
     */
    private long timeUs;

    private void frames(int count, long intervalUs) {
        for (int i = 0; i < count; i++) {
            timeUs += intervalUs;
            estimator.onVideoFrameAboutToBeRendered(timeUs, 0, null, null);
        }
        // Rates are delivered through the main looper, so it is run before any assertion.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void measuredRateIsAppliedOnceTwentyFourIntervalsAreSeen() {
        // 24 frames give 23 intervals between them, still too few; after 3 more, 1_000_000 /
        // 40_000 = 25 fps is applied.
        frames(24, 40_000);
        assertEquals(List.of(), applied);
        frames(3, 40_000);
        assertEquals(List.of(25f), applied);
    }

    @Test
    public void declaredRateAppliesAtOnceAndSeeksAndOddRatesAreNotApplied() {
        estimator.onVideoFrameAboutToBeRendered(0, 0, new Format.Builder().setFrameRate(50f).build(), null);
        // A declared 50.03 right after 50 adds no second entry to the list.
        estimator.onVideoFrameAboutToBeRendered(0, 0, new Format.Builder().setFrameRate(50.03f).build(), null);
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(50f), applied);
        // a seek back drops the intervals seen so far
        frames(20, 40_000);
        // The next timestamp is now below the last, a seek back; neither 20-frame run reaches the
        // threshold alone, so nothing new is applied.
        timeUs = 1_000;
        frames(20, 40_000);
        assertEquals(List.of(50f), applied);
        // 10 fps is outside 15..120
        estimator.reset();
        // 100_000 µs per frame is 10 fps.
        frames(30, 100_000);
        assertEquals(List.of(50f), applied);
    }
}
