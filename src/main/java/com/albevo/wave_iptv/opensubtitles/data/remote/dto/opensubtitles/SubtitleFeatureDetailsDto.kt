package com.albevo.wave_iptv.opensubtitles.data.remote.dto.opensubtitles

import z9.b_2

/**
 * All fields are nullable, so any id, season or episode may be absent.
 */
data class SubtitleFeatureDetailsDto(
    @b_2("feature_type") val featureType: String?,
    @b_2("imdb_id") val imdbId: Long?,
    @b_2("tmdb_id") val tmdbId: Long?,
    @b_2("parent_imdb_id") val parentImdbId: Long?,
    @b_2("parent_tmdb_id") val parentTmdbId: Long?,
    @b_2("season_number") val seasonNumber: Int?,
    @b_2("episode_number") val episodeNumber: Int?
)
