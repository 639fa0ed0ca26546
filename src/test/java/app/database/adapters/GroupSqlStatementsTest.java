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
 * Group writes on the app's schema: the group menu keeps a count summary only for the count it was built from
 * (GroupMenuPrivaViaDaoImpl.updateRevisionIfUnchanged, setCountRevision), group sync marks edits of synced playlists
 * and keeps the newest tombstones (FilmDaoImpl.markDirty, clearDirtyIfVersion, pruneTombstones), and saving a
 * custom group (CombinedDao.saveGroup) leaves playlist groups and the fields it must keep alone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GroupSqlStatementsTest {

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
        return db.update(new GroupSqlStatements(db, index).createQuery(), values);
    }

    @Test
    public void aMenuSummaryIsStoredOnlyForTheCountRevisionItWasBuiltFrom() {
        db.execSQL("INSERT INTO group_menu_revisions (userId, playlistId, contentType, countRevision, updatedAt)"
                + " VALUES (1, 2, 'LIVE', 3, 0), (1, 5, 'LIVE', 3, 0)");
        // updateRevisionIfUnchanged(userId 1, playlistId 2, count 3, updatedAt 100, "LIVE")
        assertEquals(1, run(10, 3L, 100L, 1L, 2L, "LIVE", 3L));
        assertEquals("3", db.query("SELECT summaryRevision FROM group_menu_revisions WHERE playlistId = 2"));
        // setCountRevision: a changed count raises the revision of that playlist's row only
        assertEquals(1, run(6, 200L, 1L, 2L, "LIVE"));
        assertEquals("4|3", db.query("SELECT group_concat(countRevision, '|') FROM"
                + " (SELECT countRevision FROM group_menu_revisions ORDER BY playlistId)"));
        // a summary still built from count 3 is now stale and is not stored
        assertEquals(0, run(10, 3L, 300L, 1L, 2L, "LIVE", 3L));
        assertEquals("3", db.query("SELECT summaryRevision FROM group_menu_revisions WHERE playlistId = 2"));
    }

    @Test
    public void groupSyncMarksOnlyEnabledPlaylistsAndClearsOnlyTheUploadedVersion() {
        db.execSQL("INSERT INTO group_sync_states (playlistId, userId, enabled) VALUES (1, 7, 1), (2, 7, 0)");
        assertEquals(1, run(18, 6L, 1L));
        assertEquals(0, run(18, 6L, 2L));
        // the upload of version 5 finishing after edit 6 leaves the playlist dirty
        assertEquals(0, run(19, 1L, 5L));
        assertEquals(1, run(19, 1L, 6L));
        assertEquals("0|0", db.query("SELECT group_concat(dirty, '|') FROM"
                + " (SELECT dirty FROM group_sync_states ORDER BY playlistId)"));

        for (int i = 1; i <= 5; i++) {
            db.execSQL("INSERT INTO group_sync_tombstones VALUES ('u" + i + "', 1, 7, " + (6 - i) * 1000 + ")");
        }
        db.execSQL("INSERT INTO group_sync_tombstones VALUES ('u9', 2, 7, 1)");
        // pruneTombstones binds (playlistId, playlistId, limit)
        assertEquals(2, run(23, 1L, 1L, 3L));
        assertEquals("u1|u2|u3|u9", db.query("SELECT group_concat(syncUuid, '|') FROM"
                + " (SELECT syncUuid FROM group_sync_tombstones ORDER BY syncUuid)"));
    }

    @Test
    public void savingACustomGroupKeepsItsCategoryOwnerAndVisibilityUnlessGivenAndSkipsPlaylistGroups() {
        db.execSQL("INSERT INTO groups (id, playlistId, userId, categoryId, isCustom, isVisible) VALUES"
                + " (10, 1, NULL, ' ', 1, 0), (11, 1, 3, 'kept', 1, 1), (12, 1, 3, 'cat12', 0, 1)");
        // saveGroup(id, categoryId, name, type, accentColor, order, visible, userId, allPlaylists, syncUuid, time)
        Object[] noVisibility = {"new", "News", "News", "LIVE", "#f00", 4, null, null, 7L, 1, "uuid", 99L, 10L};
        assertEquals(1, run(0, noVisibility));
        assertEquals("new|News|News|LIVE|4|0|7|1|uuid|99", db.query("SELECT categoryId || '|' || originalName || '|'"
                + " || customName || '|' || type || '|' || displayOrder || '|' || isVisible || '|' || userId || '|'"
                + " || isAllPlaylists || '|' || syncUuid || '|' || syncUpdatedAt FROM groups WHERE id = 10"));

        assertEquals(1, run(0, "new", "Sport", "Sport", "LIVE", null, 1, 0, 0, 7L, 0, "uuid2", 99L, 11L));
        assertEquals("kept|0|3", db.query("SELECT categoryId || '|' || isVisible || '|' || userId FROM groups"
                + " WHERE id = 11"));

        assertEquals(0, run(0, "new", "X", "X", "LIVE", null, 1, 0, 0, 7L, 0, "uuid3", 99L, 12L));
        assertEquals("cat12|1", db.query("SELECT categoryId || '|' || isVisible FROM groups WHERE id = 12"));
    }
}
