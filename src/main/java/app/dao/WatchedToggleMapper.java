package app.dao;

import java.util.function.Function;

import app.channel.ChannelListener;

import app.ui.StreamKey;

/**
 * Maps a resolved MediaRef to a submitEdit call, using the listener's key and flag. The action is
 * "watched" or "unwatched" depending on the watched field.
 */
public final class WatchedToggleMapper implements Function {
    public final ChannelListener context;
    public final boolean watched;
    public final long position;

    public WatchedToggleMapper(ChannelListener context, boolean watched, long position) {
        this.context = context;
        this.watched = watched;
        this.position = position;
    }

    @Override
    public final Object apply(Object object) {
        MediaRef resolved = (MediaRef) object;
        ChannelListener listener = context;
        return listener.owner.submitEdit(
                listener.key,
                resolved,
                watched ? "watched" : "unwatched",
                position,
                listener.flag);
    }
}
