/*
 * Pairs a TvMyWave item with a float score; toString labels it ScoredLocalProgram.
 */
package app.sports

import app.callbacks.TvMyWaveItem

data class ScoredProgram(
    val item: TvMyWaveItem,
    val score: Float
) {
    override fun toString(): String = "ScoredLocalProgram(item=$item, score=$score)"
}
