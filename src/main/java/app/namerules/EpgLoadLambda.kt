/*
 * Runs one of four coroutine bodies picked at construction, reading the untyped owner, item and
 * extra fields with casts that match the chosen kind. The preview body stores its results in the
 * view model only while its version still matches, and on failure it resets the preview into an
 * error state. The combining body forwards one flow into a shared channel and uses a shared
 * counter so the channel closes only after every flow has ended. The group and EPG bodies do their
 * I/O on Dispatchers.IO, then update the fragment, and throughout they check again whether the EPG
 * is still active.
 */
package app.namerules

import app.content.GroupActionLambda
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.GroupEntity
import com.albevo.wave_iptv.namerules.NameRulesViewModel
import com.albevo.wavetvplayer.R
import epg.EpgRow
import flows.IndexedCollector
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext
import playback.PlaybackItem

/**
 * Coroutine body shared by several launch sites; [kind] selects which one runs:
 * 0 loads the name rule preview, 1 collects one of several combined flows,
 * 2 deletes a custom group, any other value loads the channels of an EPG row.
 */
class EpgLoadLambda private constructor(
    private val kind: Int,
    private val owner: Any,
    private val item: Any?,
    private val extra: Any?,
    private val index: Int
) {

    /**
     * Puts the row into extra and the list position into index; kind 3 falls through to the else
     * branch.
     */
    constructor(fragment: EpgFragment, playbackItem: PlaybackItem, index: Int, row: EpgRow) :
        this(3, fragment, playbackItem, row, index)

    /**
     * Used for kinds 0 and 2: for kind 0, item is the NameRuleContext, extra the preset and index
     * the preview version the request was started under; for kind 2, item is the group and extra a
     * Long? handed to onGroupDeleted.
     */
    constructor(owner: Any, item: Any?, extra: Any?, index: Int, kind: Int) :
        this(kind, owner, item, extra, index)

    /**
     * The counter is shared by all collectors and closes the channel when it reaches zero; for
     * example, with three flows starting at 3, the third collector to finish closes it.
     */
    constructor(flows: Array<Flow<*>>, index: Int, remaining: AtomicInteger, channel: SendChannel<*>) :
        this(1, flows, remaining, channel, index)

    suspend operator fun invoke(scope: CoroutineScope) {
        when (kind) {
            0 -> {
                val viewModel = owner as NameRulesViewModel
                try {
                    val rows = viewModel.repository.loadPreview(item as NameRuleContext, extra as NameRulePreset)
                    // A newer preview request has been started meanwhile
                    if (index != viewModel.previewVersion) {
                        return
                    }
                    viewModel.previewRows = rows
                    val rowIds = rows.map { it.id }.toSet()
                    // Keeps only the selections still present in the new rows, in their old order;
                    // for example, selected {4, 7, 9} with row ids 7, 9 and 12 gives {7, 9}.
                    viewModel.selectedIds = viewModel.selectedIds.intersect(rowIds).toCollection(LinkedHashSet())
                    viewModel.publishState()
                } catch (e: Exception) {
                    // Uses the same version check as the success path, so a stale failure cannot
                    // wipe out a newer preview.
                    if (index != viewModel.previewVersion) {
                        return
                    }
                    viewModel.previewRows = emptyList()
                    viewModel.selectedIds.clear()
                    val message = e.message
                        ?: viewModel.appContext.getString(R.string.name_rules_error_preview)
                    // Marks the preview dirty and clears the loading flag, so the failed preview
                    // is not shown as current.
                    viewModel.state.setValue(
                        viewModel.currentState().copy(
                            previewRows = emptyList(),
                            summary = NamePreviewSummary(),
                            isPreviewDirty = true,
                            isLoadingPreview = false,
                            errorMessage = message
                        )
                    )
                }
            }
            1 -> {
                @Suppress("UNCHECKED_CAST")
                val flows = owner as Array<Flow<*>>
                val remaining = item as AtomicInteger
                val channel = extra as SendChannel<*>
                try {
                    // Suspends until this flow completes; the finally block also runs on an
                    // exception or cancellation, so each collector lowers the count exactly once.
                    flows[index].collect(IndexedCollector(channel, index))
                } finally {
                    // The last finished flow closes the shared channel
                    if (remaining.decrementAndGet() == 0) {
                        channel.close()
                    }
                }
            }
            2 -> {
                val fragment = owner as EpgFragment
                val group = item as GroupEntity
                var removed = false
                // The delete is attempted only while the EPG is active; otherwise removed stays
                // false.
                if (EpgFragment.isEpgActive()) {
                    try {
                        coroutines.CoroutineLauncher.withContext(Dispatchers.IO, GroupActionLambda(fragment.customGroupRepository, group.id, null, 0) as Function2<Any?, Any?, Any?>)
                        removed = true
                    } catch (e: Exception) {
                        // A failed delete is reported as not removed
                    }
                }
                // Read again after the I/O call, because the EPG state can change while the delete
                // runs.
                val active = EpgFragment.isEpgActive()
                withContext(Dispatchers.Main) {
                    fragment.onGroupDeleted(active, group, extra as Long?, index, removed)
                }
            }
            else -> {
                val fragment = owner as EpgFragment
                val playbackItem = item as PlaybackItem
                val row = extra as EpgRow
                val streamUrl = playbackItem.streamUrl
                // A null result means nothing was loaded for the row.
                val channels = withContext(Dispatchers.IO) { fragment.loadRowChannels(row) }
                if (channels == null) {
                    if (!EpgFragment.isEpgActive()) {
                        fragment.loadedChannels = emptyList()
                    }
                    return
                }
                // Drops the result if the playback item changed while the channels were loading.
                if (!fragment.isCurrentItem(playbackItem, EpgFragment.itemKey(playbackItem))) {
                    return
                }
                if (EpgFragment.isEpgActive()) {
                    // Takes the channel number from the item when it is positive, otherwise parses
                    // it from the stream URL; the playlist id is taken from the item unless it is
                    // -1.
                    val number = playbackItem.channelNumber.takeIf { it > 0 }
                        ?: streamUrl?.let { EpgFragment.parseChannelNumber(it) }
                    val playlistId = playbackItem.playlistId.takeIf { it != -1L }
                        ?: EpgFragment.parsePlaylistId(streamUrl)
                    // A match needs a known number, and a null playlistId accepts any playlist.
                    val match = channels.firstOrNull {
                        number != null && it.number == number && (playlistId == null || it.playlistId == playlistId)
                    }
                    // Falls back to the channel at the requested position, clamped to the list
                    val fallback = channels.getOrNull(
                        index.coerceAtLeast(0).coerceAtMost((channels.size - 1).coerceAtLeast(0))
                    )
                    // Checked again before storing; if the EPG has gone inactive, the cached list
                    // is cleared instead.
                    if (!EpgFragment.isEpgActive()) {
                        fragment.loadedChannels = emptyList()
                        return
                    }
                    fragment.loadedChannels = channels
                    // Prefers the exact match over the positional fallback; both are null when the
                    // list is empty.
                    fragment.showChannels(row, match ?: fallback, channels)
                    return
                }
                fragment.loadedChannels = emptyList()
            }
        }
    }
}
