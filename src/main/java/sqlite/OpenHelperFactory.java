package sqlite;

import android.content.Context;

import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;

/**
 * The open-helper factory of WaveUtils.createWorkManagerImpl's work database: the framework
 * helper with the requested name and callback, kept out of the backup directory and allowed to
 * lose data when it recovers from a corrupt file.
 */
public final class OpenHelperFactory implements SupportSQLiteOpenHelper.Factory {
    private final Context context;

    public OpenHelperFactory(Context context) {
        this.context = context;
    }

    @Override
    public SupportSQLiteOpenHelper create(SupportSQLiteOpenHelper.Configuration configuration) {
        SupportSQLiteOpenHelper.Configuration.Builder builder = SupportSQLiteOpenHelper.Configuration.builder(context);
        builder.name(configuration.name).callback(configuration.callback).noBackupDirectory(true).allowDataLossOnRecovery(true);
        return new FrameworkSQLiteOpenHelperFactory().create(builder.build());
    }
}
