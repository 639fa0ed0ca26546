package app.sports

/**
 * The key may be null; position is always present.
 */
internal data class FocusedRow(
    val key: String?,
    val position: Int,
)
