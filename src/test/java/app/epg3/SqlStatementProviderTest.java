package app.epg3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;
import com.albevo.wave_iptv.dao.EpgChannelSourceOverrideDao_Impl;
import com.albevo.wave_iptv.entity.EpgChannelSourceOverrideEntity;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The EPG source sync (EpgSourceSyncTask) and the channel matcher (EpgSyncTask, DeferredAction) clear a channel's
 * preferred EPG source through EpgChannelSourceOverrideDao_Impl, whose statements are these, run on the app's schema.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SqlStatementProviderTest {

    /** An in-memory database with the app's schema (OpenHelperDelegate), opened as AppDatabase_Impl opens it. */
    static final class Db extends RoomDatabase {
        static Db open() {
            Db db = new Db();
            db.init(new DatabaseConfiguration(RuntimeEnvironment.getApplication(), null, new FrameworkSQLiteOpenHelperFactory(),
                    new RoomDatabase.MigrationContainer(), Collections.emptyList(), true, RoomDatabase.JournalMode.TRUNCATE,
                    Runnable::run, false, null));
            // the rows below skip their parents (users, playlists), so foreign keys are off
            db.getOpenHelper().getWritableDatabase().execSQL("PRAGMA foreign_keys = OFF");
            return db;
        }

        void exec(String sql) {
            getOpenHelper().getWritableDatabase().execSQL(sql);
        }

        @Override
        protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
            return config.sqliteOpenHelperFactory.create(new SupportSQLiteOpenHelper.Configuration(config.context, null,
                    new RoomOpenHelper(config, new OpenHelperDelegate(this), "test", "test"), false, false));
        }

        @Override
        protected InvalidationTracker createInvalidationTracker() {
            return new InvalidationTracker(this);
        }

        @Override
        public void clearAllTables() {
        }
    }

    private Db db;
    private EpgChannelSourceOverrideDao_Impl dao;

    @Before
    public void setUp() {
        db = Db.open();
        dao = new EpgChannelSourceOverrideDao_Impl(db);
        db.exec("INSERT INTO chaines_tv (id, userId, playlistId) VALUES (10, 1, 2), (11, 1, 2), (14, 1, 3)");
        db.exec("INSERT INTO playlist_epg_source (sourceId, userId, playlistId, url, priority) VALUES (5, 1, 2, 'a', 0), (6, 1, 3, 'b', 0)");
    }

    private void override(long userId, long playlistId, int channelId, long sourceId) {
        EpgChannelSourceOverrideEntity entity = new EpgChannelSourceOverrideEntity();
        entity.userId = userId;
        entity.playlistId = playlistId;
        entity.localChannelId = channelId;
        entity.preferredSourceId = sourceId;
        dao.insertOverride(entity);
    }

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
        dao.deleteOverridesForPlaylist(1, 2);
        assertEquals(List.of(10L, 13L), channels(1, 2));
        dao.clearOverrides(1, 2);
        assertEquals(List.of(10L), channels(1, 2));
        assertEquals(List.of(15L), channels(1, 3));
    }

    @Test
    public void matcherDeletesOnlyTheOneChannelsOverride() {
        override(1, 2, 10, 5);
        override(1, 2, 11, 5);
        override(1, 3, 10, 6);
        dao.deleteOverride(10, 1, 2);
        assertNull(dao.findOverride(10, 1, 2));
        assertEquals(List.of(11L), channels(1, 2));
        assertEquals(List.of(10L), channels(1, 3));
    }
}
