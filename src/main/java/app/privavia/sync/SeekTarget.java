/*
 * Holds the percentage at which AutoSeekListener resumes an item, together with the item's
 * revision at construction. isSeekable checks that state again before the seek.
 */
package app.privavia.sync;

import android.content.Context;

import app.onboarding.callbacks.LatencyCache;

import integration.IntegrationStore;
import integration.SyncProvider;

public final class SeekTarget {
    public final LatencyCache item;
    public final double percent;
    public final long revision;

    public SeekTarget(Context context, LatencyCache item, double percent) {
        this.item = item;
        this.percent = percent;
        // Captured once, so isSeekable rejects the target after any revision change for
        // item.maxSize.
        this.revision = IntegrationStore.getRevision(context, item.maxSize);
    }

    public final boolean isSeekable(Context context) {
        // Requires the same session, PRIVAVIA as the transition provider, no pending transition,
        // and an unchanged revision.
        return PrivaViaRepository.getInstance(context).session.isCurrentSession(item) && IntegrationStore.getTransition(context, item.maxSize) == SyncProvider.PRIVAVIA && !IntegrationStore.hasTransition(context, item.maxSize) && IntegrationStore.getRevision(context, item.maxSize) == revision;
    }
}
