/*
 * Runs the owner's channel sync with the given cache, filter, since time and force flag, and
 * returns the resulting count boxed as an Integer.
 */
package app.cache2;

import androidx.recyclerview.widget.KindStateHolder;

import com.google.crypto.tink.internal.s;

import java.util.concurrent.Callable;

public final class CountCallable implements Callable {
    public final ChannelLoader owner;
    public final int[] countHolder;
    public final KindStateHolder cache;
    public final s filter;
    public final long since;
    public final boolean force;

    public CountCallable(ChannelLoader owner, int[] countHolder, KindStateHolder cache, s filter, long since, boolean force) {
        this.owner = owner;
        this.countHolder = countHolder;
        this.cache = cache;
        this.filter = filter;
        this.since = since;
        this.force = force;
    }

    @Override
    public Object call() {
        int count = owner.syncChannels(cache, filter, since, force);
        // The count is also written to countHolder[0] so a caller holding the array can read it
        // without the Future.
        countHolder[0] = count;
        return count;
    }
}
