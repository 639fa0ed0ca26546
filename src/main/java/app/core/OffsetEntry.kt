/*
 * Immutable value pairing an offset in minutes with a label and an isSystem flag.
 */
package app.core

data class OffsetEntry(
    val offsetMinutes: Int,
    val label: String,
    val isSystem: Boolean
)
