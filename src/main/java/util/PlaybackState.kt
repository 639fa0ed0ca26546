package util

import app.epg3.ChannelState

/** The channel that the guide has selected to play (ChannelState's selected key). */
object PlaybackState {
    /**
     * Whether the channel with this source and id is the selected one. The selected key is
     * "sourceId_id", or the bare id when the launch knew no source; a bare id matches the channel
     * of any source, as in ChannelState.indexOfChannel's last pass. No selection gives false.
     */
    @JvmStatic
    fun isCurrentChannel(sourceId: Long, channelId: Int): Boolean {
        val selected = ChannelState.parseKey(ChannelState.selectedKey) ?: return false
        if (selected.localId != channelId) return false
        val selectedSource = selected.playlistId
        return selectedSource == null || selectedSource == sourceId
    }
}
