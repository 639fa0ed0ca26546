/*
 * Applies EPG data for a channel group, either by committing cached programs directly or by
 * falling back to a full program load. fetchAndApplyEpg fetches and filters channels, then chooses
 * a path. If program rows can be built from the cache, it commits them on the main thread through
 * applyCachedEpg; otherwise it runs runProgramLoad there. applyPreservedEpg binds channels as
 * pending data, keeps or hides the visible guide, and records the channel mapping on IO. Before
 * committing, each path rechecks that the request is not stale, and each stale or empty outcome
 * clears autoScrollPending.
 */
package app.epg3

import android.os.SystemClock
import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import nortador.Monitor
import org.threeten.bp.LocalDate

/**
 * Commits only if the request is still current and the cache token is active. A stale request
 * instead aborts with a cache-specific reason.
 */
private suspend fun EpgFragment.applyCachedEpg(
    groupId: Long,
    token: Long?,
    channels: List<*>,
    programCache: Map<*, *>,
    startTime: LocalDate,
    fetchChannelsMs: Long,
    requestStartMs: Long,
    effectiveGroupId: Long,
    cacheToken: CacheToken
) {
    if (!isRequestStale(groupId, effectiveGroupId, startTime, token) && cacheToken.isActive()) {
        applyEffectiveDate(effectiveGroupId, startTime)
        // A true result from tryPreserveContent ends the call before guide data, load state or the
        // saved group change.
        if (tryPreserveContent(
                channels,
                programCache,
                startTime,
                groupId,
                effectiveGroupId,
                allowEmptyGroup = true
            )
        ) {
            return
        }
        if (startTime == LocalDate.now()) {
            pendingAutoScroll = true
        }
        val rowsStart = SystemClock.elapsedRealtime()
        val gridRowsSpan = Monitor.startSpan("epg.data.apply.cache")
        updateGuideData(channels, programCache, startTime, isFullDay = true)
        gridRowsSpan.end()
        // rowsMs covers only updateGuideData, while totalMs runs from requestStartMs and so
        // includes the channel fetch. For example, a request started at 1000 ms with rows applied
        // from 1400 to 1450 gives setDataMs=50 and totalMs=450 when logged at 1450.
        val rowsMs = SystemClock.elapsedRealtime() - rowsStart
        setLoadState(LoadState.READY, null)
        logStep("loadEpgDataSilently:cacheCommit")
        val channelCount = channels.size
        val keyCount = programCache.size
        val totalMs = SystemClock.elapsedRealtime() - requestStartMs
        logLine(
            "group=$groupId channels=$channelCount programs=$keyCount fetchChannelsMs=$fetchChannelsMs" +
                " setDataMs=$rowsMs totalMs=$totalMs"
        )
        ChannelState.setSelectedGroupId(groupId)
        // A group id of -1 is never saved as the last live group. runCatching keeps a failing save
        // from stopping the commit.
        if (effectiveGroupId != -1L) {
            runCatching { sessionManager.saveLastLiveGroup(effectiveGroupId, groupId) }
        }
        commitGroupView(groupId, effectiveGroupId = effectiveGroupId)
        // When today is shown, scroll the guide to the current time.
        if (startTime == LocalDate.now()) {
            val now = System.currentTimeMillis()
            // autoScrollPending is true only while scrollToTime runs, and the next line resets it
            // on every path.
            autoScrollPending = true
            guideTimeline.scrollToTime(now)
        }
        autoScrollPending = false
    } else {
        autoScrollPending = false
        abortStale(token, groupId, "loadEpgDataSilently:cacheStaleBeforeCommit")
    }
}

internal suspend fun EpgFragment.fetchAndApplyEpg(
    cacheToken: CacheToken,
    sourceId: Long,
    effectiveGroupId: Long,
    groupId: Long,
    programCache: Map<*, *>,
    startTime: LocalDate,
    token: Long?,
    requestStartMs: Long
) {
    try {
        // An inactive cache token ends the call before any fetch, with no error shown.
        if (!cacheToken.isActive()) {
            return
        }
        val fetchStart = SystemClock.elapsedRealtime()
        // The fetch runs on the caller's dispatcher; only the apply and error steps switch to
        // Dispatchers.Main.
        val fetchedChannels = fetchChannels(sourceId, effectiveGroupId, groupId, null)
        val fetchChannelsMs = SystemClock.elapsedRealtime() - fetchStart

        val filteredChannels = filterChannels(fetchedChannels)
        // canBuildProgramRows chooses the cache path. If it returns false, programs are loaded
        // again for the same group and date.
        if (EpgFragment.canBuildProgramRows(filteredChannels, programCache)) {
            withContext(Dispatchers.Main) {
                applyCachedEpg(
                    groupId,
                    token,
                    filteredChannels,
                    programCache,
                    startTime,
                    fetchChannelsMs,
                    requestStartMs,
                    effectiveGroupId,
                    cacheToken
                )
            }
            return
        }
        logLine("group=$groupId channels=${filteredChannels.size} cachedKeys=${programCache.size}")
        withContext(Dispatchers.Main) {
            runProgramLoad(
                groupId,
                startTime,
                effectiveGroupId,
                sourceId,
                token
            )
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            showLoadError(groupId, e)
        }
    }
}

internal suspend fun EpgFragment.applyPreservedEpg(
    scope: CoroutineScope,
    groupId: Long,
    token: Long?,
    effectiveGroupId: Long,
    filteredChannels: List<*>,
    programCache: Map<*, *>,
    startTime: LocalDate,
    channelMappingToken: String,
    epochMs: Long,
    fetchChannelsMs: Long,
    cachedProgramCount: Int
) {
    // Binding needs both a current request and cached programs in programCache; otherwise the
    // request is aborted as stale.
    if (!isRequestStale(groupId, effectiveGroupId, startTime, token) && EpgFragment.hasCachedPrograms(programCache)) {
        if (filteredChannels.isNotEmpty()) {
            // These fields record which token and group own the pending data bound below.
            pendingToken = token
            pendingGroupId = groupId
            bindPendingData(filteredChannels, startTime, groupId, effectiveGroupId)
            // With visible content, the guide stays on screen in LOADING state; without it, the
            // no-content view is shown.
            val preserve = hasVisibleContent()
            if (preserve) {
                setLoadState(LoadState.LOADING, null)
                keepContentVisible("loadEpgDataSilently:preserveContent")
            } else {
                showNoContent("loadEpgDataSilently:noVisibleContent")
            }
            logLine(
                "group=$groupId channels=${filteredChannels.size} token=$token preserve=$preserve" +
                    " fetchChannelsMs=$fetchChannelsMs"
            )
            // The mapping is recorded in the caller's scope without being awaited, so this
            // function returns before it finishes.
            scope.launch(Dispatchers.IO) {
                recordChannelMapping(
                    groupId,
                    filteredChannels,
                    startTime,
                    effectiveGroupId,
                    cachedProgramCount,
                    programCache,
                    token,
                    channelMappingToken,
                    epochMs,
                    preserve
                )
            }
        } else {
            autoScrollPending = false
            // The pending fields are cleared only if they still belong to this token and group,
            // which leaves a newer request's markers in place.
            if (pendingToken == token && pendingGroupId == groupId) {
                pendingToken = null
                pendingGroupId = null
            }
            logLine("group=$groupId")
        }
    } else {
        autoScrollPending = false
        abortStale(token, groupId, "loadEpgDataSilently:staleBeforeLoadingState")
    }
}
