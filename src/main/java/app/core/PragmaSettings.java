package app.core;

import androidx.sqlite.db.SupportSQLiteDatabase;

public final class PragmaSettings implements AutoCloseable {
    public final SupportSQLiteDatabase connection;
    public final int synchronous;
    public final int tempStore;
    public final int cacheSize;

    public PragmaSettings(SupportSQLiteDatabase databaseWrapper, int synchronous, int tempStore, int cacheSize) {
        this.connection = databaseWrapper;
        this.synchronous = synchronous;
        this.tempStore = tempStore;
        this.cacheSize = cacheSize;
    }

    public static PragmaSettings open(SupportSQLiteDatabase db) {
        // The values passed here (2, 0 and -2000) match SQLite's stock defaults of FULL, DEFAULT
        // and a 2000 KiB cache.
        int oldSynchronous = StringUtils.queryInt(db, "PRAGMA synchronous", 2);
        int oldTempStore = StringUtils.queryInt(db, "PRAGMA temp_store", 0);
        int oldCacheSize = StringUtils.queryInt(db, "PRAGMA cache_size", -2000);
        try {
            db.execSQL("PRAGMA synchronous = OFF");
        } catch (Exception unused) {
        }
        try {
            db.execSQL("PRAGMA temp_store = FILE");
        } catch (Exception unused2) {
        }
        try {
            // A negative cache_size is in KiB, so -24000 asks for about 24,000 KiB of page cache.
            db.execSQL("PRAGMA cache_size = -24000");
        } catch (Exception unused3) {
        }
        return new PragmaSettings(db, oldSynchronous, oldTempStore, oldCacheSize);
    }

    @Override
    public final void close() {
        SupportSQLiteDatabase db = this.connection;
        String si = "PRAGMA synchronous = " + this.synchronous;
        try {
            db.execSQL(si);
        } catch (Exception unused) {
        }
        String st = "PRAGMA temp_store = " + this.tempStore;
        try {
            db.execSQL(st);
        } catch (Exception unused2) {
        }
        String sc = "PRAGMA cache_size = " + this.cacheSize;
        try {
            db.execSQL(sc);
        } catch (Exception unused3) {
        }
    }
}
