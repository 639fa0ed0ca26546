package app.epg3

/**
 * The guide's playlist selection (EpgFragment.playlistSelection): the playlist the selection was
 * made in and the playlist whose EPG it shows instead (null: none chosen), with the overrides it
 * keeps per base playlist. An override of -1 records that base playlist as excluded.
 */
class EpgPlaylistSelection(
    @JvmField val sourcePlaylistId: Long?,
    @JvmField val epgPlaylistOverrideId: Long?,
    private val overridesByBase: Map<Long, Long> = emptyMap(),
) {
    /** The override kept for basePlaylistId, null when the selection keeps none for it. */
    fun getOverridePlaylistId(basePlaylistId: Long): Long? = overridesByBase[basePlaylistId]
}
