/*
 * Takes a Throwable, turns it into an error code with SyncApiException.errorCodeOf, and records
 * that code through the listener's owner for the listener's key. It always returns null.
 */
package app.dao;

import java.util.function.Function;

import app.channel.ChannelListener;

import app.ui.StreamKey;

public final class SyncErrorHandler implements Function {
    public final int kind;
    public final ChannelListener context;

    public SyncErrorHandler(ChannelListener context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public final Object apply(Object object) {
        Throwable error = (Throwable) object;
        // Both cases run the same call, so the result doesn't depend on kind.
        switch (kind) {
            case 0:
                ChannelListener listener = context;
                listener.owner.recordError(listener.key, SyncApiException.errorCodeOf(error));
                return null;
            default:
                ChannelListener errorListener = context;
                errorListener.owner.recordError(errorListener.key, SyncApiException.errorCodeOf(error));
                return null;
        }
    }
}
