/*
 * LruCache whose sizing and removal hooks depend on the mode set at construction. Mode 0 sizes
 * maps of lists by their entry count and clears EpgCache's per-key tracking when a key leaves.
 * Mode 1 keeps default sizing and removes the key from EpgCache.sharedMap. Mode 2 sizes each
 * CacheEntry by its weight and drops it from ProgramCache.cache.
 */
package app.epg3;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import kotlin.ranges.RangesKt;

import androidx.collection.LruCache;

public final class MultiLruCache extends LruCache {
    public final int mode;

    @Override
    public int sizeOf(Object key, Object value) {
        switch (this.mode) {
            case 0:
                Map map = (Map) value;
                EpgCache epgCache = EpgCache.INSTANCE;
                int itemCount = 0;
                for (List list : (Collection<List>) map.values()) {
                    itemCount += list.size();
                }
                // Cost is one unit per 48 keys plus items, plus one. For example, 3 lists holding
                // 100 items in total give 103 / 48 + 1 = 3.
                return RangesKt.coerceAtLeast(((map.size() + itemCount) / 48) + 1, 1);
            case 1:
            default:
                return super.sizeOf(key, value);
            case 2:
                CacheEntry cacheEntry = (CacheEntry) value;
                return cacheEntry.weight;
        }
    }

    @Override
    public void entryRemoved(boolean evicted, Object key, Object oldValue, Object newValue) {
        switch (this.mode) {
            case 0:
                String mapKey = (String) key;
                Map newMap = (Map) newValue;
                // A null new value means the key was evicted or removed rather than replaced, so
                // the related state is cleared only then.
                if (newMap == null) {
                    EpgCache.timestamps.remove(mapKey);
                    EpgCache.stateSubjects.remove(mapKey);
                    EpgCache.activeKeys.remove(mapKey);
                    EpgCache.refreshingKeys.remove(mapKey);
                    EpgCache.queuedKeys.remove(mapKey);
                    return;
                }
                return;
            case 1:
                String listKey = (String) key;
                List newList = (List) newValue;
                if (newList == null) {
                    EpgCache.sharedMap.remove(listKey);
                    return;
                }
                return;
            case 2:
                EpgKey epgKey = (EpgKey) key;
                CacheEntry oldEntry = (CacheEntry) oldValue;
                CacheEntry newEntry = (CacheEntry) newValue;
                if (newEntry == null) {
                    // The two-argument remove deletes the key only while it still maps to the
                    // evicted entry, so a newer entry stored under that key stays.
                    ProgramCache.cache.remove(epgKey, oldEntry);
                    return;
                }
                return;
            default:
                super.entryRemoved(evicted, key, oldValue, newValue);
                return;
        }
    }

    public MultiLruCache(int maxSize, int mode) {
        super(maxSize);
        this.mode = mode;
    }
}
