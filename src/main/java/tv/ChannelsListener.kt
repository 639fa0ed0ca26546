package tv

/** Told when a channel list has been loaded, and when channel visibility has changed. */
interface ChannelsListener {
    fun onChannelsLoaded(channels: List<*>, complete: Boolean)

    fun onVisibilityChanged()
}
