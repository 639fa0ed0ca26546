package app.cache2;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.dao.ContentHashDao;

/** Holds the loader, database and content hash DAO for one kind of content. */
public final class SyncContext {
    /**
     * Stored as given, with no range check; all fields are set once in the constructor.
     */
    public final int kind;
    public final ChannelLoader owner;
    public final AppDatabase database;
    public final ContentHashDao hashDao;

    public SyncContext(ChannelLoader owner, AppDatabase appDatabase, ContentHashDao contentHashDao, int kind) {
        this.kind = kind;
        this.owner = owner;
        database = appDatabase;
        hashDao = contentHashDao;
    }
}
