package app.channel;

import app.dao.SyncManager;
import app.ui.StreamKey;

/**
 * The sync manager and stream key a pending sync call works for, with the flag handed on to
 * SyncManager.fetchAsync.
 */
public final class ChannelListener {
    public final SyncManager owner;
    public final StreamKey key;
    public final boolean flag;

    public ChannelListener(SyncManager owner, StreamKey key, boolean flag) {
        this.owner = owner;
        this.key = key;
        this.flag = flag;
    }
}
