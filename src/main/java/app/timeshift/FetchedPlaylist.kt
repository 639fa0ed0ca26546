/*
 * Pairs fetched playlist text with its resolved URL and fetch time.
 */
package app.timeshift

internal data class FetchedPlaylist(
    val text: String,
    val resolvedUrl: String,
    val fetchedAtMs: Long,
)
