package com.albevo.wave_iptv.opensubtitles.data.remote.dto.opensubtitles

import z9.b_2

/**
 * Every field defaults to null, so this can be built with no arguments.
 */
data class UserInfoDto(
    @b_2("allowed_downloads") val allowedDownloads: Int? = null,
    @b_2("remaining_downloads") val remainingDownloads: Int? = null,
    val level: String? = null,
    val vip: Boolean? = null
)
