/*
 * Holds a non-null refresh token, serialized under the snake_case key refresh_token.
 */
package com.albevo.wave_iptv.opensubtitles.data.remote.dto.opensubtitles

import com.google.gson.annotations.SerializedName

data class RefreshRequestDto(
    @SerializedName("refresh_token") val refreshToken: String
)
