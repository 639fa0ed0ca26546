/*
 * Carries a subtitle file's id and name, each null when its JSON key is missing.
 */
package com.albevo.wave_iptv.opensubtitles.data.remote.dto.opensubtitles

import com.google.gson.annotations.SerializedName

data class SubtitleFileDto(
    @SerializedName("file_id") val fileId: Long?,
    @SerializedName("file_name") val fileName: String?
)
