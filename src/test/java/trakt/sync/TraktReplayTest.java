/*
 * Replays two queued movie actions for profile 7 through WatchSyncHelper into the stored Trakt
 * sections, then checks the result. The watchlist add must put tmdb 601 ahead of the existing 602
 * row, with the title taken from 601's history row. The unwatch must remove 601 from history and
 * leave its new watchlist row unwatched.
 */
package trakt.sync;

import static com.albevo.wave_iptv.JobTestSupport.onWorker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import app.sports.WatchSyncHelper;
import app.ui.ContentType;
import com.albevo.wave_iptv.AppSandboxRunner;
import com.albevo.wave_iptv.entity.TraktActionQueueEntity;
import com.albevo.wave_iptv.entity.TraktSectionSnapshotEntity;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * A sent action replayed into the stored Trakt sections: a watchlist add puts the title first with the title of its
 * other rows; unmarking it watched drops it from the history and clears the flag on its other rows.
 */
@RunWith(AppSandboxRunner.class)
public class TraktReplayTest {

    @Test
    public void replayedActionsMoveTheTitleBetweenSections() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TraktSyncManager manager = new TraktSyncManager(app);
        List<?>[] out = onWorker(() -> {
            // History starts with 601 and 602 and the watchlist with 602 only, so the add has to
            // put 601 in front and the unwatch has a history row to remove.
            manager.saveSection(7L, ContentType.MOVIE, ListType.HISTORY, List.of(entry("601", "Night Train"), entry("602", "Blue Harbour")));
            manager.saveSection(7L, ContentType.MOVIE, ListType.WATCHLIST, List.of(entry("602", "Blue Harbour")));
            WatchSyncHelper writer = new WatchSyncHelper(manager);
            writer.replayQueuedAction(action("ADD_WATCHLIST", "601"));
            // The unwatch runs after the add, so it also has to clear the watched flag on the
            // watchlist row the add just made, which the assertion on watched checks.
            writer.replayQueuedAction(action("MARK_UNWATCHED", "601"));
            return new List<?>[] {manager.loadSection(7L, ContentType.MOVIE, ListType.WATCHLIST), manager.loadSection(7L, ContentType.MOVIE, ListType.HISTORY)};
        });
        List<TraktSectionSnapshotEntity> watchlist = (List<TraktSectionSnapshotEntity>) out[0];
        assertEquals("tmdb:601", watchlist.get(0).itemKey);
        assertEquals("Night Train", watchlist.get(0).title);
        assertFalse(watchlist.get(0).watched);
        assertEquals("tmdb:602", watchlist.get(1).itemKey);
        assertEquals(1, out[1].size());
        assertEquals("tmdb:602", ((TraktSectionSnapshotEntity) out[1].get(0)).itemKey);
    }

    private static ProgressEntry entry(String tmdb, String title) {
        return new ProgressEntry(new MediaIds(null, null, null, tmdb, null), title, null, null, 2020, null, null, true, true, null, null);
    }

    private static TraktActionQueueEntity action(String type, String tmdb) {
        TraktActionQueueEntity action = new TraktActionQueueEntity();
        action.userId = 7L;
        action.actionType = type;
        action.contentType = "MOVIE";
        // The payload carries only the tmdb id, so the title Night Train asserted later can only
        // come from the seeded history row.
        action.payloadJson = "{\"tmdbId\":\"" + tmdb + "\"}";
        action.createdAt = System.currentTimeMillis();
        return action;
    }
}
