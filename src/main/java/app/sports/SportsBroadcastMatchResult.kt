/*
 * Pairs a sports event and one broadcast with the items matching it.
 */
package app.sports

import app.callbacks.TvMyWaveItem

data class SportsBroadcastMatchResult(
    val event: SportsEventUi,
    val broadcast: SportsBroadcast,
    val matches: List<TvMyWaveItem>,
)
