/*
 * Groups playlist item variants; getFirstVariant throws NoSuchElementException when variants is
 * empty.
 */
package app.sports

import app.callbacks.TvMyWaveItem

data class SportsEventMatchGroup(val playlistId: Long, val playlistName: String, val displayName: String?, val variants: List<TvMyWaveItem>) {
    fun getFirstVariant(): TvMyWaveItem {
        return variants.first()
    }
}
