package com.albevo.wave_iptv.opensubtitles.data.remote.dto.opensubtitles

/**
 * One entry of a subtitles search: its id, its type and its attributes. Every field is nullable.
 */
data class SubtitleDataDto(
    val id: String?,
    val type: String?,
    val attributes: SubtitleAttributesDto?
)
