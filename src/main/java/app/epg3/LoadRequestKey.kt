/*
 * Groups one load request's identifiers; data-class equality compares all five fields.
 */
package app.epg3

data class LoadRequestKey(
    val userId: Long,
    val playlistId: Long,
    val generation: Long,
    val usesFilteredFavoritesLoader: Boolean,
    val suppliedCustomGroupIds: List<Long?>?
)
