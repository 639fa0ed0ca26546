/*
 * Seeds user 1 with channels 10 and 11 in playlist 2 and 14 in playlist 3, and EPG sources 5 for
 * playlist 2 and 6 for playlist 3. The test then inserts preferred-source overrides through the
 * DAO and checks, step by step, which ones deleteOverridesForPlaylist and then clearOverrides
 * remove.
 */
package app.epg3;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import app.database.adapters.SchemaDatabase;
import com.albevo.wave_iptv.dao.EpgChannelSourceOverrideDao_Impl;
import com.albevo.wave_iptv.entity.EpgChannelSourceOverrideEntity;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The EPG source sync (EpgSourceSyncTask) clears channels' preferred EPG sources through
 * EpgChannelSourceOverrideDao_Impl, whose statements are these, run on the app's schema.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SqlStatementProviderTest {

    /**
     * Both are recreated before each test by setUp.
     */
    private SchemaDatabase db;
    private EpgChannelSourceOverrideDao_Impl dao;

    @Before
    public void setUp() {
        db = SchemaDatabase.open();
        dao = new EpgChannelSourceOverrideDao_Impl(db);
        // Only id, userId and playlistId are supplied for these rows.
        db.getOpenHelper().getWritableDatabase().execSQL(
                "INSERT INTO chaines_tv (id, userId, playlistId) VALUES (10, 1, 2), (11, 1, 2), (14, 1, 3)");
        db.getOpenHelper().getWritableDatabase().execSQL("INSERT INTO playlist_epg_source"
                + " (sourceId, userId, playlistId, url, priority) VALUES (5, 1, 2, 'a', 0), (6, 1, 3, 'b', 0)");
    }

    private void override(long userId, long playlistId, int channelId, long sourceId) {
        EpgChannelSourceOverrideEntity entity = new EpgChannelSourceOverrideEntity();
        entity.userId = userId;
        entity.playlistId = playlistId;
        entity.localChannelId = channelId;
        entity.preferredSourceId = sourceId;
        dao.insertOverride(entity);
    }

    /**
     * Rows come back typed as Object and are cast; sorting makes the comparison independent of the
     * order getOverrides returns them in.
     */
    private List<Long> channels(long userId, long playlistId) {
        List<Long> ids = new ArrayList<>();
        for (Object row : dao.getOverrides(userId, playlistId)) {
            ids.add(((EpgChannelSourceOverrideEntity) row).localChannelId);
        }
        Collections.sort(ids);
        return ids;
    }

    @Test
    public void sourceSyncDropsOverridesOfSourcesAndChannelsThePlaylistNoLongerHas() {
        override(1, 2, 10, 5);
        override(1, 2, 11, 6); // source 6 is another playlist's
        override(1, 2, 13, 5); // channel 13 is gone
        override(1, 3, 15, 7); // another playlist: untouched
        // Only the override pointing at source 6 (playlist 3's) goes here; channel 13's override
        // survives this step although chaines_tv has no channel 13.
        dao.deleteOverridesForPlaylist(1, 2);
        assertEquals(List.of(10L, 13L), channels(1, 2));
        // This step removes channel 13's override and keeps channel 10's; playlist 3's override
        // stays through both calls, though neither its channel 15 nor its source 7 exists.
        dao.clearOverrides(1, 2);
        assertEquals(List.of(10L), channels(1, 2));
        assertEquals(List.of(15L), channels(1, 3));
    }
}
