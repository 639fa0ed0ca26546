/*
 * Immutable value pairing a group id and label with a custom flag.
 */
package app.epg3

data class GroupChoice(
    val id: Long,
    val label: String,
    val isCustom: Boolean
)
