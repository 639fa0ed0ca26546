package trakt

/**
 * An OAuth error body as read from a failed Trakt response: its error code and its description
 * (each null when the body has none).
 */
internal data class OAuthError(
    val code: String?,
    val description: String?
)
