package app.media.model

import app.ui.ContentType

/**
 * A subtitle provider: its session (login, logout, token upkeep), its settings, and the search
 * and download of subtitle files. OpenSubtitlesClient is the implementation.
 */
interface SubtitleSource {
    suspend fun isAutoDownloadEnabled(): Boolean

    suspend fun isConnected(): Boolean

    suspend fun login(username: String, password: String): Result<Unit>

    suspend fun logout()

    suspend fun autoLogin(reason: String): Boolean

    suspend fun ensureValidToken(): Boolean

    suspend fun fetchDownloadQuota(): Result<OpenSubtitlesQuota>

    suspend fun fetchLanguages(): Result<List<OpenSubtitlesLanguage>>

    suspend fun searchSubtitles(
        tmdbId: String?,
        imdbId: String?,
        mediaType: ContentType?,
        season: Int?,
        episode: Int?,
        languages: List<String>
    ): List<OpenSubtitleCandidate>

    suspend fun downloadSubtitle(fileId: Long, fileKey: String?, language: String): OpenSubtitleFile?

    /** Downloads the candidate's file in its own language, or in [fallbackLanguage] when it has none. */
    suspend fun downloadSubtitle(candidate: OpenSubtitleCandidate, fallbackLanguage: String): OpenSubtitleFile? =
        downloadSubtitle(candidate.fileId, null, candidate.language.ifBlank { fallbackLanguage })
}
