package app.epg3

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Variants 0 and 3 only re-enable the cache. Variants 1 and 2 run the same IO refresh task
 * (CacheTrimmer.trim, which also resets EpgCache.prefetchStarted). Any other value re-enables the
 * cache and logs.
 */
internal suspend fun runCacheRefresh(variant: Int) {
    when (variant) {
        0, 3 -> {
            EpgCache.updateEnabled(enabled = true)
            return
        }
        1 -> {
            withContext(Dispatchers.IO) { CacheTrimmer.trim() }
            return
        }
        2 -> {
            withContext(Dispatchers.IO) { CacheTrimmer.trim() }
            return
        }
        else -> {
            EpgCache.updateEnabled(enabled = true)
            Log.d("UpdateRepository", "Cache EPG invalid\u00e9 apr\u00e8s mise \u00e0 jour compl\u00e8te")
            return
        }
    }
}
