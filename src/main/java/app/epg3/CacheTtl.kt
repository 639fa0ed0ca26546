package app.epg3

import androidx.collection.LruCache

/**
 * The least-recently-used caches of EpgCache: at most maxSize entries, each counting one. How long
 * an entry stays valid is kept beside it (EpgCache.timestamps, EpgCache.sharedMap). kind tells the
 * guide cache (0) from the pending program cache (1).
 */
class CacheTtl<K : Any, V : Any>(maxSize: Int, val kind: Int) : LruCache<K, V>(maxSize) {
    operator fun set(key: K, value: V) {
        put(key, value)
    }
}
