/*
 * Presents the stored hashes for one content type, source id and type id as a Map. It supports
 * only lookups by Integer id, plus size, isEmpty and clear. get checks an in-memory LruCache first
 * and falls back to ContentHashDao, caching any hash it finds. Writes and bulk views throw
 * UnsupportedOperationException.
 */
package app.cache2;

import com.albevo.wave_iptv.dao.ContentHashDao;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public final class ContentHashMap implements Map {

    public final WeightedCache cache;
    public final String contentType;
    public final ContentHashDao dao;
    public final long sourceId;
    public final long typeId;

    public ContentHashMap(ContentHashDao dao, String contentType, long sourceId, long typeId) {
        this.dao = dao;
        this.contentType = contentType;
        this.sourceId = sourceId;
        this.typeId = typeId;
        contentType.toUpperCase();
        // Hashes read from the DAO are kept here so repeated lookups skip the query
        this.cache = new WeightedCache(15000, 0);
    }

    @Override
    public final void clear() {
        // Only the in-memory cache is emptied; rows held by the DAO are untouched, so later
        // lookups reload them.
        this.cache.evictAll();
    }

    @Override
    public final boolean containsKey(Object key) {
        // This can run a DAO query, because get falls through to the database on a cache miss.
        return this.get(key) != null;
    }

    @Override
    public final boolean containsValue(Object value) {
        throw new UnsupportedOperationException("Use for hash lookup only");
    }

    @Override
    public final Set entrySet() {
        throw new UnsupportedOperationException("Use for hash lookup only");
    }

    @Override
    public final String get(Object key) {
        // Any key that is not an Integer counts as absent, without consulting the cache or the
        // DAO.
        if (!(key instanceof Integer)) {
            return null;
        } else {
            Integer id = (Integer) key;
            WeightedCache cache = this.cache;
            String hash = (String) cache.get(id);
            if (hash != null) {
                return hash;
            } else {
                hash = this.dao.findHash(this.contentType, this.sourceId, id, this.typeId);
                if (hash != null) {
                    // Mode 0 weighs each entry as 16 plus the hash length against the 15000
                    // budget, so 64-character hashes fit about 187 entries before the least
                    // recently used one is evicted.
                    cache.put(id, hash);
                    return hash;
                } else {
                    // Misses are not cached, so an id without a hash queries the DAO again on
                    // every lookup.
                    return null;
                }
            }
        }
    }

    @Override
    public final boolean isEmpty() {
        // Runs the same count query as size rather than checking the cache.
        return this.size() == 0;
    }

    @Override
    public final Set keySet() {
        throw new UnsupportedOperationException("Use for hash lookup only");
    }

    @Override
    public final Object put(Object key, Object value) {
        throw new UnsupportedOperationException("Read-only cache");
    }

    @Override
    public final void putAll(Map map) {
        throw new UnsupportedOperationException("Read-only cache");
    }

    @Override
    public final Object remove(Object key) {
        throw new UnsupportedOperationException("Read-only cache");
    }

    @Override
    public final int size() {
        // The count comes from the DAO, not from the cache, so it includes hashes that were never
        // looked up.
        return this.dao.countHashes(this.sourceId, this.typeId, this.contentType);
    }

    @Override
    public final Collection values() {
        throw new UnsupportedOperationException("Use for hash lookup only");
    }
}
