/*
 * Payload of the infos reply: nullable download limits and an optional user.
 */
package com.albevo.wave_iptv.opensubtitles.data.remote.dto.opensubtitles

import com.google.gson.annotations.SerializedName

data class InfosDataDto(
    @SerializedName("download_limits")
    val downloadLimits: DownloadLimitsDto?,
    val user: UserInfoInlineDto? = null,
)
