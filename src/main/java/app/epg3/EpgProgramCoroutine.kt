/*
 * Runs one of five steps for the program guide fragment, chosen by label. The values th, stack and
 * sp carry that step's inputs untyped, and each branch casts them to the type it expects. Label 0
 * loads a channel's programs, 1 opens a reminder as a card, 2 moves the guide to a navigation
 * target's group and 3 renames a channel in the database. Any other label fills the detail title
 * and description. A value of the wrong type for the chosen label fails at its cast.
 */
package app.epg3

import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.BadgeType
import app.callbacks.CardStatus
import app.callbacks.ChannelTab
import app.callbacks.TvMyWaveItem
import app.playlist.EpgNavigationTarget
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.GroupEntity
import com.albevo.wave_iptv.entity.ReminderEntity
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager
import com.albevo.wavetvplayer.R
import app.core.PlaylistUtils

// label selects which of the blocks below runs
class EpgProgramCoroutine(val label: Int, val fragment: EpgFragment, var th: Any?, val stack: Any?, val sp: Any?) {
    /**
     * The result depends on the branch: label 0 gives the loaded programs or null, label 3 gives a
     * Boolean, and every other label gives Unit.
     */
    fun invokeSuspend(): Any? {
        return when(label) {
            0 ->{
                if (EpgFragment.isActive()) {
                    var channelId: Long = stack as Long
                    var programId: Long? = sp as Long?
                    var result = runCatching { fragment.loadProgramsForChannel(channelId, programId) }
                    // Any exception from the load becomes null, the same result as when the
                    // fragment is not active.
                    result.getOrNull()
                } else null
            }
            1 ->{
                // Returns before any requireContext or getString call, since both need the
                // fragment to be attached.
                if (!fragment.isAdded) return Unit
                val channel: ChaineTVEntity? = th as ChaineTVEntity?
                if (channel == null) {
                    PlaylistUtils.makeToast(fragment.requireContext(), R.string.toast_no_channel_found_for_program, 0).show()
                    // A guide refresh is still scheduled, with the same 1000L delay as the success
                    // path below.
                    fragment.scheduleGuideRefresh(1000L)
                    return Unit
                }
                var reminder: ReminderEntity = stack as ReminderEntity
                val group: GroupEntity? = sp as GroupEntity?
                val playlistId = if (reminder.playlistId == -1L) null else reminder.playlistId
                // Without a group on the reminder, the channel's own group is used
                val groupId = reminder.groupId.let { reminderGroupId ->
                    when {
                        // -999L passes through unchanged. Otherwise a positive reminder group
                        // wins, then a positive lastSeen on the channel, then -1L. Example:
                        // groupId 0 with lastSeen 42 gives 42, and groupId 0 with lastSeen null
                        // gives -1L.
                        reminderGroupId == -999L -> -999L
                        reminderGroupId > 0L -> reminderGroupId
                        (channel.lastSeen ?: -1L) > 0L -> channel.lastSeen ?: -1L
                        else -> -1L
                    }
                }
                // Only a positive group can be custom. The loaded group's flag decides when group
                // is present, and the reminder's stored flag decides only when group is null.
                val isCustomGroup =
                    groupId > 0L && groupId != -999L && (group?.isCustom ?: reminder.isCustomGroupContext)
                // Takes the first non-blank of the display name and the reminder's channel name,
                // then channel.name even if blank, then an empty string.
                val channelName = channel.displayName?.takeIf { it.isNotBlank() }
                    ?: reminder.channelName?.takeIf { it.isNotBlank() }
                    ?: channel.name
                    ?: ""
                val programTitle =
                    reminder.title
                        ?.takeIf { it.isNotBlank() }
                        ?: fragment.getString(R.string.reminder_program_fallback)
                val clickedStartUtc = EpgFragment.reminderStartMillis(reminder)
                // The stored end is kept only when it falls after the start, or when the start is
                // not positive. Otherwise the end is one hour (3,600,000 ms) after the start.
                // Example: start 5,000 and end 4,000 give end 3,605,000.
                val clickedEndUtc =
                    reminder.programEndUtcMillis.takeIf {
                        clickedStartUtc <= 0L || it > clickedStartUtc
                    }
                        ?: (clickedStartUtc + 60L * 60L * 1_000L)

                // The stable id comes from the reminder id, so one reminder always maps to the
                // same card. When the reminder holds -1L, playlist falls back to channel.sourceId
                // and user falls back to channel.playlistId.
                val channelItem = TvMyWaveItem(
                    stableId = "REMINDER_${reminder.id}",
                    sectionId = ChannelTab.REMINDERS,
                    kind = BadgeType.REMINDER,
                    userId = (if (reminder.userId != -1L) reminder.userId else channel.playlistId),
                    playlistId = playlistId ?: channel.sourceId,
                    channelId = channel.id,
                    channelTvgId = channel.tvgId,
                    groupId = groupId,
                    isCustomGroupContext = isCustomGroup,
                    channelName = channelName,
                    channelLogoUrl = fragment.channelImageFor(channel),
                    liveStreamUrl = fragment.channelInfoFor(channel),
                    playbackUri = null,
                    cardTitle = programTitle,
                    cardSubtitle = channelName,
                    cardMeta = null,
                    detailTitle = programTitle,
                    detailDescription = reminder.note,
                    detailStartUtcMillis = clickedStartUtc,
                    detailEndUtcMillis = clickedEndUtc,
                    detailProgramIconUrl = null,
                    progressPercent = null,
                    badgeText =
                        fragment.getString(R.string.tv_my_wave_badge_reminder),
                    badgeKind = CardStatus.REMINDER,
                    reminderId = reminder.id,
                    recordingId = 0L
                )

                // The card opens first, and only then is the guide refresh scheduled.
                fragment.openMyWaveItem(channelItem, true, false)

                fragment.scheduleGuideRefresh(1000L)
                Unit
            }
            2 ->{
                // Group selection, the group name, channel loading and the shared ChannelState all
                // get the same targetGroupId before the sidebar is touched.
                var target = th as EpgNavigationTarget
                fragment.selectGroup(target.targetGroupId)
                fragment.selectedGroupName = stack as String
                var group = sp as GroupEntity?
                fragment.loadGroupChannels(target.targetGroupId, group)

                ChannelState.setSelectedGroupId(target.targetGroupId)
                // The adapter property is lateinit and may not be set yet
                val channelGroupAdapter: SidebarGroupListAdapter? = try {
                    fragment.channelGroupAdapter
                } catch (e: UninitializedPropertyAccessException) {
                    null
                }
                // With no adapter yet, the sidebar update and scroll are skipped, but refreshUi
                // still runs.
                channelGroupAdapter?.let { adapter ->
                    adapter.deselectGroup(target.targetGroupId)

                    // Scrolling happens only under D-pad navigation and only when the adapter
                    // holds the group.
                    if (fragment.uiConfig().usesDpadNavigation()) {
                        val position = adapter.indexOfGroup(target.targetGroupId)
                        if (position != RecyclerView.NO_POSITION) {
                            val layoutManager = fragment.recyclerViewChannelGroups.layoutManager
                            // The sticky manager is tested first, so it gets its own scroll call.
                            // A plain LinearLayoutManager puts the group at offset 0, and any
                            // other manager falls back to the view's scrollToPosition.
                            when (layoutManager) {
                                is StickyFocusLinearLayoutManager ->
                                    layoutManager.scrollToPositionSticky(fragment.recyclerViewChannelGroups, position)

                                is LinearLayoutManager ->
                                    layoutManager.scrollToPositionWithOffset(position, 0)

                                else ->
                                    fragment.recyclerViewChannelGroups.scrollToPosition(position)
                            }
                        }
                    }
                }

                // Redraws from the fragment's current uiState once all the group changes above are
                // in place.
                fragment.refreshUi(fragment.uiState)
                Unit
            }
            3 ->
                if (EpgFragment.isActive()) {
                    // The name is written for the target entity's id and sourceId under the
                    // mutation's userId.
                    val mutation: ChannelMutationContext = stack as ChannelMutationContext
                    var name :String= sp as String
                    // Only the DAO call is inside runCatching. Any exception from it gives false,
                    // as does an inactive fragment, and a completed update gives true.
                    runCatching {
                        fragment.database.chaineTVDao().updateName(name, mutation.userId, mutation.targetItem.entity.id, mutation.targetItem.entity.sourceId)
                        true
                    }
                        .getOrElse { false }
                } else false
            else ->{
                // Nothing is written until the UI is ready. Beyond that, a null title view or a
                // missing description view is skipped on its own.
                if(!fragment.isUiReady())
                return Unit
                (th as TextView?)?.let { titleView ->
                    titleView.text = stack as String?
                }
                // The description view is looked up by id in the fragment's view, which may be
                // null. The ViewPostTask is queued only after its text is set.
                fragment.view?.findViewById<TextView>(R.id.programguide_detail_description)?.let { descriptionView ->
                    descriptionView.text = sp as CharSequence?
                    descriptionView.post(ViewPostTask(descriptionView, 0))
                }
                Unit
            }
        }
    }
}
