package app.ratings;

import java.util.List;
import java.util.function.Function;

import app.channel.ChannelListener;
import app.dao.MediaRef;
import app.dao.SyncManager;
import app.ui.StreamKey;

/**
 * The mode decides the behaviour. Mode 0 stores a fetched list on the client. Any other mode
 * starts a "playback_remove" fetch.
 */
public final class PlaybackListMapper implements Function {
    public final int mode;
    public final Object source;
    public final long token;

    public PlaybackListMapper(Object source, long token, int mode) {
        this.mode = mode;
        this.source = source;
        this.token = token;
    }

    @Override
    public final Object apply(Object input) {
        switch (mode) {
            case 0: {
                XtreamApiClient xtreamApiClient = (XtreamApiClient) source;
                long expected = token;
                List list = (List) input;
                // The list is stored only if no newer request changed generation since the
                // token was taken, so stale results never overwrite newer ones. The list is
                // returned either way.
                synchronized (xtreamApiClient) {
                    if (xtreamApiClient.generation == expected) {
                        xtreamApiClient.hosts = list;
                    }
                }
                return list;
            }
            default:
                ChannelListener listener = (ChannelListener) source;
                long token = this.token;
                MediaRef ref = (MediaRef) input;
                SyncManager syncManager = listener.owner;
                StreamKey streamKey = listener.key;

                // The token is passed through unchanged to submitEdit.
                return syncManager.submitEdit(streamKey, ref, "playback_remove", token, false);
        }
    }
}
