/*
 * Bundles a selected schedule with a channel id and an anchor item view.
 */
package app.epg3

import com.albevo.wave_iptv.ProgramGuideItemView

internal data class EpgSelection(
    val schedule: ProgramGuideSchedule,
    val channelId: Int,
    val anchorView: ProgramGuideItemView<*>,
)
