/*
 * Describes one subtitle with counts, votes, ratings, translation and trust flags, format and
 * release text, and it nests feature details and a file list. Every field is nullable, so code
 * reading it must handle keys missing from the JSON.
 */
package com.albevo.wave_iptv.opensubtitles.data.remote.dto.opensubtitles

import com.google.gson.annotations.SerializedName

data class SubtitleAttributesDto(
    val language: String?,
    @SerializedName("download_count") val downloadCount: Int?,
    @SerializedName("new_download_count") val newDownloadCount: Int?,
    val votes: Int?,
    val ratings: Double?,
    @SerializedName("hearing_impaired") val hearingImpaired: Boolean?,
    @SerializedName("from_trusted") val trusted: Boolean?,
    @SerializedName("ai_translated") val aiTranslated: Boolean?,
    @SerializedName("machine_translated") val machineTranslated: Boolean?,
    val format: String?,
    val release: String?,
    @SerializedName("feature_details") val featureDetails: SubtitleFeatureDetailsDto?,
    val files: List<SubtitleFileDto>?
)
