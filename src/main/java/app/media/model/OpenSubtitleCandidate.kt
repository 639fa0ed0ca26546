package app.media.model

/**
 * Only fileId and language are non-null; every other field may be null.
 */
data class OpenSubtitleCandidate(
    val fileId: Long,
    val language: String,
    val release: String?,
    val downloadCount: Int?,
    val fileName: String?,
    val votes: Int?,
    val ratings: Double?,
    val hearingImpaired: Boolean?,
    val trusted: Boolean?,
    val aiTranslated: Boolean?,
    val machineTranslated: Boolean?,
    val format: String?,
    val newDownloadCount: Int?,
    val featureTmdbId: Long?,
    val featureImdbId: Long?,
    val parentTmdbId: Long?,
    val parentImdbId: Long?,
    val seasonNumber: Int?,
    val episodeNumber: Int?
) {
    /**
     * True for a hit of the search by the requested (TMDB) id, which SubtitleFetcher.loadSubtitles
     * sets; null for hits of the IMDb-id fallback search. Not part of equals or copy.
     */
    var matchesRequestedTitle: Boolean? = null
}
