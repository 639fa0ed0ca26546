/*
 * Holds the feature details of a subtitle result, which Gson fills from JSON by mapping each
 * snake_case key onto its property.
 */
package com.albevo.wave_iptv.opensubtitles.data.remote.dto.opensubtitles

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable, so a key that is absent from the response leaves that field null.
 */
data class SubtitleFeatureDetailsDto(
    @SerializedName("feature_type") val featureType: String?,
    @SerializedName("imdb_id") val imdbId: Long?,
    @SerializedName("tmdb_id") val tmdbId: Long?,
    @SerializedName("parent_imdb_id") val parentImdbId: Long?,
    @SerializedName("parent_tmdb_id") val parentTmdbId: Long?,
    @SerializedName("season_number") val seasonNumber: Int?,
    @SerializedName("episode_number") val episodeNumber: Int?
)
