/*
 * Holds a login reply: a nullable token plus an optional refresh token, expiry value and base URL,
 * each read from snake_case JSON keys.
 */
package com.albevo.wave_iptv.opensubtitles.data.remote.dto.opensubtitles

import com.google.gson.annotations.SerializedName

data class LoginResponseDto(
    val token: String?,
    @SerializedName("refresh_token") val refreshToken: String? = null,
    @SerializedName("expires_at") val expiresAt: Long? = null,
    @SerializedName("base_url") val baseUrl: String? = null
)
