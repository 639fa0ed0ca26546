package app.sports

import app.callbacks.TvMyWaveItem

/**
 * Pairs one sports event with the items matched to it.
 */
data class SportsEventMatchResult(
    val event: SportsEventUi,
    val matches: List<TvMyWaveItem>
)
