package com.albevo.wave_iptv.opensubtitles.data.remote.dto.opensubtitles

import z9.b_2

/**
 * Same fields as UserInfoDto but a separate type; changes to one don't carry over.
 */
data class UserInfoInlineDto(
    @b_2("allowed_downloads") val allowedDownloads: Int? = null,
    @b_2("remaining_downloads") val remainingDownloads: Int? = null,
    val level: String? = null,
    val vip: Boolean? = null
)
