/*
 * Holds one page of section items and the values needed to request further pages.
 */
package app.callbacks

data class TvMyWaveSectionPage(
    val items: List<TvMyWaveItem>,
    val hasMore: Boolean,
    val nextOffset: Int,
    val totalCount: Int
)
