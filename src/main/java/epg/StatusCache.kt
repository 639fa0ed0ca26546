package epg

import android.content.Context
import android.util.LruCache
import com.albevo.wave_iptv.MyApplication
import java.util.concurrent.ConcurrentHashMap

/**
 * In-memory caches of per-group category statuses, per-channel entries and group entries, each
 * guarded by its own lock, plus a count of running updates per content type id.
 */
object StatusCache {
    /** A cached group: the key its statuses are stored under and its content type id. */
    class Group(@JvmField val key: String, @JvmField val id: Long)

    @JvmField val statusLock = Any()
    @JvmField val channelLock = Any()
    @JvmField val groupLock = Any()

    /** Group key -> (category id -> status). */
    @JvmField val statusEntries = LruCache<String, Map<*, *>>(64)
    @JvmField val statusTimestamps = ConcurrentHashMap<String, Long>()
    @JvmField val statusRequests = ConcurrentHashMap<String, Any>()
    @JvmField val statusErrors = ConcurrentHashMap<String, Throwable>()

    @JvmField val channelEntries = LruCache<String, Any>(256)
    @JvmField val channelTimestamps = ConcurrentHashMap<String, Long>()

    @JvmField val groupEntries = LruCache<String, Any>(64)
    @JvmField val groupTimestamps = ConcurrentHashMap<String, Long>()

    @JvmField val groups = ConcurrentHashMap<String, Group>()

    private val runningUpdates = ConcurrentHashMap<Long, Int>()

    @JvmStatic
    fun findGroup(key: String): Group? = groups[key]

    /** Each beginUpdate is released by one endUpdate for the same id. */
    @JvmStatic
    fun beginUpdate(id: Long) {
        runningUpdates.merge(id, 1, Int::plus)
    }

    @JvmStatic
    fun endUpdate(id: Long) {
        runningUpdates.computeIfPresent(id) { _, count -> if (count > 1) count - 1 else null }
    }

    /** Null until the application has been created. */
    @JvmStatic
    fun appContext(): Context? = MyApplication.instanceRef?.applicationContext
}
