package app.contentmanagement

/**
 * Carries one ConfirmationRequest as a CachedSegment value.
 */
data class ShowConfirmation(val request: ConfirmationRequest) : CachedSegment
