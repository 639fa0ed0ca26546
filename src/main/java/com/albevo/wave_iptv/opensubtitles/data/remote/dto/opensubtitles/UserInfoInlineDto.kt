/*
 * Declares the same four fields and JSON keys as UserInfoDto, but as a separate type.
 */
package com.albevo.wave_iptv.opensubtitles.data.remote.dto.opensubtitles

import com.google.gson.annotations.SerializedName

/**
 * The null defaults here give a no-argument constructor and leave missing keys null.
 */
data class UserInfoInlineDto(
    @SerializedName("allowed_downloads") val allowedDownloads: Int? = null,
    @SerializedName("remaining_downloads") val remainingDownloads: Int? = null,
    val level: String? = null,
    val vip: Boolean? = null
)
