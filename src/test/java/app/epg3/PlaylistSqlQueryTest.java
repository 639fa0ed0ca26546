/*
 * Runs the statement from PlaylistSqlQuery on a database from SchemaDatabase.open, binding a
 * playlist id and two formatted timestamps as the window's edges. It checks that the playlist's
 * programmes lying wholly outside the window are deleted, while those overlapping an edge, and
 * every other playlist's, stay.
 */
package app.epg3;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;
import androidx.sqlite.db.SupportSQLiteStatement;
import app.core.StringUtils;
import app.database.adapters.SchemaDatabase;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The EPG DAO runs this statement, bound as it binds it: the storage maintenance
 * (StorageMaintenance through EpgRoomDao.deleteEntriesOutside) keeps each playlist's programmes inside its window.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlaylistSqlQueryTest {

    /**
     * JUnit makes a new test instance per test method, so each test opens its own database.
     */
    private final SchemaDatabase db = SchemaDatabase.open();

    private static final long HOUR = 3_600_000L;
    /**
     * A fixed instant, so the outcome doesn't depend on the clock.
     */
    private static final long NOW = 1_780_000_000_000L;

    /**
     * Start and stop are stored as text made by StringUtils.formatTimestamp, the same formatting
     * used for the bound window edges.
     */
    private void programme(long playlistId, String title, long start, long stop) {
        db.getOpenHelper().getWritableDatabase().execSQL("INSERT INTO epg (playlistId, channel, title, start, stop)"
                + " VALUES (" + playlistId + ", 'c', '" + title + "', '" + StringUtils.formatTimestamp(start) + "', '"
                + StringUtils.formatTimestamp(stop) + "')");
    }

    private List<String> column(String sql) {
        List<String> values = new ArrayList<>();
        try (Cursor cursor = db.query(sql, null)) {
            while (cursor.moveToNext()) {
                values.add(cursor.getString(0));
            }
        }
        return values;
    }

    @Test
    public void maintenanceKeepsOnlyTheProgrammesOverlappingThePlaylistsWindow() {
        programme(2, "ended", NOW - 30 * HOUR, NOW - 25 * HOUR);
        programme(2, "spansStart", NOW - 25 * HOUR, NOW - 23 * HOUR);
        programme(2, "now", NOW, NOW + HOUR);
        programme(2, "spansEnd", NOW + 47 * HOUR, NOW + 49 * HOUR);
        programme(2, "later", NOW + 49 * HOUR, NOW + 50 * HOUR);
        programme(3, "otherPlaylist", NOW - 30 * HOUR, NOW - 25 * HOUR);
        PlaylistSqlQuery query = new PlaylistSqlQuery(db, 5);
        SupportSQLiteStatement statement = query.acquire();
        // Parameter 1 is the playlist id, 2 the window start (NOW - 24 h), 3 the window end (NOW +
        // 48 h).
        statement.bindLong(1, 2);
        statement.bindString(2, StringUtils.formatTimestamp(NOW - 24 * HOUR));
        statement.bindString(3, StringUtils.formatTimestamp(NOW + 48 * HOUR));
        // "ended" (-30..-25 h) stops before the start and "later" (+49..+50 h) starts after the
        // end, so exactly these 2 go; spansStart (-25..-23 h) and spansEnd (+47..+49 h) each
        // overlap an edge and stay.
        assertEquals(2, statement.executeUpdateDelete());
        query.release(statement);
        // Ordering by id gives a fixed order to compare against.
        assertEquals(List.of("spansStart", "now", "spansEnd", "otherPlaylist"), column("SELECT title FROM epg ORDER BY id"));
    }
}
