package com.albevo.wave_iptv.opensubtitles.data.remote.dto.opensubtitles

import z9.b_2

/**
 * Both fields are nullable; check fileId for null before using it.
 */
data class SubtitleFileDto(
    @b_2("file_id") val fileId: Long?,
    @b_2("file_name") val fileName: String?
)
