package app.gate

import app.epg3.EpgCache
import kotlinx.coroutines.CoroutineScope

/**
 * The readiness check EpgCache runs before it starts the one-off cache refresh: the refresh may
 * start while the cache is enabled (runCacheRefresh re-enables it) and the app context it works
 * with is available.
 */
class PrefetchGate : suspend (CoroutineScope) -> Boolean {

    override suspend fun invoke(scope: CoroutineScope): Boolean =
        EpgCache.enabled && EpgCache.appContext != null
}
