package app.cache2;

import com.albevo.wave_iptv.dao.ContentHashDao;

import java.util.ArrayList;

/** Runnable that saves a batch of series (kind 0), channels (kind 1) or films (other
 * kinds) for the owner's user and playlist, then passes the batch to the content hash DAO. */
public final class ContentSaveTask implements Runnable {
    /**
     * 0 selects series and 1 selects channels; every other value selects films.
     */
    public final int kind;
    public final ChannelLoader owner;
    public final ArrayList items;
    public final ContentHashDao hashDao;

    public ContentSaveTask(ChannelLoader owner, ArrayList items, ContentHashDao hashDao, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.items = items;
        this.hashDao = hashDao;
    }

    @Override
    public void run() {
        // Each branch first writes through the content DAO and then calls the hash DAO with the
        // same items. User and playlist ids are read from the owner when the task runs, not when
        // it is built.
        switch (kind) {
            case 0 -> {
                ChannelLoader o = owner;
                o.database.serieDao().updateOrder(items, o.userId, o.playlistId);
                hashDao.deleteHashesFor(o.userId, o.playlistId, "serie", items);
            }
            case 1 -> {
                ChannelLoader o = owner;
                o.database.channelDao().setGroupForIds(items, o.userId, o.playlistId);
                hashDao.deleteHashesFor(o.userId, o.playlistId, "channel", items);
            }
            default -> {
                ChannelLoader o = owner;
                o.database.filmDao().deleteByIds(items, o.userId, o.playlistId);
                hashDao.deleteHashesFor(o.userId, o.playlistId, "film", items);
            }
        }
    }
}
