// Another version of the guide's ChannelActionJob (10 parameters, variant-based: a channel's hidden toggle over a
// ChannelSelection / findProgramEntry, and a favourites reorder save over FavoriteItem / FavoritesAdapter), which no
// file of this tree builds; the options popup builds the 6-argument job of ChannelActionJob.kt. Set apart as it is.
package app.epg3

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.playback.PlayerOverlayViews
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wavetvplayer.R
import kotlin.collections.unsigned.CommonHelpers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * variant picks one of two jobs: non-zero toggles one channel's hidden flag, zero saves a
 * reordered favourites list; state, holder, argument and callback are cast to different types per
 * variant, so they must be passed in the matching shape.
 */
class ChannelActionJobUnbuiltKinds(
    private val variant: Int,
    private val fragment: EpgFragment,
    private val state: Any?,
    private val channelKey: Long,
    private val channels: List<FavoriteItem>?,
    private val holder: Any?,
    private val argument: Any?,
    private val callback: Any?,
    private val index: Int,
    private val label: String?
) {
    suspend fun run() {
        // Hidden toggle: state must be the displayed guide snapshot and holder the channel
        // selection, and label is handed to findProgramEntry.
        if (this.variant != 0) {
            val snapshot = this.state as DisplayedProgramGuideSnapshot
            val selection = this.holder as ChannelSelection
            val fragmentLabel = this.label
            // The entry lookup runs on the IO dispatcher; the fragment may be detached by the time
            // it returns, so the next check stops before any UI work.
            val entry = withContext(Dispatchers.IO) {
                fragment.findProgramEntry(fragmentLabel, selection)
            }
            if (!fragment.isAdded) return
            if (entry == null) {
                CommonHelpers.toast(fragment, R.string.toast_channel_action_error, 0)
                return
            }
            if (entry.isLocked) {
                fragment.showEntryLocked()
                return
            }
            // shown is taken before the flag changes, so it holds the rows visible before the
            // toggle, while visible is taken after; buildRowLabel gets both.
            val shown = entry.rows.filter { !it.channel.isHidden }.toMutableList()
            // Toggle: a visible row gets hidden, a hidden one gets shown
            val hidden = !entry.selectedRow.channel.isHidden
            // The new flag is stored first, and the in-memory row changes only after a successful
            // save, so a failed save leaves the guide as it was.
            val saved = withContext(Dispatchers.IO) {
                fragment.setChannelHidden(entry, hidden)
            }
            if (!saved) {
                CommonHelpers.toast(fragment, R.string.toast_channel_action_error, 0)
                return
            }
            val selected = entry.selectedRow
            selected.channel.isHidden = hidden
            val visible = entry.rows.filter { !it.channel.isHidden }
            // Hiding builds the label from the before and after lists; showing just uses the
            // selected row's name.
            val rowLabel = if (hidden) EpgFragment.buildRowLabel(fragment, shown, visible, selected.name) else selected.name
            val groups = snapshot.channelGroups
            fragment.applyRows(entry, visible, groups, rowLabel, channelKey, true)
            EpgFragment.refreshEntry(fragment, entry)
            CommonHelpers.toast(fragment, if (hidden) R.string.toast_channel_hidden_single else R.string.toast_channel_shown_single, 0)
            return
        }
        // Reorder save: holder must be a Context, argument the adapter, channels the new order
        // (never null here, or !! throws), state the mutation context and callback the overlay
        // views.
        val context = this.holder as Context
        val adapter = this.argument as FavoritesAdapter
        val items = this.channels!!
        val mutation = this.state as ChannelMutationContext
        val playerViews = this.callback as PlayerOverlayViews

        // The save runs on IO, but its result is only looked at after the permission and group
        // checks below.
        val saved = withContext(Dispatchers.IO) {
            fragment.saveChannelOrder(mutation, items, context)
        }
        // When actions are not allowed, the playlist is reloaded and neither the adapter nor the
        // channel list is touched.
        if (!EpgFragment.isActionAllowed()) {
            fragment.reloadPlaylist(mutation.playlist)
            return
        }
        val group = mutation.group
        val originalChannels = mutation.originalChannels
        val playlist = mutation.playlist
        // When the fragment no longer matches the group for this job's channel key, the job ends
        // without restoring or applying the order.
        if (!fragment.matchesGroup(channelKey, group)) {
            if (!EpgFragment.isActionAllowed()) {
                fragment.reloadPlaylist(playlist)
            }
            return
        }
        if (!saved) {
            // Saving failed: restore the previous order and put the focus back on the moved channel
            adapter.submitList(originalChannels, null)
            // The moved channel is searched in the previous order; when it is missing, found stays
            // -1 and is clamped to 0.
            var found = -1
            for ((i, item) in originalChannels.withIndex()) {
                val entity = item.channel
                if (EpgFragment.channelKeyOf(entity) == mutation.focusedChannelKey) {
                    found = i
                    break
                }
            }
            val position = found.coerceAtLeast(0)
            val playerOverlayViews = playerViews
            // The scroll target is one past the found index: a channel at index 3 scrolls to 4,
            // and a missing one scrolls to 1.
            EpgFragment.scrollToPosition(playerOverlayViews, position + 1)
            fragment.showToast(R.string.toast_channel_action_error, null)
        } else {
            if (playlist.isGlobalOrder) {
                // Put the reordered channels first and keep the rest in their previous order
                val movedKeys = items.map { EpgFragment.channelKeyOf(it.channel) }.toHashSet()
                // Moved channels keep their new sequence and the rest keep allChannels order, e.g.
                // all [A, B, C, D] with items [C, A] becomes [C, A, B, D].
                val movedChannels = items.map { it.channel }
                val remaining = mutableListOf<ChaineTVEntity>()
                for (channel in fragment.allChannels) {
                    if (!movedKeys.contains(EpgFragment.channelKeyOf(channel))) {
                        remaining.add(channel)
                    }
                }
                fragment.allChannels = movedChannels + remaining
            }
            // The shown list is updated only when this group is on screen; focus goes to the item
            // at index, or null when index is out of range.
            if (fragment.isGroupDisplayed(mutation.group)) {
                val focused = items.getOrNull(this.index)
                EpgFragment.updateChannelList(fragment, playlist, focused?.channel, items)
            }
            // A last permission check: when not allowed, the playlist is reloaded instead of
            // broadcasting, showing the toast and ending reorder mode.
            if (!EpgFragment.isActionAllowed()) {
                fragment.reloadPlaylist(playlist)
                return
            }
            // The local broadcast tells other receivers in the app that the favourites order
            // changed.
            LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("com.albevo.wave_iptv.ACTION_FAVORITES_ORDER_CHANGED"))
            fragment.showToast(R.string.toast_channel_order_saved, null)
            fragment.finishReorder()
        }
    }
}
