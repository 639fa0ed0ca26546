/*
 * Pairs a resolved channel with its resolved program metadata; either may be null.
 */
package app.epg3

import com.albevo.wave_iptv.ChaineTVEntity

data class IntegratedResolvedPlaybackMetadata(
    val channel: ChaineTVEntity?,
    val program: IntegratedResolvedProgramMetadata?
)
