package app.epg3

/** Identifies one groups load of the guide: the request it answers and the playlist it is for. */
data class EpgData(
    @JvmField val requestId: Long,
    @JvmField val playlistId: Long,
)
