package app.sports

import com.albevo.wave_iptv.ChaineTVEntity

/**
 * Pairs a channel with its float score; data-class equality compares both fields.
 */
data class ScoredChannel(
    val channel: ChaineTVEntity,
    val score: Float
)
