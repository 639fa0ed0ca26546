package app.epg3

/**
 * A single filter option.
 *
 * @property displayTitle The user-facing text label
 * @property value The value of this option
 * @property isDefaultValue Whether this option is the default
 */
data class FilterOption(
    val displayTitle: String,
    val value: String,
    val isDefaultValue: Boolean
)
