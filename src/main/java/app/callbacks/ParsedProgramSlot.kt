package app.callbacks

import com.albevo.wave_iptv.EPGEntity

/** Pairs a parsed [EPGEntity] with its resolved UTC start/end millis. */
data class ParsedProgramSlot(
    val program: EPGEntity,
    val startUtcMillis: Long,
    val endUtcMillis: Long
)
