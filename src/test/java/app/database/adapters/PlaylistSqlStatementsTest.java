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
 * Playlist writes on the app's schema: switching the active playlist (PlaylistDao_Impl.setActivePlaylist, from PlaylistTask
 * and PlaylistCleanupTask) leaves one active playlist per user, and the cloud playlist sync (CombinedDao's mark and
 * clear calls for server URLs, Xtream credentials and EPG sources) keeps a field dirty until its latest version is up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlaylistSqlStatementsTest {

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
        return db.update(new PlaylistSqlStatements(db, index).createQuery(), values);
    }

    @Test
    public void activatingAPlaylistDeactivatesTheOwnersOtherPlaylistsOnly() {
        db.execSQL("INSERT INTO playlists (playlistId, userOwnerId, isActive) VALUES (1, 7, 1), (2, 7, 0), (3, 8, 1)");
        // setActivePlaylist(userId 7, playlistId 2) binds (2, 7)
        assertEquals(2, run(4, 2L, 7L));
        assertEquals("0|1|1", db.query("SELECT group_concat(isActive, '|') FROM"
                + " (SELECT isActive FROM playlists ORDER BY playlistId)"));
    }

    @Test
    public void aSyncedFieldStaysDirtyUntilItsLatestVersionIsUploaded() {
        // {owner-checked mark, unconditional mark, clear}, per field as CombinedDao wires them
        int[][] statements = {{23, 22, 25}, {27, 26, 12}, {14, 13, 16}};
        String[] fields = {"serverUrls", "xtreamCredentials", "epgSources"};
        db.execSQL("INSERT INTO playlist_sync_mapping (playlistId, remotePlaylistUuid, userId) VALUES (1, 'r1', 7)");
        for (int i = 0; i < fields.length; i++) {
            String state = "SELECT " + fields[i] + "Dirty || '|' || " + fields[i] + "Version FROM playlist_sync_mapping";
            int[] s = statements[i];
            assertEquals(fields[i], 0, run(s[0], 1L, 7L, "other"));
            assertEquals(fields[i], 1, run(s[0], 1L, 7L, "r1"));
            // already dirty: the owner-checked mark leaves the version
            assertEquals(fields[i], 0, run(s[0], 1L, 7L, "r1"));
            assertEquals(fields[i], "1|1", db.query(state));
            // a later local change always raises the version
            assertEquals(fields[i], 1, run(s[1], 1L));
            // so the upload of version 1 finishing now does not clear it; the upload of version 2 does
            assertEquals(fields[i], 0, run(s[2], 1L, 7L, "r1", 1L));
            assertEquals(fields[i], 1, run(s[2], 1L, 7L, "r1", 2L));
            assertEquals(fields[i], "0|2", db.query(state));
        }
    }
}
