/*
 * Loads and checks one channel group for an EpgFragment, running one of five steps chosen by the
 * state fixed at construction. The untyped fields primary, payload and secondary mean different
 * things for each step: a channel id, date and tag for the preload check, or playback params, an
 * index and overlay views or a Context for the two channel-list loads. Slow work runs on
 * Dispatchers.IO or in the caller's context. Results reach the fragment only after a check that
 * the fragment, overlay and selection still match the request.
 */
package app.epg3

import android.content.Context
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.GroupEntity
import com.albevo.wavetvplayer.R
import app.playback.PlaybackParams
import app.playback.PlayerOverlayViews
import app.recording.RecordingActionCoroutine
import app.core.PlaylistUtils
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import kotlinx.coroutines.delay
import org.threeten.bp.LocalDate

/**
 * The generic slots are cast inside each step, so the state must match what was stored; a mismatch
 * throws ClassCastException when the step runs.
 */
class GroupChannelsLoadTask private constructor(
    private val state: Int,
    private val fragment: EpgFragment,
    private var primary: Any?,
    private val groupId: Long,
    private val startTime: Long,
    private val token: Long,
    private var payload: Any?,
    private var secondary: Any?,
) {
    /**
     * Always uses state 3 (checkPreload), storing channelId in primary, date in payload and tag in
     * secondary.
     */
    constructor(
        fragment: EpgFragment,
        channelId: Long?,
        groupId: Long,
        startTime: Long,
        date: LocalDate,
        token: Long,
        tag: String,
    ) : this(3, fragment, channelId, groupId, startTime, token, date, tag)

    /**
     * Stores params in primary, index in payload and extra in secondary, the layout that
     * loadChannels and loadPrimary cast from.
     */
    constructor(
        fragment: EpgFragment,
        groupId: Long,
        params: PlaybackParams,
        extra: Any?,
        startTime: Long,
        token: Long,
        index: Int?,
        state: Int,
    ) : this(state, fragment, params, groupId, startTime, token, index, extra)

    /**
     * Leaves primary and secondary null, so only steps that read payload alone, loadIfNeeded and
     * loadGroup, fit this form.
     */
    constructor(
        fragment: EpgFragment,
        groupId: Long,
        startTime: Long,
        token: Long,
        payload: Any?,
        state: Int,
    ) : this(state, fragment, null, groupId, startTime, token, payload, null)

    // The state chosen at construction selects which loading step runs.
    suspend fun run(): Any? =
        when (state) {
            0 -> loadIfNeeded()
            1 -> loadChannels()
            2 -> loadGroup()
            3 -> checkPreload()
            else -> loadPrimary()
        }

    /**
     * EpgFragment.isActive is checked both before and after the suspending collection, since the
     * fragment can become inactive in between. Codes 6 and 7 tell which check failed, and no rows
     * are built in either case.
     */
    private suspend fun loadIfNeeded() {
        if (!EpgFragment.isActive()) {
            withContext(Dispatchers.Main) {
                EpgActionsCoroutine(fragment, null, 6).run()
            }
            return
        }
        val list = fragment.collectGroupChannels(groupId, startTime)
        if (!EpgFragment.isActive()) {
            withContext(Dispatchers.Main) {
                EpgActionsCoroutine(fragment, null, 7).run()
            }
            return
        }
        val nextGroups = fragment.buildRows(list)
        // This step needs payload to hold a LocalDate.
        val date = payload as LocalDate
        withContext(Dispatchers.Main) {
            RecordingActionCoroutine(fragment, token, date, nextGroups).run()
        }
    }

    private suspend fun loadChannels() {
        try {
            val expectedTimeline = payload as Int?
            val timeline = primary as PlaybackParams
            // The channel list is built on the IO dispatcher in mode 0.
            val silentResult = withContext(Dispatchers.IO) {
                ChannelListCoroutine(fragment, startTime, token, expectedTimeline, timeline, null, 0).run()
            }
            val playback = fragment.overlayState
            // The result is used only if the fragment is attached, the overlay is visible, this
            // group is still the pending one, and the selected channel equals these params.
            // Otherwise it is dropped silently.
            val active =
                fragment.isAdded() &&
                    playback != null &&
                    playback.isVisible &&
                    fragment.pendingChannelsGroupId == groupId &&
                    EpgFragment.isSameParams(
                        timeline,
                        fragment.viewModel.selectedChannel.value as PlaybackParams?,
                    )
            if (!active) {
                return
            }
            // Prefers the live overlay's views and falls back to the views stored in secondary.
            val target = playback?.views as PlayerOverlayViews? ?: secondary as PlayerOverlayViews?
            fragment.applyOverlayResult(target, silentResult)
        } finally {
            // Runs on return, exception and cancellation. It clears the job only while this group
            // is still pending, so a newer request's job is kept.
            if (fragment.pendingChannelsGroupId == groupId) {
                fragment.pendingChannelsJob = null
            }
        }
    }

    private suspend fun loadGroup(): List<*> {
        val waveGroup = payload as GroupEntity
        // Any failure other than cancellation while loading yields an empty list.
        return runCatching { fragment.loadGroupItems(groupId, startTime, token, waveGroup) }
            .getOrElse { if (it is CancellationException) throw it; emptyList() }
    }

    private suspend fun checkPreload() {
        val channelId = primary as Long?
        delay(2_600)
        if (!fragment.isAdded() || fragment.isDetached) return

        // Stops when the group is up to date or the rendered group key already equals the expected
        // one.
        if (fragment.isGroupUpToDate(groupId, channelId)) return

        val renderedGroupId = fragment.renderedGroupKey()
        val expectedRenderedGroupId = fragment.groupKey(groupId)
        if (renderedGroupId == expectedRenderedGroupId) return

        // Identifies a preload by start time, group and date, the key under which
        // fragment.preloadJobs holds running jobs.
        val key = PreloadRequestKey(startTime, groupId, payload as LocalDate)
        val silentActive =
            fragment.silentLoadJob?.isActive == true &&
                fragment.silentLoadToken == channelId &&
                fragment.silentLoadGroupId == groupId
        val preloadActive = (fragment.preloadJobs[key] as Job?)?.isActive == true
        // For example "group=5 rendered=a expected=b token=null" when no channel id was given.
        val detail =
            buildString {
                append("group=")
                append(groupId)
                append(" rendered=")
                append(renderedGroupId)
                append(" expected=")
                append(expectedRenderedGroupId)
                append(" token=")
                append(channelId)
            }
        // The group is reloaded only when no matching silent load and no preload for the same key
        // is running. A skipped reload is still logged, together with both flags.
        if (!silentActive && !preloadActive) {
            fragment.logPreload("$detail")
            fragment.reloadGroup(
                groupId,
                payload as LocalDate,
                startTime,
                token,
                channelId,
                secondary as String,
            )
        } else {
            fragment.logPreload("$detail silentActive=$silentActive preloadActive=$preloadActive")
        }
    }

    private suspend fun loadPrimary() {
        val timeline = primary as PlaybackParams
        try {
            val sameTimeline = withContext(Dispatchers.IO) {
                ChannelListCoroutine(fragment, startTime, token, payload as Int?, timeline, null, 1).run()
            }
            val playback = fragment.overlayState
            val active =
                fragment.isAdded() &&
                    playback != null &&
                    playback.isVisible &&
                    fragment.pendingAlternativesGroupId == groupId &&
                    EpgFragment.isSameParams(
                        timeline,
                        fragment.viewModel.selectedChannel.value as PlaybackParams?,
                    )
            if (!active) {
                return
            }
            // A list of 0 or 1 entries holds no alternative to the current channel, so a toast is
            // shown using secondary as a Context and the overlay is dismissed. Two or more entries
            // are offered as alternatives.
            if (sameTimeline.size <= 1) {
                PlaylistUtils.makeToast(secondary as Context, R.string.btn_non_disponible, 0).show()
                fragment.dismissOverlay()
            } else {
                fragment.showAlternatives(sameTimeline, timeline)
            }
        } finally {
            // Like the cleanup in loadChannels, this clears the alternatives job only while this
            // group is still pending.
            if (fragment.pendingAlternativesGroupId == groupId) {
                fragment.pendingAlternativesJob = null
            }
        }
    }
}
