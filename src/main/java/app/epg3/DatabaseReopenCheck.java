package app.epg3;

import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Single-method callback that receives a SupportSQLiteDatabase as its result.
 */
public interface DatabaseReopenCheck {
    void onResult(SupportSQLiteDatabase database);
}
