/*
 * Wraps the language list under the key data; the list itself may be null.
 */
package com.albevo.wave_iptv.opensubtitles.data.remote.dto.opensubtitles

data class LanguagesResponseDto(
    val data: List<LanguageDto>?
)
