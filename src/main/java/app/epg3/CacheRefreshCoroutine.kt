package app.epg3

import android.util.Log
import kotlinx.coroutines.Dispatchers
import coroutines.CoroutineLauncher

/**
 * Variants 0 and 3 only re-enable the cache. Variants 1 and 2 run the same IO refresh task. Any
 * other value re-enables the cache and logs.
 */
internal suspend fun runCacheRefresh(variant: Int) {
    when (variant) {
        0, 3 -> {
            EpgCache.updateEnabled(enabled = true)
            return
        }
        1 -> {
            CoroutineLauncher.withContext(Dispatchers.IO, CacheRefreshTask(2, null))
            return
        }
        2 -> {
            CoroutineLauncher.withContext(Dispatchers.IO, CacheRefreshTask(2, null))
            return
        }
        else -> {
            EpgCache.updateEnabled(enabled = true)
            Log.d("UpdateRepository", "Cache EPG invalid\u00e9 apr\u00e8s mise \u00e0 jour compl\u00e8te")
            return
        }
    }
}
