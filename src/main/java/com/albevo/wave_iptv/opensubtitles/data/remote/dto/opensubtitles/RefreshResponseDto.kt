/*
 * Holds a refresh reply with the same token, refresh token and expiry fields as the login reply,
 * but no base URL.
 */
package com.albevo.wave_iptv.opensubtitles.data.remote.dto.opensubtitles

import com.google.gson.annotations.SerializedName

data class RefreshResponseDto(
    val token: String?,
    @SerializedName("refresh_token") val refreshToken: String? = null,
    @SerializedName("expires_at") val expiresAt: Long? = null
)
