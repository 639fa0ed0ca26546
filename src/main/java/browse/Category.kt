package browse

/** The category the guide shows favourites for: its channel number, server id and reference. */
class Category(
    @JvmField val channelNumber: Int,
    @JvmField val serverId: Long,
    @JvmField val reference: String?
)
