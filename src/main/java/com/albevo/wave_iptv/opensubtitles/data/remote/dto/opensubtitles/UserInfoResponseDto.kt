/*
 * Wraps the user info object found under the JSON data key, which is null when absent.
 */
package com.albevo.wave_iptv.opensubtitles.data.remote.dto.opensubtitles

data class UserInfoResponseDto(
    val data: UserInfoDto?
)
