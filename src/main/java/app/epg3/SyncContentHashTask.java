/*
 * Applies one list-based database change for the service's user and playlist, then deletes the
 * content hashes of the same items for the matching content type. Kind 0 updates the series order,
 * kind 1 deletes films by id, and any other kind sets the group for channels.
 */
package app.epg3;

import com.albevo.wave_iptv.UpdateService;
import com.albevo.wave_iptv.dao.ContentHashDao;

import java.util.ArrayList;

public final class SyncContentHashTask implements Runnable {
    public final int kind;

    public final UpdateService service;
    public final ArrayList list;
    public final ContentHashDao dao;

    public SyncContentHashTask(UpdateService service, ArrayList list, ContentHashDao dao, int kind) {
        this.kind = kind;
        this.service = service;
        this.list = list;
        this.dao = dao;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                UpdateService service = this.service;
                ArrayList list = this.list;
                ContentHashDao dao = this.dao;

                // The content table changes first. If that call throws, the hash deletion below
                // does not run and the hashes stay.
                service.database
                        .seriesDao()
                        .updateOrder(list, service.userId, service.playlistId);

                // Hashes are scoped by user, playlist and the type string serie, so the hashes of
                // other content types are untouched.
                dao.deleteHashesFor(service.userId, service.playlistId, "serie", list);
                break;
            }
            case 1: {
                UpdateService service = this.service;
                ArrayList list = this.list;
                ContentHashDao dao = this.dao;

                service.database
                        .filmDao()
                        .deleteByIds(list, service.userId, service.playlistId);

                dao.deleteHashesFor(service.userId, service.playlistId, "film", list);
                break;
            }
            default: {
                UpdateService service = this.service;
                ArrayList list = this.list;
                ContentHashDao dao = this.dao;

                service.database
                        .channelDao()
                        .setGroupForIds(list, service.userId, service.playlistId);

                dao.deleteHashesFor(service.userId, service.playlistId, "channel", list);
                break;
            }
        }
    }
}
