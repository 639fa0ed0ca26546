// Kinds of PostedTask that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.callbacks

import androidx.media3.common.util.ListenerSet
import java.util.concurrent.CopyOnWriteArraySet
import android.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.epg3.GroupAdapterHolder
import com.albevo.wave_iptv.EpgFragment
import app.epg3.ChannelNavigatorAdapter
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.entity.PlaylistEntity

/**
 * Runnable whose branch is picked by kind; intArg carries an index or position, and first and
 * second hold the objects that each branch casts them to.
 */
class PostedTaskUnbuiltKinds(
    val intArg: Int,
    val first: Any?,
    val second: Any?,
    val kind: Int
) : Runnable {

    @Suppress("UNCHECKED_CAST")
    override fun run() {
        // A kind with no matching branch makes run do nothing.
        when (kind) {
            1 -> ListenerSet.a(first as CopyOnWriteArraySet<*>, intArg, second as ListenerSet.Event<*>)
            21 -> {
                val fragment = first as EpgFragment
                val group = second as GroupAdapterHolder
                // The posted scroll is dropped when the fragment has moved on to another group
                // holder, so an old holder is never scrolled after it was replaced.
                if (fragment.groupHolder !== group) return
                group.scrollPending = false
                group.scrollTo(intArg)
            }
            23 -> {
                val fragment = first as EpgFragment
                val alertDialog = second as AlertDialog
                // The dialog list is focused one past intArg: an intArg of 2 focuses position 3.
                fragment.focusDialogList(alertDialog, intArg + 1)
            }
            26 -> {
                val fragment = first as EpgFragment
                val results = second as RecyclerView
                // As in kind 23, the result after intArg gets focus, so an intArg of 0 focuses
                // position 1.
                fragment.focusResults(results, intArg + 1)
            }
            17 -> {
                val adapter = first as ChannelNavigatorAdapter
                val channel = second as ChaineTVEntity
                val launchIndex = intArg
                val epgFragment = adapter.listener.fragment
                val playingChannelId = epgFragment.playingChannelId
                // Playback stops only when something is playing (an id above 0) and the picked
                // channel differs from it in id or in source.
                if (playingChannelId > 0 && (playingChannelId != channel.id || epgFragment.playingSourceId != channel.sourceId)) {
                    epgFragment.stopPlayback()
                }
                if (launchIndex >= 0) {
                    epgFragment.channelAdapter?.setSelectedPosition(launchIndex)
                }
                epgFragment.selectedChannel = channel
                // A launchIndex of -1 means no known position, so the channel is looked up; if
                // that lookup also returns -1, the details are cleared instead of shown.
                val entryIndex = launchIndex.takeIf { it != -1 } ?: epgFragment.indexOfChannel(channel)
                if (entryIndex != -1) {
                    epgFragment.showChannelDetails(channel, entryIndex)
                } else {
                    epgFragment.clearChannelDetails()
                }
                // Any earlier queued play task is removed before the new kind-24 task is stored
                // and posted, so only the latest selection reaches playChannel.
                epgFragment.pendingPlayTask?.let(epgFragment.handler::removeCallbacks)
                val scheduledPlay = PostedTask(epgFragment, launchIndex, channel, 24)
                epgFragment.pendingPlayTask = scheduledPlay
                epgFragment.handler.post(scheduledPlay)
                adapter.pendingScroll = null
            }
            25 -> {
                val fragment = first as EpgFragment
                val playlist = second as PlaylistEntity
                // The pending field is cleared before any check, so it never keeps pointing at
                // this task even when the task bails out.
                fragment.pendingPlaylistTask = null
                if (!fragment.isPaneActive(1)) return
                // The playlist is applied only if pane 1 is still active and the entry at intArg
                // still has the same playlistId; an index out of range returns early.
                val entry = fragment.playlists.getOrNull(intArg) ?: return
                if (entry.playlistId != playlist.playlistId) return
                fragment.selectPlaylist(playlist, intArg)
            }
            24 -> {
                val fragment = first as EpgFragment
                val channel = second as ChaineTVEntity
                fragment.pendingPlayTask = null
                if (!fragment.isPaneActive(3)) return
                // intArg is kept only when the channel list still holds the same id and source at
                // that index; otherwise the channel is searched for. For example, if index 5 now
                // holds another channel, indexOfChannel decides.
                val directIndex = intArg.takeIf {
                    (fragment.channels.getOrNull(intArg) as? ChaineTVEntity)?.let { entry ->
                        entry.id == channel.id && entry.sourceId == channel.sourceId
                    } ?: false
                } ?: fragment.indexOfChannel(channel)
                // Nothing plays when neither the stored index nor the search finds the channel.
                if (directIndex != -1) {
                    fragment.playChannel(channel, false, directIndex, null)
                }
            }
        }
    }
}
