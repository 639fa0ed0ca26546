package app.sports;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A sports event's channels are ranked by the quality tag of their names, best first. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DayUtilsTest {

    @Test
    public void aQualityTagInTheNameSetsTheRank() {
        assertEquals(30, DayUtils.INSTANCE.qualityScore("FR | beIN Sports 1 FHD"));
        assertEquals(20, DayUtils.INSTANCE.qualityScore("ESPNHD"));
        // a tag glued to a word counts only after at least two letters
        assertEquals(0, DayUtils.INSTANCE.qualityScore("RSD"));
    }
}
