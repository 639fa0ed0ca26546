package data

import model.Channel

/** A group of channels offered together; one of them is picked to play. */
class ChannelGroup(
    @JvmField val channels: List<Channel>
)
