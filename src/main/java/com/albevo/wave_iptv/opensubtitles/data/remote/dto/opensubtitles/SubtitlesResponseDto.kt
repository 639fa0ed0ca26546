/*
 * Wraps the data array of subtitle entries; the property name matches the JSON key without
 * annotation.
 */
package com.albevo.wave_iptv.opensubtitles.data.remote.dto.opensubtitles

data class SubtitlesResponseDto(
    val data: List<SubtitleDataDto>?
)
