/*
 * Holds an account's download quota, level and vip flag, read from JSON.
 */
package com.albevo.wave_iptv.opensubtitles.data.remote.dto.opensubtitles

import com.google.gson.annotations.SerializedName

/**
 * Every parameter defaults to null, so Kotlin also generates a no-argument constructor; level and
 * vip need no annotation.
 */
data class UserInfoDto(
    @SerializedName("allowed_downloads") val allowedDownloads: Int? = null,
    @SerializedName("remaining_downloads") val remainingDownloads: Int? = null,
    val level: String? = null,
    val vip: Boolean? = null
)
