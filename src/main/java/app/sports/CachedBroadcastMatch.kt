/*
 * Holds a list of broadcast match items with their stored-at timestamp in milliseconds.
 */
package app.sports

import app.callbacks.TvMyWaveItem

data class CachedBroadcastMatch(
    val matches: List<TvMyWaveItem>,
    val storedAtMs: Long
)
