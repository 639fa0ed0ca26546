/*
 * Download request body, serialized by Gson under snake_case keys; only fileId is required, with
 * srt format and forced download as defaults.
 */
package com.albevo.wave_iptv.opensubtitles.data.remote.dto.opensubtitles

import com.google.gson.annotations.SerializedName

data class DownloadRequestDto(
    @SerializedName("file_id")
    val fileId: Long,

    @SerializedName("sub_format")
    val subFormat: String = "srt",

    @SerializedName("file_name")
    val fileName: String? = null,

    @SerializedName("force_download")
    val forceDownload: Boolean = true,
)
