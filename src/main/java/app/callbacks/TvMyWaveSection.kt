/*
 * One titled section of items, where nextOffset and totalCount default to the item count.
 */
package app.callbacks

data class TvMyWaveSection(
    val section: ChannelTab,
    val titleResId: Int,
    val items: List<TvMyWaveItem>,
    val hasMore: Boolean = false,
    val nextOffset: Int = items.size,
    val totalCount: Int = items.size
)
