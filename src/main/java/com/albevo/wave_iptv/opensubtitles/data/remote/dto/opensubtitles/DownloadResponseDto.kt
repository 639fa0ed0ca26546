/*
 * Gson-parsed download reply: nullable link and file name, plus optional request, remaining and
 * expiry fields.
 */
package com.albevo.wave_iptv.opensubtitles.data.remote.dto.opensubtitles

import com.google.gson.annotations.SerializedName

data class DownloadResponseDto(
    val link: String?,
    @SerializedName("file_name")
    val fileName: String?,
    val requests: Int? = null,
    val remaining: Int? = null,
    val expires: String? = null,
)
