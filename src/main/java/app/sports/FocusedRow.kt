/*
 * Pairs an optional key with a list position for one row.
 */
package app.sports

data class FocusedRow(
    val key: String?,
    val position: Int,
)
