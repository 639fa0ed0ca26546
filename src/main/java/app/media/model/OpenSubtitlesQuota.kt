/*
 * Quota figures (limit, remaining count and reset time), each of which may be absent.
 */
package app.media.model

data class OpenSubtitlesQuota(
    val limit: Int?,
    val remaining: Int?,
    val resetAt: String?
)
