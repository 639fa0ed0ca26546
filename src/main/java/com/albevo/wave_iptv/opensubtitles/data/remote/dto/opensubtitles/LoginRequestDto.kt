/*
 * Holds login credentials as two non-null strings whose JSON keys match the property names.
 */
package com.albevo.wave_iptv.opensubtitles.data.remote.dto.opensubtitles

data class LoginRequestDto(
    val username: String,
    val password: String
)
