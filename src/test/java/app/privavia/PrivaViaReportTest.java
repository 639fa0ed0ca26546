/*
 * Builds ReportItem rows from JSON payloads. It checks the defaults ReportItem fills in and how
 * PrivaViaReportStrings picks a row's title text and section resource.
 */
package app.privavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import app.privavia.sync.ReportItem;
import com.albevo.wavetvplayer.R;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A row of the PrivaVia sync report: ReportStateTask reads each stored payload into a ReportItem,
 * and PrivaViaDeferredTask titles the row through PrivaViaReportStrings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PrivaViaReportTest {

    /**
     * The Robolectric application supplies the string resources the expected titles are formatted
     * from.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private static ReportItem item(String json) throws Exception {
        return new ReportItem(new JSONObject(json));
    }

    @Test
    public void episodeRowShowsTitleWithSeasonAndEpisode() throws Exception {
        ReportItem row = item("{\"title\":\"Show\",\"action\":\"history\",\"season\":2,\"episode\":5}");

        // With season 2 and episode 5, the title is the name, a middle dot, then
        // episode_number_format filled with both numbers.
        assertEquals("Show · " + context.getString(R.string.episode_number_format, 2, 5),
                PrivaViaReportStrings.INSTANCE.itemTitle(context, row));
        assertEquals(R.string.privavia_section_history, PrivaViaReportStrings.INSTANCE.sectionTitle(row));
    }

    @Test
    public void rowTitleFallsBackToIdsThenToNotAvailableAndNeedsBothEpisodeNumbers() throws Exception {
        // A blank title counts as missing, so imdbId is used, and season 1 without an episode adds
        // no suffix.
        assertEquals("tt42", PrivaViaReportStrings.INSTANCE.itemTitle(context, item("{\"title\":\" \",\"imdbId\":\"tt42\",\"season\":1}")));
        // With no title, tmdbId is chosen over imdbId.
        assertEquals("603", PrivaViaReportStrings.INSTANCE.itemTitle(context, item("{\"tmdbId\":\"603\",\"imdbId\":\"tt42\"}")));
        assertEquals(context.getString(R.string.trakt_not_available), PrivaViaReportStrings.INSTANCE.itemTitle(context, item("{}")));
    }

    @Test
    public void watchlistSectionFollowsTheEnabledFlagIncludingItsAbsence() throws Exception {
        assertEquals(R.string.privavia_watchlist_add,
                PrivaViaReportStrings.INSTANCE.sectionTitle(item("{\"action\":\"watchlist\",\"enabled\":true}")));
        assertEquals(R.string.privavia_watchlist_remove,
                PrivaViaReportStrings.INSTANCE.sectionTitle(item("{\"action\":\"watchlist\",\"enabled\":false}")));
        // A JSON null for enabled counts as absent and gives the manage section rather than add or
        // remove.
        assertEquals(R.string.privavia_watchlist_manage,
                PrivaViaReportStrings.INSTANCE.sectionTitle(item("{\"action\":\"watchlist\",\"enabled\":null}")));
    }

    @Test
    public void storedPayloadDefaultsAndRejectsBadCodesAndStatuses() throws Exception {
        // This payload has no status or reason, a code with capitals and a dash, a status of 42
        // and a null season.
        ReportItem row = item("{\"errorCode\":\"Bad-Code\",\"httpStatus\":42,\"season\":null}");

        // Absent fields default to pending and queued, the rejected code to an empty string,
        // status 42 to 0, the playlist id to -1 and the null season to null.
        assertEquals("pending", row.status);
        assertEquals("queued", row.reason);
        assertEquals("", row.errorCode);
        assertEquals(0, row.httpStatus);
        assertEquals(-1L, row.playlistId);
        assertNull(row.season);
        // A lower-case underscore code and status 429 are kept as given.
        assertEquals("rate_limited", item("{\"errorCode\":\"rate_limited\",\"httpStatus\":429}").errorCode);
        assertEquals(429, item("{\"httpStatus\":429}").httpStatus);
    }
}
