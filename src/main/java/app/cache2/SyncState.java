/*
 * Keeps a cache map, a pending set and a SeriesIndex together as one value.
 */
package app.cache2;

import java.util.HashMap;
import java.util.HashSet;

public final class SyncState {

    public final HashMap cacheMap;
    public final HashSet pendingSet;
    public final SeriesIndex state;

    public SyncState(HashMap cacheMap, HashSet pendingSet, SeriesIndex state) {
        this.cacheMap = cacheMap;
        this.pendingSet = pendingSet;
        this.state = state;
    }
}
