/*
 * Serves content hashes as a read-only Map keyed by Integer ids for one content type, source and
 * profile. A lookup checks an in-memory WeightedCache first and, on a miss, asks the DAO and keeps
 * any non-null hash it returns. Only get, containsKey, size, isEmpty and clear work; every bulk
 * view and every write throws UnsupportedOperationException. size is a DAO count of stored hashes,
 * not the number of cached entries.
 */
package app.epg3;

import app.cache2.WeightedCache;
import com.albevo.wave_iptv.dao.ContentHashDao;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public final class ContentHashCache implements Map {
    public final WeightedCache cache;
    public final String contentType;
    public final ContentHashDao dao;
    public final long profileId;
    public final long sourceId;
    public final String tag;

    public ContentHashCache(ContentHashDao contentHashDao, String type, long source, long profile) {
        this.dao = contentHashDao;
        this.contentType = type;
        this.sourceId = source;
        this.profileId = profile;
        // Label prefixed to the stats line, e.g. type "epg" gives "[EPG HashCache]"; toUpperCase
        // uses the default locale, and a null type throws here.
        this.tag = "[" + type.toUpperCase() + " HashCache]";
        this.cache = new WeightedCache(15000, 3);
    }

    @Override
    public final void clear() {
        this.cache.evictAll();
    }

    @Override
    public final boolean containsKey(Object obj) {
        // Goes through get, so a key that is not cached yet costs a DAO query and, if a hash is
        // found, leaves it cached.
        return get(obj) != null;
    }

    @Override
    public final boolean containsValue(Object obj) {
        throw new UnsupportedOperationException("Use for hash lookup only");
    }

    @Override
    public final Set entrySet() {
        throw new UnsupportedOperationException("Use for hash lookup only");
    }

    @Override
    public final String get(Object key) {
        String storedHash;
        // Any non-Integer key, including null or a Long with the same value, is treated as absent
        // without touching the cache or the DAO.
        if (!(key instanceof Integer)) {
            return null;
        }
        Integer id = (Integer) key;
        int idValue = id.intValue();
        WeightedCache weightedCache = this.cache;
        String cachedHash = (String) weightedCache.get(id);
        // A null result from the DAO is not stored, so lookups for an id that has no hash query
        // the DAO every time.
        if (cachedHash == null && (storedHash = this.dao.findHash(this.contentType, this.sourceId, idValue, this.profileId)) != null) {
            weightedCache.put(id, storedHash);
            return storedHash;
        }
        return cachedHash;
    }

    public final void logStats() {
        WeightedCache weightedCache = this.cache;
        Integer numHitCount = weightedCache.hitCount();
        Integer numMissCount = weightedCache.missCount();
        // This size is the count of in-memory entries, unlike size(), which counts stored rows
        // through the DAO.
        Integer numSize = weightedCache.size();
        String.format("%s Cache stats - hits: %d, misses: %d, size: %d", new Object[]{this.tag, numHitCount, numMissCount, numSize});
    }

    @Override
    public final boolean isEmpty() {
        return size() == 0;
    }

    @Override
    public final Set keySet() {
        throw new UnsupportedOperationException("Use for hash lookup only");
    }

    @Override
    public final Object put(Object obj, Object obj2) {
        Integer num = (Integer) obj;
        String str = (String) obj2;
        throw new UnsupportedOperationException("Read-only cache");
    }

    @Override
    public final void putAll(Map map) {
        throw new UnsupportedOperationException("Read-only cache");
    }

    @Override
    public final Object remove(Object obj) {
        throw new UnsupportedOperationException("Read-only cache");
    }

    @Override
    public final int size() {
        // Each call queries the DAO, and isEmpty depends on it, so neither is a cheap in-memory
        // check.
        return this.dao.countHashes(this.sourceId, this.profileId, this.contentType);
    }

    @Override
    public final Collection values() {
        throw new UnsupportedOperationException("Use for hash lookup only");
    }
}
