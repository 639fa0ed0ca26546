package app.ui;

import app.misc.DispatchHolder;
import app.sports.CachedChannelCandidates;
import app.sports.CachedBroadcastMatch;
import app.sports.CachedMatch;
import app.sports.BootstrapCacheEntry;
import app.sports.ItemsSnapshot;
import app.sports.ProviderEventsCacheEntry;
import app.sports.RowsCacheEntry;

import java.util.LinkedHashMap;
import java.util.Map;

// The mode selects the key/value types checked and the size limit applied.
public final class LruCache2 extends LinkedHashMap {
    /**
     * Fixed at construction. Modes 1-5, 7 and 8 accept only String keys and one value type per
     * mode.
     */
    public final int mode;

    /**
     * In typed modes a non-String key reports false without reaching the map.
     */
    @Override
    public boolean containsKey(Object obj) {
        switch (this.mode) {
            case 1:
                return obj instanceof String ? super.containsKey((String) obj) : false;
            case 2:
                return obj instanceof String ? super.containsKey((String) obj) : false;
            case 3:
                return obj instanceof String ? super.containsKey((String) obj) : false;
            case 4:
                return obj instanceof String ? super.containsKey((String) obj) : false;
            case 5:
                return obj instanceof String ? super.containsKey((String) obj) : false;
            case 7:
                return obj instanceof String ? super.containsKey((String) obj) : false;
            case 8:
                return obj instanceof String ? super.containsKey((String) obj) : false;
            default:
                return super.containsKey(obj);
        }
    }

    /**
     * In typed modes a value of another type reports false without searching.
     */
    @Override
    public boolean containsValue(Object obj) {
        switch (this.mode) {
            case 1:
                return obj instanceof ItemsSnapshot ? super.containsValue((ItemsSnapshot) obj) : false;
            case 2:
                return obj instanceof BootstrapCacheEntry ? super.containsValue((BootstrapCacheEntry) obj) : false;
            case 3:
                return obj instanceof RowsCacheEntry ? super.containsValue((RowsCacheEntry) obj) : false;
            case 4:
                return obj instanceof CachedBroadcastMatch ? super.containsValue((CachedBroadcastMatch) obj) : false;
            case 5:
                return obj instanceof CachedMatch ? super.containsValue((CachedMatch) obj) : false;
            case 7:
                return obj instanceof CachedChannelCandidates ? super.containsValue((CachedChannelCandidates) obj) : false;
            case 8:
                return obj instanceof ProviderEventsCacheEntry ? super.containsValue((ProviderEventsCacheEntry) obj) : false;
            default:
                return super.containsValue(obj);
        }
    }

    /**
     * A wrong key type gives null, like an absent key. A stored value of another type throws
     * ClassCastException on the cast.
     */
    @Override
    public Object get(Object obj) {
        switch (this.mode) {
            case 1:
                return obj instanceof String ? (ItemsSnapshot) super.get((String) obj) : null;
            case 2:
                return obj instanceof String ? (BootstrapCacheEntry) super.get((String) obj) : null;
            case 3:
                return obj instanceof String ? (RowsCacheEntry) super.get((String) obj) : null;
            case 4:
                return obj instanceof String ? (CachedBroadcastMatch) super.get((String) obj) : null;
            case 5:
                return obj instanceof String ? (CachedMatch) super.get((String) obj) : null;
            case 7:
                return obj instanceof String ? (CachedChannelCandidates) super.get((String) obj) : null;
            case 8:
                return obj instanceof String ? (ProviderEventsCacheEntry) super.get((String) obj) : null;
            default:
                return super.get(obj);
        }
    }

    /**
     * A non-String key returns the default unchanged. A non-null default of the wrong type throws
     * ClassCastException.
     */
    @Override
    public Object getOrDefault(Object obj, Object v) {
        switch (this.mode) {
            case 1:
                return obj instanceof String ? (ItemsSnapshot) super.getOrDefault((String) obj, (ItemsSnapshot) v) : v;
            case 2:
                return obj instanceof String ? (BootstrapCacheEntry) super.getOrDefault((String) obj, (BootstrapCacheEntry) v) : v;
            case 3:
                return obj instanceof String ? (RowsCacheEntry) super.getOrDefault((String) obj, (RowsCacheEntry) v) : v;
            case 4:
                return obj instanceof String ? (CachedBroadcastMatch) super.getOrDefault((String) obj, (CachedBroadcastMatch) v) : v;
            case 5:
                return obj instanceof String ? (CachedMatch) super.getOrDefault((String) obj, (CachedMatch) v) : v;
            case 7:
                return obj instanceof String ? (CachedChannelCandidates) super.getOrDefault((String) obj, (CachedChannelCandidates) v) : v;
            case 8:
                return obj instanceof String ? (ProviderEventsCacheEntry) super.getOrDefault((String) obj, (ProviderEventsCacheEntry) v) : v;
            default:
                return super.getOrDefault(obj, v);
        }
    }

    /**
     * Removes only when both key and value have the mode's types and the pair matches.
     */
    @Override
    public boolean remove(Object obj, Object obj2) {
        switch (this.mode) {
            case 1:
                return (obj instanceof String) && (obj2 instanceof ItemsSnapshot) && super.remove((String) obj, (ItemsSnapshot) obj2);
            case 2:
                return (obj instanceof String) && (obj2 instanceof BootstrapCacheEntry) && super.remove((String) obj, (BootstrapCacheEntry) obj2);
            case 3:
                return (obj instanceof String) && (obj2 instanceof RowsCacheEntry) && super.remove((String) obj, (RowsCacheEntry) obj2);
            case 4:
                return (obj instanceof String) && (obj2 instanceof CachedBroadcastMatch) && super.remove((String) obj, (CachedBroadcastMatch) obj2);
            case 5:
                return (obj instanceof String) && (obj2 instanceof CachedMatch) && super.remove((String) obj, (CachedMatch) obj2);
            case 7:
                return (obj instanceof String) && (obj2 instanceof CachedChannelCandidates) && super.remove((String) obj, (CachedChannelCandidates) obj2);
            case 8:
                return (obj instanceof String) && (obj2 instanceof ProviderEventsCacheEntry) && super.remove((String) obj, (ProviderEventsCacheEntry) obj2);
            default:
                return super.remove(obj, obj2);
        }
    }

    @Override
    public final boolean removeEldestEntry(Map.Entry entry) {
        int size = size();
        switch (this.mode) {
            case 0:
                return size > 2000;
            case 1:
                return super.size() > 48;
            case 2:
                return super.size() > 6;
            case 3:
                return super.size() > 48;
            case 4:
                return super.size() > 32;
            case 5:
                return super.size() > 32;
            case 6:
                return size > 4096;
            case 7:
                return super.size() > 160;
            case 8:
                return super.size() > 24;
            case 9:
                return size > 32;
            case 10:
                return size > 128;
            case 11:
                return size > 32;
            case 12:
                return size > 48;
            case 13:
                return size > 64;
            case 14:
                return size > 10000;
            case 15:
                return size > 10000;
            case 16:
                return size > 80;
            case 17:
                return size > 80;
            case 18:
                return size > 80;
            case 19:
                return size > 40;
            case 20:
                return size > 40;
            // Unlisted modes, including negative ones, are capped at 160.
            default:
                return size > 160;
        }
    }

    /**
     * Default LinkedHashMap ordering is by insertion, so reads do not protect an entry from
     * eviction.
     */
    public LruCache2(int mode) {
        this.mode = mode;
    }

    @Override
    public Object remove(Object obj) {
        // In typed modes a non-String key returns null and leaves the map unchanged.
        switch (this.mode) {
            case 1:
                return obj instanceof String ? (ItemsSnapshot) super.remove((String) obj) : null;
            case 2:
                return obj instanceof String ? (BootstrapCacheEntry) super.remove((String) obj) : null;
            case 3:
                return obj instanceof String ? (RowsCacheEntry) super.remove((String) obj) : null;
            case 4:
                return obj instanceof String ? (CachedBroadcastMatch) super.remove((String) obj) : null;
            case 5:
                return obj instanceof String ? (CachedMatch) super.remove((String) obj) : null;
            case 7:
                return obj instanceof String ? (CachedChannelCandidates) super.remove((String) obj) : null;
            case 8:
                return obj instanceof String ? (ProviderEventsCacheEntry) super.remove((String) obj) : null;
            default:
                return super.remove(obj);
        }
    }

    /**
     * Arguments come in a different order from LinkedHashMap's (capacity, loadFactor,
     * accessOrder).
     */
    public LruCache2(float loadFactor, int initialCapacity, int mode, boolean accessOrder) {
        super(initialCapacity, loadFactor, accessOrder);
        this.mode = mode;
    }

    /**
     * The holder is not stored. Always mode 6 with access order, so each read refreshes an entry;
     * the cap is 4096.
     */
    public LruCache2(DispatchHolder holder) {
        super(16, 0.75f, true);
        this.mode = 6;
    }
}
