/*
 * Tracks a sync run with a volatile generation checked by matchesGeneration, a running flag, and
 * pending and result lists.
 */
package app.epg2;

import java.util.ArrayList;

public final class SyncState {

    public volatile int generation;

    public boolean running = false;

    public final ArrayList pending = new ArrayList();

    public final ArrayList results = new ArrayList();

    public final boolean matchesGeneration(int generation) {
        return generation == this.generation;
    }
}
