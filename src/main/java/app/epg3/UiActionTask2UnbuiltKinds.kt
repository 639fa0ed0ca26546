// Kinds of UiActionTask2 that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.epg3

import com.albevo.wave_iptv.EPGEntity

class UiActionTask2UnbuiltKinds(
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
        }
    }
}
