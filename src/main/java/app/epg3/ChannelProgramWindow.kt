/*
 * Pairs a channel's current and next program with a load-failure flag.
 */
package app.epg3

import com.albevo.wave_iptv.EPGEntity

data class ChannelProgramWindow(
    val currentProgram: EPGEntity?,
    val nextProgram: EPGEntity?,
    val loadFailed: Boolean
)
