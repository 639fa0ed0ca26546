package app.sports

/**
 * A broadcast paired with the channel identity it is grouped, merged and sorted by.
 */
data class Prepared(
    @JvmField val broadcast: SportsBroadcast,
    @JvmField val identity: ChannelIdentity,
)
