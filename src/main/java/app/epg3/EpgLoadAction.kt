/*
 * Loads the program guide for one channel group and applies it on the main thread. At several
 * checkpoints it stops if the request is stale or the cache token is no longer valid. The flow
 * loads group snapshots, then the group's channels as guide channels. It reuses the passed cache
 * when that cache covers them and otherwise loads programs. The result goes to EpgSnapshotApply on
 * Dispatchers.Main. When no channel ended up with programs, a missing-EPG load follows. Errors
 * other than cancellation go to EpgErrorLambda on the main thread.
 */
package app.epg3

import android.os.SystemClock
import com.albevo.wave_iptv.EpgFragment
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Charge l'EPG d'un groupe de chaînes puis l'applique sur le thread principal. */
class EpgLoadAction(
    private val fragment: EpgFragment,
    private val request: app.epg3.ProgramGuideRequestKey,
    private val channelId: Long,
    private val access: app.epg3.CacheWriteToken,
    private val windowStart: Long,
    private val channelKey: Long,
    private val cacheKey: Long,
    private val cache: Map<Long, Any>,
    private val epgSource: org.threeten.bp.LocalDate,
    private val timeout: Long,
    private val showErrors: Boolean,
) {
    suspend fun run(): Unit {
        try {
            val sessionKey = request
            val itemId = channelId
            // Abandonne si cette requête n'est plus la session active
            if (!fragment.isRequestStale(sessionKey, itemId)) {
                val offset = access
                // The token is checked before any loading starts.
                if (app.epg3.EpgCache.isSnapshotValid(offset)) {
                    val cacheTimeMillis = windowStart
                    val cacheId = channelKey
                    // Le groupe sélectionné est toujours rechargé ; les autres seulement sur demande
                    val cacheThreshold = if (cacheKey == fragment.selectedGroupId) true else fragment.refreshRequested
                    var checkThreshold = EpgFragment.loadGroupSnapshots(
                        fragment,
                        cacheTimeMillis,
                        cacheId,
                        cacheThreshold,
                    )
                    // The token is checked again after the snapshot load, so a token invalidated
                    // meanwhile stops all further work.
                    if (!app.epg3.EpgCache.isSnapshotValid(access)) return
                    // Without group snapshots there is nothing to apply.
                    if (!EpgFragment.hasSnapshots(checkThreshold)) return
                    val loader = SystemClock.elapsedRealtime()
                    val openSlot = fragment.loadGroupChannels(windowStart, channelKey, cacheKey, null)
                    val neighborLoadTime = SystemClock.elapsedRealtime() - loader
                    val sizeLabel = openSlot.size
                    val snapshot = openSlot
                    val tokenMap = fragment.toGuideChannels(snapshot)
                    // When the passed cache already covers every guide channel, the program load
                    // is skipped and nextSlot stays the passed cache.
                    val loadedSnapshot = EpgFragment.isCacheComplete(tokenMap, cache)
                    var nextSlot = cache
                    if (!loadedSnapshot) {
                        val triggerSize = tokenMap.size
                        val sizeSnapshot2 = cache.size
                        fragment.logDebug(
                            "group=" + cacheKey + " channels=" + triggerSize + " cachedKeys=" + sizeSnapshot2
                        )
                        // The program load replaces nextSlot only when the cache was incomplete;
                        // the counts are logged first.
                        nextSlot = fragment.loadPrograms(channelKey, tokenMap, epgSource, cacheKey, request.extraEndOfDayHours, checkThreshold, null)
                    }
                    // A complete cache yields a single entry mapping channelKey to the access
                    // token; otherwise the group snapshots are used.
                    val base = if (loadedSnapshot) {
                        mapOf(channelKey to access)
                    } else {
                        checkThreshold
                    }
                    // Staleness is rechecked because loading may have taken long enough for
                    // another request to replace this one.
                    if (fragment.isRequestStale(request, channelId)) return
                    if (!EpgFragment.hasSnapshots(base)) return
                    // Every value must be a Collection, otherwise the cast throws and the generic
                    // error path runs. An empty map gives false.
                    var populatedSnapshot = nextSlot.values.any {
                        (it as Collection<*>).isNotEmpty()
                    }
                    // Au moins une chaîne a des programmes : pas de chargement complémentaire
                    val shouldPublish = populatedSnapshot
                    val applySlot = EpgSnapshotApply(
                        fragment, request, channelId, base, tokenMap, nextSlot, cacheKey, shouldPublish, epgSource, channelKey, timeout, null,
                    )
                    val applyStart = Dispatchers.Main
                    // The apply step runs on the main thread, and the coroutine resumes here only
                    // after it finishes.
                    withContext(applyStart, applySlot)
                    if (shouldPublish) {
                        return
                    } else {
                        // Reached when every loaded collection is empty or there are none, e.g.
                        // nextSlot equal to an empty map.
                        fragment.loadMissingEpg(
                            channelKey, cacheKey, epgSource, fragment.u(), request.extraEndOfDayHours, request, channelId,
                        )
                    }
                }
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so it is never reported as a load error.
            throw e
        } catch (e: Exception) {
            val dispatcher = Dispatchers.Main
            val errorHandler = EpgErrorLambda(showErrors, fragment, e, null, 1)
            // EpgErrorLambda receives showErrors, which it uses to handle the failure on the main
            // thread.
            withContext(dispatcher, errorHandler)
        }
    }
}
