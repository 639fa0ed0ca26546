package trakt

/**
 * What a failed connection attempt reported: the HTTP status (null when none), the error code and
 * the details shown to the user.
 */
internal data class ErrorSummary(
    val status: Int?,
    val code: String?,
    val details: String?
) {
    /** True when the error code is one of the given codes (case is ignored). */
    fun matches(vararg codes: String): Boolean {
        val current = code ?: return false
        return codes.any { current.equals(it, ignoreCase = true) }
    }
}
