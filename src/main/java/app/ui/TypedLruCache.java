/*
 * A LinkedHashMap whose mode, fixed at construction, chooses a size cap and, for modes 1 to 5, 7
 * and 8, a String key type and one value type. The overridden lookups and removals answer false,
 * null or the supplied default for a key or value of another type instead of consulting the map,
 * while removeEldestEntry trims the oldest entry after each insertion once the cap is exceeded.
 * With access order enabled this gives a least-recently-used cache; with insertion order it drops
 * entries first in, first out.
 */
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
public final class TypedLruCache extends LinkedHashMap {
    /**
     * Checked by every override; modes 0, 6 and 9 to 20 only get a size cap, and any mode not
     * listed falls back to no type checks and a cap of 160.
     */
    public final int mode;

    @Override
    public boolean containsKey(Object key) {
        // A null or non-String key yields false in the typed modes without touching the map,
        // although a plain LinkedHashMap would accept a null key; other modes delegate directly.
        switch (this.mode) {
            case 1:
                return key instanceof String ? super.containsKey((String) key) : false;
            case 2:
                return key instanceof String ? super.containsKey((String) key) : false;
            case 3:
                return key instanceof String ? super.containsKey((String) key) : false;
            case 4:
                return key instanceof String ? super.containsKey((String) key) : false;
            case 5:
                return key instanceof String ? super.containsKey((String) key) : false;
            case 7:
                return key instanceof String ? super.containsKey((String) key) : false;
            case 8:
                return key instanceof String ? super.containsKey((String) key) : false;
            default:
                return super.containsKey(key);
        }
    }

    @Override
    public boolean containsValue(Object value) {
        // In typed modes only an instance of the mode's value class is searched for, so null or a
        // value of any other class returns false.
        switch (this.mode) {
            case 1:
                return value instanceof ItemsSnapshot ? super.containsValue((ItemsSnapshot) value) : false;
            case 2:
                return value instanceof BootstrapCacheEntry ? super.containsValue((BootstrapCacheEntry) value) : false;
            case 3:
                return value instanceof RowsCacheEntry ? super.containsValue((RowsCacheEntry) value) : false;
            case 4:
                return value instanceof CachedBroadcastMatch ? super.containsValue((CachedBroadcastMatch) value) : false;
            case 5:
                return value instanceof CachedMatch ? super.containsValue((CachedMatch) value) : false;
            case 7:
                return value instanceof CachedChannelCandidates ? super.containsValue((CachedChannelCandidates) value) : false;
            case 8:
                return value instanceof ProviderEventsCacheEntry ? super.containsValue((ProviderEventsCacheEntry) value) : false;
            default:
                return super.containsValue(value);
        }
    }

    @Override
    public Object get(Object key) {
        // A non-String key returns null, indistinguishable from an absent key. put is not
        // overridden, so types are checked only when reading: a stored value of another class
        // makes the cast throw ClassCastException. In access-order mode a successful lookup also
        // moves the entry to the newest end.
        switch (this.mode) {
            case 1:
                return key instanceof String ? (ItemsSnapshot) super.get((String) key) : null;
            case 2:
                return key instanceof String ? (BootstrapCacheEntry) super.get((String) key) : null;
            case 3:
                return key instanceof String ? (RowsCacheEntry) super.get((String) key) : null;
            case 4:
                return key instanceof String ? (CachedBroadcastMatch) super.get((String) key) : null;
            case 5:
                return key instanceof String ? (CachedMatch) super.get((String) key) : null;
            case 7:
                return key instanceof String ? (CachedChannelCandidates) super.get((String) key) : null;
            case 8:
                return key instanceof String ? (ProviderEventsCacheEntry) super.get((String) key) : null;
            default:
                return super.get(key);
        }
    }

    @Override
    public Object getOrDefault(Object key, Object v) {
        // A non-String key returns the default as given; for a String key the default is cast to
        // the mode's value class first, so a default of another type throws ClassCastException
        // even when the key is present.
        switch (this.mode) {
            case 1:
                return key instanceof String ? (ItemsSnapshot) super.getOrDefault((String) key, (ItemsSnapshot) v) : v;
            case 2:
                return key instanceof String ? (BootstrapCacheEntry) super.getOrDefault((String) key, (BootstrapCacheEntry) v) : v;
            case 3:
                return key instanceof String ? (RowsCacheEntry) super.getOrDefault((String) key, (RowsCacheEntry) v) : v;
            case 4:
                return key instanceof String ? (CachedBroadcastMatch) super.getOrDefault((String) key, (CachedBroadcastMatch) v) : v;
            case 5:
                return key instanceof String ? (CachedMatch) super.getOrDefault((String) key, (CachedMatch) v) : v;
            case 7:
                return key instanceof String ? (CachedChannelCandidates) super.getOrDefault((String) key, (CachedChannelCandidates) v) : v;
            case 8:
                return key instanceof String ? (ProviderEventsCacheEntry) super.getOrDefault((String) key, (ProviderEventsCacheEntry) v) : v;
            default:
                return super.getOrDefault(key, v);
        }
    }

    @Override
    public boolean remove(Object key, Object value) {
        // Both key and value must have the expected types; the short-circuit && stops before
        // super.remove otherwise and returns false, leaving the entry in place.
        switch (this.mode) {
            case 1:
                return (key instanceof String) && (value instanceof ItemsSnapshot) && super.remove((String) key, (ItemsSnapshot) value);
            case 2:
                return (key instanceof String) && (value instanceof BootstrapCacheEntry) && super.remove((String) key, (BootstrapCacheEntry) value);
            case 3:
                return (key instanceof String) && (value instanceof RowsCacheEntry) && super.remove((String) key, (RowsCacheEntry) value);
            case 4:
                return (key instanceof String) && (value instanceof CachedBroadcastMatch) && super.remove((String) key, (CachedBroadcastMatch) value);
            case 5:
                return (key instanceof String) && (value instanceof CachedMatch) && super.remove((String) key, (CachedMatch) value);
            case 7:
                return (key instanceof String) && (value instanceof CachedChannelCandidates) && super.remove((String) key, (CachedChannelCandidates) value);
            case 8:
                return (key instanceof String) && (value instanceof ProviderEventsCacheEntry) && super.remove((String) key, (ProviderEventsCacheEntry) value);
            default:
                return super.remove(key, value);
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
            default:
                return size > 160;
        }
    }

    /**
     * Uses LinkedHashMap's default capacity, load factor and insertion order, so eviction removes
     * the earliest inserted entry and get does not refresh an entry's position.
     */
    public TypedLruCache(int mode) {
        this.mode = mode;
    }

    @Override
    public Object remove(Object key) {
        switch (this.mode) {
            case 1:
                return key instanceof String ? (ItemsSnapshot) super.remove((String) key) : null;
            case 2:
                return key instanceof String ? (BootstrapCacheEntry) super.remove((String) key) : null;
            case 3:
                return key instanceof String ? (RowsCacheEntry) super.remove((String) key) : null;
            case 4:
                return key instanceof String ? (CachedBroadcastMatch) super.remove((String) key) : null;
            case 5:
                return key instanceof String ? (CachedMatch) super.remove((String) key) : null;
            case 7:
                return key instanceof String ? (CachedChannelCandidates) super.remove((String) key) : null;
            case 8:
                return key instanceof String ? (ProviderEventsCacheEntry) super.remove((String) key) : null;
            default:
                return super.remove(key);
        }
    }

    /**
     * Takes load factor before initial capacity, the reverse of the superclass constructor's
     * order; accessOrder true makes reads refresh entries so eviction is least recently used.
     */
    public TypedLruCache(float loadFactor, int initialCapacity, int mode, boolean accessOrder) {
        super(initialCapacity, loadFactor, accessOrder);
        this.mode = mode;
    }

    /**
     * The holder argument is not stored or read; the result is always mode 6, access ordered with
     * capacity 16 and load factor 0.75, so it holds up to 4096 least-recently-used entries.
     */
    public TypedLruCache(DispatchHolder holder) {
        super(16, 0.75f, true);
        this.mode = 6;
    }
}
