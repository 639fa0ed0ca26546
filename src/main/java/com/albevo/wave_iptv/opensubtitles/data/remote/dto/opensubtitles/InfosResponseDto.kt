/*
 * Top-level infos reply, whose single nullable data field Gson fills.
 */
package com.albevo.wave_iptv.opensubtitles.data.remote.dto.opensubtitles

data class InfosResponseDto(
    val data: InfosDataDto?,
)
