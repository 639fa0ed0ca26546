/*
 * Checks RatingsFetcher.parseRating. It returns a HostPort whose host holds the display text and
 * whose port holds the 0-100 score, or null when there is nothing to show.
 */
package app.ratings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A film's ratings from the ratings service are shown as text with a 0-100 score, whatever scale each source uses. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RatingsFetcherTest {

    private static void assertRating(String text, int score, String value) {
        HostPort rating = RatingsFetcher.parseRating(value);
        assertEquals(text, rating.host);
        assertEquals(score, rating.port);
    }

    @Test
    public void eachScaleGivesTextAndAHundredPointScore() {
        // Out of ten keeps one decimal and multiplies by 10, and /100 and /20 become percents,
        // 15/20 being 75. A bare 74 reads as a percent, while a bare 7 reads as out of ten.
        assertRating("7.8", 78, " 7.8/10 ");
        assertRating("74%", 74, "74/100");
        assertRating("75%", 75, "15/20");
        assertRating("85%", 85, "85%");
        assertRating("74%", 74, "74");
        assertRating("7.0", 70, "7");
    }

    @Test
    public void missingZeroFractionalPercentOrMalformedRatingsGiveNothing() {
        assertNull(RatingsFetcher.parseRating("N/A"));
        assertNull(RatingsFetcher.parseRating("0%"));
        assertNull(RatingsFetcher.parseRating("12.5%"));
        assertNull(RatingsFetcher.parseRating("0/10"));
        assertNull(RatingsFetcher.parseRating("/10"));
    }
}
