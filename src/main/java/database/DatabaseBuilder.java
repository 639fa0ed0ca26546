package database;

import android.content.Context;

import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * The settings WaveUtils.createWorkManagerImpl gives its Room database, held in fields as the
 * caller sets them; build() hands them to Room's own builder. A null name gives an in-memory
 * database.
 */
public final class DatabaseBuilder {
    private final Context context;
    private final Class<? extends RoomDatabase> klass;
    private final String name;
    private final ArrayList<Migration> migrations = new ArrayList<>();
    public final List<RoomDatabase.Callback> callbacks = new ArrayList<>();
    public boolean allowMainThreadQueries;
    public SupportSQLiteOpenHelper.Factory openHelperFactory;
    public Executor queryExecutor;
    /** False lets Room drop and recreate the database when no migration path exists. */
    public boolean requireMigration = true;
    /** True lets Room drop and recreate the database on a downgrade. */
    public boolean destructiveFallback;

    public DatabaseBuilder(Context context, Class<? extends RoomDatabase> klass, String name) {
        this.context = context;
        this.klass = klass;
        this.name = name;
    }

    public DatabaseBuilder addMigrations(Migration... added) {
        Collections.addAll(migrations, added);
        return this;
    }

    public RoomDatabase build() {
        RoomDatabase.Builder<? extends RoomDatabase> builder = new RoomDatabase.Builder<>(context, klass, name);
        if (allowMainThreadQueries) {
            builder.allowMainThreadQueries();
        }
        if (openHelperFactory != null) {
            builder.openHelperFactory(openHelperFactory);
        }
        if (queryExecutor != null) {
            builder.setQueryExecutor(queryExecutor);
        }
        for (RoomDatabase.Callback callback : callbacks) {
            builder.addCallback(callback);
        }
        builder.addMigrations(migrations.toArray(new Migration[0]));
        // Room sets these two switches only in pairs: fallbackToDestructiveMigration gives
        // (requireMigration false, destructive downgrade true), the pair the work database uses;
        // fallbackToDestructiveMigrationOnDowngrade gives (true, true).
        if (!requireMigration) {
            builder.fallbackToDestructiveMigration();
        } else if (destructiveFallback) {
            builder.fallbackToDestructiveMigrationOnDowngrade();
        }
        return builder.build();
    }
}
