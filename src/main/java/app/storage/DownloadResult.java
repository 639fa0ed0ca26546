package app.storage;

import android.database.sqlite.SQLiteProgram;

import androidx.sqlite.db.SupportSQLiteProgram;

/**
 * The SupportSQLiteProgram view of a framework SQLiteProgram, so that a SupportSQLiteQuery can bind
 * its arguments onto the compiled query in CursorFactory. Each call goes to the same method of the
 * wrapped program.
 */
public final class DownloadResult implements SupportSQLiteProgram {
    private final SQLiteProgram delegate;

    public DownloadResult(SQLiteProgram delegate) {
        this.delegate = delegate;
    }

    @Override
    public void bindNull(int index) {
        delegate.bindNull(index);
    }

    @Override
    public void bindLong(int index, long value) {
        delegate.bindLong(index, value);
    }

    @Override
    public void bindDouble(int index, double value) {
        delegate.bindDouble(index, value);
    }

    @Override
    public void bindString(int index, String value) {
        delegate.bindString(index, value);
    }

    @Override
    public void bindBlob(int index, byte[] value) {
        delegate.bindBlob(index, value);
    }

    @Override
    public void clearBindings() {
        delegate.clearBindings();
    }

    @Override
    public void close() {
        delegate.close();
    }
}
