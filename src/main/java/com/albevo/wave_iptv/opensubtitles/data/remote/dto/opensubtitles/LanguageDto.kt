/*
 * Holds one language entry read from snake_case JSON keys, with both the code and the name
 * nullable.
 */
package com.albevo.wave_iptv.opensubtitles.data.remote.dto.opensubtitles

import com.google.gson.annotations.SerializedName

data class LanguageDto(
    @SerializedName("language_code") val languageCode: String?,
    @SerializedName("language_name") val languageName: String?
)
