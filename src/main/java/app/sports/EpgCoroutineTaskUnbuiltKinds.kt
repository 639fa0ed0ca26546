// Kinds of EpgCoroutineTask that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.sports

import app.namerules.ChannelListItem
import app.namerules.NameRuleContext
import app.namerules.NameRuleEngine
import app.namerules.NameRulePreset
import app.namerules.ContextScope
import app.namerules.NameRules
import android.util.Log
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager
import app.epg3.FavoriteShortcutTarget
import app.playback.PlaybackParams

/**
 * Holds a case index and three captured values; run casts the captured values to the types its
 * case needs, so a value of another type throws ClassCastException, and any index other than 1, 4
 * or 6 returns null.
 */
class EpgCoroutineTaskUnbuiltKinds(
    private val caseIndex: Int,
    private val captured0: Any?,
    private val captured1: Any?,
    private val captured2: Any?,
) {
    fun run(): Any? {
        return when (caseIndex) {
            1 -> {
                val ctx = captured0 as NameRuleContext
                val engine = captured1 as NameRuleEngine
                val preset = captured2 as NameRulePreset
                when (ctx.targetMode) {
                    // The channel branch maps each queried entity to a list item whose key joins
                    // its position and kind.
                    ContextScope.CHANNELS -> engine.queryNames(ctx).map { entity ->
                        val label = entity.name.orEmpty()
                        // The raw value is the entity's non-blank url, else the label (its name or
                        // an empty string). For example, a url of "  " is blank, so the label is
                        // the value the preset rewrites.
                        val raw = entity.url?.takeIf { it.isNotBlank() } ?: label
                        val transformed = NameRules.applyPreset(raw, preset)
                        // isTransformed is true only when the preset changed the raw value.
                        ChannelListItem(
                            key = "channel:${entity.position}:${entity.kind}",
                            targetKind = entity.kind,
                            sourceId = entity.position,
                            position = entity.sortKey ?: -1L,
                            label = label,
                            rawValue = raw,
                            transformedValue = transformed,
                            secondary = entity.logo.orEmpty(),
                            tertiary = entity.group.orEmpty(),
                            isTransformed = transformed != raw
                        )
                    }

                    // The group branch does the same with group records: the label comes from
                    // hash, the raw value from a non-blank contentId, and the key from userId.
                    ContextScope.GROUPS -> engine.queryGroupNames(ctx).map { record ->
                        val label = record.hash.orEmpty()
                        val raw = record.contentId?.takeIf { it.isNotBlank() } ?: label
                        val transformed = NameRules.applyPreset(raw, preset)
                        ChannelListItem(
                            key = "group:${record.userId}",
                            targetKind = record.userId,
                            sourceId = record.playlistId,
                            position = record.userId,
                            label = label,
                            rawValue = raw,
                            transformedValue = transformed,
                            secondary = record.title.orEmpty(),
                            tertiary = record.contentType.orEmpty(),
                            isTransformed = transformed != raw
                        )
                    }
                }
            }
            4 -> {
                val fragment = captured0 as EpgFragment
                val playbackParams = captured1 as PlaybackParams
                val displayNameFallback = captured2 as String
                kotlin.run target@{
                    // Leaving the labelled run with null means no shortcut target exists when no
                    // channel matches the playback params.
                    val channel = fragment.findChannel(playbackParams) ?: return@target null
                    // Each source counts as unset when it is -1, and the next one is tried. For
                    // example, a channel playlistId of -1 with a params userId of 7 gives 7; if
                    // every source is -1, the result is -1.
                    val userId = channel.playlistId.takeIf { it != -1L }
                        ?: playbackParams.userId.takeIf { it != -1L }
                        ?: fragment.sessionManager.getActiveUserId().takeIf { it != -1L }
                        ?: -1L
                    // Same fallback chain, with one added step that parses the id out of the
                    // params' channelId; that parsed value is taken unless it is null.
                    val playlistId = channel.sourceId.takeIf { it != -1L }
                        ?: playbackParams.playlistId.takeIf { it != -1L }
                        ?: EpgFragment.parsePlaylistId(playbackParams.channelId)
                        ?: fragment.sessionManager.getActivePlaylistId().takeIf { it != -1L }
                        ?: -1L
                    // The name shown comes from resolveChannelName if it is non-blank, else the
                    // params' channelName if that is non-blank, else the captured fallback string.
                    val displayName = fragment.resolveChannelName(channel, null)
                        ?.takeIf { it.isNotBlank() }
                        ?: playbackParams.channelName?.takeIf { it.isNotBlank() }
                        ?: displayNameFallback
                    FavoriteShortcutTarget(
                        request = playbackParams,
                        userId = userId,
                        playlistId = playlistId,
                        channelId = channel.id,
                        channelName = displayName
                    )
                }
            }
            6 -> {
                val fragment = captured0 as EpgFragment
                val groupId = captured1 as Long
                val selectedName = captured2 as String
                // The selected id is stored, marked in the selection, and named before the list is
                // scrolled to it.
                fragment.setSelectedGroupId(groupId)
                fragment.updateGroupSelection(groupId, null)
                fragment.selectedGroupName = selectedName
                val adapter = fragment.channelGroupAdapter
                if (adapter != null) {
                    // A missing selection maps to -1, which equals RecyclerView.NO_POSITION, so an
                    // unknown group takes the warning branch instead of scrolling.
                    val pos = adapter.indexOfSelection(null, groupId) ?: -1
                    if (pos != RecyclerView.NO_POSITION) {
                        adapter.deselectGroup(groupId)
                        val layoutManager = fragment.recyclerViewChannelGroups.layoutManager
                        // The sticky manager is tested first, so if it is also a
                        // LinearLayoutManager, the general branch does not take it over.
                        when (layoutManager) {
                            is StickyFocusLinearLayoutManager -> layoutManager.scrollToPositionSticky(fragment.recyclerViewChannelGroups, pos)
                            is LinearLayoutManager -> layoutManager.scrollToPositionWithOffset(pos, 0)
                            else -> fragment.recyclerViewChannelGroups.scrollToPosition(pos)
                        }
                    } else {
                        // Only the scroll is skipped here; the group list is still applied below.
                        Log.w(
                            "com.albevo.wave_iptv.EpgFragment",
                            "onResume: Groupe ID $groupId non trouvé " +
                                "dans channelGroupAdapter"
                        )
                    }
                }
                // Runs even when the adapter is null, so the group list is refreshed in every
                // outcome of this case.
                fragment.applyGroupList(fragment.channelGroups)
                Unit
            }
            else -> null
        }
    }
}
