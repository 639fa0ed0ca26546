/*
 * Collects the answers of one round of watch-status queries and turns them into a single favorite
 * badge on a poster holder. All callbacks built by one bindWatchBadges call share the resolved
 * flag and the pending counter, so the first true answer wins and false is recorded only after
 * every query has answered false; either outcome is cached in the adapter's extras map under the
 * bound key.
 */
package app.grid;

import java.util.HashMap;
import java.util.function.Consumer;

public final class BadgeCallback implements Consumer {

    public final PosterViewHolder holder;
    public final String key;
    public final int generation;
    public final boolean[] resolved;
    public final boolean fromPrimary;
    public final int[] pending;

    public BadgeCallback(PosterViewHolder holder, String key, int generation, boolean[] resolved, boolean fromPrimary, int[] pending) {
        this.holder = holder;
        this.key = key;
        this.generation = generation;
        this.resolved = resolved;
        this.fromPrimary = fromPrimary;
        this.pending = pending;
    }

    @Override
    public final void accept(Object obj) {
        Boolean status = (Boolean) obj;
        PosterViewHolder holder = this.holder;
        CardAdapter adapter = holder.adapter;
        HashMap extras = adapter.extras;
        boolean fromPrimary = this.fromPrimary;
        // Answers for a holder that has since been rebound, or that arrive after the outcome is
        // settled, are dropped.
        if (this.key.equals(holder.boundId)
                && holder.bindGeneration == this.generation
                && !this.resolved[0]) {
            if (status) {
                this.resolved[0] = true;
                extras.put(this.key, Boolean.TRUE);
                holder.updateFavoriteAndWatched(true, fromPrimary);
            } else {
                int[] pending = this.pending;
                // Example: with three queries the counter goes 3, 2, 1, 0, and only the third
                // false settles the result.
                int remaining = pending[0] - 1;
                pending[0] = remaining;
                if (remaining <= 0) {
                    this.resolved[0] = true;
                    extras.put(this.key, Boolean.FALSE);
                    holder.updateFavoriteAndWatched(false, fromPrimary);
                }
            }
        }
    }
}
