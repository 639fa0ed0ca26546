// Kinds of IntArgUiActionTask that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.epg3

import app.callbacks.PostedTask
import com.albevo.wave_iptv.EPGEntity
import com.albevo.wave_iptv.entity.PlaylistEntity

class IntArgUiActionTaskUnbuiltKinds(
    val target: Any?,
    val optionIndex: Int,
    val itemHolder: Any?,
    val priority: Int,
) : Runnable {

    override fun run() {
        when (priority) {
            3 -> {
                val adapter = target as EpgMiniAdapter
                val epg = itemHolder as EPGEntity
                val pos = optionIndex
                val adapterWeak = adapter.listener
                val epgFrag = adapterWeak.fragment
                // The pending selection is cancelled first, so an older posted selection cannot
                // replace this one after it is highlighted.
                epgFrag.cancelPendingSelection()
                epgFrag.miniAdapter?.setSelectedPosition(pos)
                epgFrag.selectProgram(epg, epgFrag.currentChannel, 4)
                val adapterEpg = epgFrag.currentChannel
                // Scrolls only when a channel is set and the channel list has a selected position.
                val freshPos = epgFrag.channelAdapter?.selectedPosition ?: -1
                if (adapterEpg != null && freshPos != -1) {
                    epgFrag.scrollToChannel(adapterEpg, freshPos)
                }
                // Cleared even when no scroll happened.
                adapter.pendingScrollTask = null
                return
            }
            // Built only by PlaylistFocusListener (:77), which only PlaylistNavigatorAdapter builds, and nothing builds that adapter.
            8 -> {
                val adapter = target as PlaylistNavigatorAdapter
                val entity = itemHolder as PlaylistEntity?
                val pos = optionIndex
                val holder = adapter.dataSource
                if (holder != null && entity != null) {
                    val fragment = holder.fragment
                    fragment.cancelPendingSelection()
                    fragment.activePlaylistAdapter?.setSelectedPosition(pos)
                    val pendingTask = fragment.pendingPlaylistTask
                    // Any earlier posted playlist task is removed from the handler before the new
                    // one replaces it. The new one then runs at once instead of being posted.
                    if (pendingTask != null) {
                        fragment.handler.removeCallbacks(pendingTask)
                    }
                    fragment.pendingPlaylistTask = PostedTask(fragment, pos, entity, 25)
                    fragment.pendingPlaylistTask!!.run()
                }
                // Cleared whether or not a holder and entity were present.
                adapter.pendingUpdate = null
                return
            }
        }
    }
}
