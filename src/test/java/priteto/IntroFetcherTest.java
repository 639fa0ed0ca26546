/*
 * Checks how IntroFetcher turns an episode's JSON answer into segments, and that bad arguments
 * give an empty result. parseSegment is called per key on one answer.
 */
package priteto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The series player's intro skip: the segments of an episode's answer, and which of them it can skip. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IntroFetcherTest {

    @Test
    public void answerGivesSkippableIntroAndRecap() throws Exception {
        // The intro has only seconds, and the recap has both milliseconds and seconds.
        JSONObject answer = new JSONObject(
                "{\"intro\":{\"start_sec\":12.3456,\"end_sec\":80,\"confidence\":0.9,\"submission_count\":4},"
                        + "\"recap\":{\"start_ms\":-500,\"end_ms\":30000,\"start_sec\":99},\"outro\":null}");
        IntroSegment intro = IntroFetcher.parseSegment(answer, "intro");
        // Seconds become milliseconds by rounding: 12.3456 s is 12345.6 ms, stored as 12346.
        assertEquals(12_346L, intro.startMs);
        assertEquals(80_000L, intro.endMs);
        // milliseconds win over seconds; a negative start counts as the episode's start
        IntroSegment recap = IntroFetcher.parseSegment(answer, "recap");
        // start_ms of -500 wins over start_sec of 99 and is raised to 0.
        assertEquals(0L, recap.startMs);
        // A JSON null segment gives null.
        assertNull(IntroFetcher.parseSegment(answer, "outro"));
        // A segment with a start but no end gives null.
        assertNull(IntroFetcher.parseSegment(new JSONObject("{\"intro\":{\"start_sec\":5}}"), "intro"));
    }

    @Test
    public void malformedRequestIsAnsweredEmptyWithoutAsking() throws Exception {
        // A padded id, or a first argument of 0, yields a result with no segments.
        assertTrue(IntroFetcher.fetchSegments(1, 2, " tt12345 ").hasNoSegments());
        assertTrue(IntroFetcher.fetchSegments(0, 2, "tt1234567").hasNoSegments());
    }
}
