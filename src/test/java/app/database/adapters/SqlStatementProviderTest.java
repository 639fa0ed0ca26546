package app.database.adapters;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Progress and EPG-mapping writes on the app's schema: watching an episode again revives its soft-deleted progress
 * and removals keep the row as a dirty tombstone for the cloud sync (UserProgressDaoImpl.updateWatchedPosition,
 * markUnwatched, deleteFilmProgressByType); the manual EPG channel map drops mappings whose source or channel is gone
 * (SyncManager.deleteMappingsForPlaylist, deleteMappingsForUser).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SqlStatementProviderTest {

    private SchemaDatabase db;

    @Before
    public void openSchema() {
        db = SchemaDatabase.open();
    }

    @After
    public void closeSchema() {
        db.close();
    }

    private int run(int index, Object... values) {
        return db.update(new SqlStatementProvider(db, index).createQuery(), values);
    }

    @Test
    public void progressWritesReviveDeletedRowsAndRemovalsLeaveDirtyTombstones() {
        db.execSQL("INSERT INTO episode_progress (userId, playlistId, episodeId, progress, duration, updatedAt,"
                + " isDeleted, dirty) VALUES (1, 2, 'e1', 10, 100, 5, 1, 0), (1, 2, 'e2', 10, 100, 5, 0, 0)");
        db.execSQL("INSERT INTO film_progress (userId, playlistId, filmId, progress, duration, updatedAt)"
                + " VALUES (1, 2, 30, 10, 100, 5), (1, 2, 31, 10, 100, 5)");
        // updateWatchedPosition(position, userId, playlistId, episodeId)
        assertEquals(1, run(6, 60L, 1L, 2L, "e1"));
        assertEquals("60|0|1", db.query("SELECT progress || '|' || isDeleted || '|' || dirty FROM episode_progress"
                + " WHERE episodeId = 'e1'"));
        assertEquals("1", db.query("SELECT updatedAt > 5 AND lastWatchedDate IS NOT NULL FROM episode_progress"
                + " WHERE episodeId = 'e1'"));
        // markUnwatched(userId, playlistId, updatedAt, episodeId) binds the caller's time first
        assertEquals(1, run(8, 777L, 1L, 2L, "e2"));
        assertEquals("1|1|777", db.query("SELECT isDeleted || '|' || dirty || '|' || updatedAt FROM episode_progress"
                + " WHERE episodeId = 'e2'"));
        // deleteFilmProgressByType(filmId, userId, playlistId) binds (userId, playlistId, filmId)
        assertEquals(1, run(14, 1L, 2L, 31L));
        assertEquals("30:0:0|31:1:1", db.query("SELECT group_concat(filmId || ':' || isDeleted || ':' || dirty, '|')"
                + " FROM (SELECT * FROM film_progress ORDER BY filmId)"));
    }

    @Test
    public void manualEpgMappingsGoWhenTheirSourceOrChannelIsGone() {
        db.execSQL("INSERT INTO playlist_epg_source (sourceId, userId, playlistId, url, priority) VALUES"
                + " (1, 7, 2, 'http://a', 0), (2, 7, 3, 'http://b', 0)");
        db.execSQL("INSERT INTO chaines_tv (id, userId, playlistId) VALUES (10, 7, 2), (11, 7, 3)");
        // mapping 1 is kept; 2 names a source of another playlist; 3 a missing channel; 4 a channel of another
        // playlist; 5 belongs to another playlist and is left alone
        db.execSQL("INSERT INTO epg_manual_channel_map (mapId, userId, playlistId, sourceId, sourceChannelId,"
                + " localChannelId) VALUES (1, 7, 2, 1, 'a', 10), (2, 7, 2, 2, 'b', 10), (3, 7, 2, 1, 'c', 12),"
                + " (4, 7, 2, 1, 'd', 11), (5, 7, 3, 9, 'e', 99)");
        // deleteMappingsForPlaylist binds (userId, playlistId, userId, playlistId)
        assertEquals(1, run(4, 7L, 2L, 7L, 2L));
        // deleteMappingsForUser binds (userId, playlistId)
        assertEquals(2, run(5, 7L, 2L));
        assertEquals("1|5", db.query("SELECT group_concat(mapId, '|') FROM"
                + " (SELECT mapId FROM epg_manual_channel_map ORDER BY mapId)"));
    }
}
