package app.database.adapters;

import android.database.Cursor;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;
import app.epg3.OpenHelperDelegate;
import java.util.Collections;
import org.robolectric.RuntimeEnvironment;

/**
 * An in-memory SQLite database with the tables the app's Room open helper creates (OpenHelperDelegate, schema 46),
 * opened as AppDatabase_Impl opens it, so statement holders and DAO implementations can be built on it.
 */
public final class SchemaDatabase extends RoomDatabase {

    private SchemaDatabase() {
    }

    /** Opens a new database; the tests' rows skip their parents (users, playlists), so foreign keys are off. */
    public static SchemaDatabase open() {
        SchemaDatabase db = new SchemaDatabase();
        db.init(new DatabaseConfiguration(RuntimeEnvironment.getApplication(), null, new FrameworkSQLiteOpenHelperFactory(),
                new RoomDatabase.MigrationContainer(), Collections.emptyList(), true, RoomDatabase.JournalMode.TRUNCATE,
                Runnable::run, false, null));
        db.getOpenHelper().getWritableDatabase().execSQL("PRAGMA foreign_keys = OFF");
        return db;
    }

    /** Runs one statement on the writable database, as the tests insert their rows. */
    void execSQL(String sql) {
        getOpenHelper().getWritableDatabase().execSQL(sql);
    }

    /** Compiles one statement, binds the values in order and returns the rows it changed. */
    int update(String sql, Object... values) {
        SupportSQLiteStatement statement = getOpenHelper().getWritableDatabase().compileStatement(sql);
        SimpleSQLiteQuery.bind(statement, values);
        return statement.executeUpdateDelete();
    }

    /** The first column of the first row of a query, as text; null when there is no row. */
    String query(String sql) {
        try (Cursor cursor = getOpenHelper().getWritableDatabase().query(sql)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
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
