/*
 * Immutable holder bundling an update service, a database, a content hash DAO and a kind value. It
 * has no behavior of its own and checks none of them for null.
 */
package app.epg3;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.UpdateService;
import com.albevo.wave_iptv.dao.ContentHashDao;

public final class UpdateServiceDeps {
    public final int kind;
    public final UpdateService service;
    public final AppDatabase database;
    public final ContentHashDao hashDao;

    public UpdateServiceDeps(UpdateService updateService, AppDatabase appDatabase, ContentHashDao contentHashDao, int kind) {
        this.kind = kind;
        this.service = updateService;
        this.database = appDatabase;
        this.hashDao = contentHashDao;
    }
}
