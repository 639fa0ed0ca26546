/*
 * Describes a selectable event window: its id, title resource, lookahead hours and a live-only
 * flag.
 */
package app.sports

data class SportsSettingsWindowOption(
    val id: String,
    val titleResId: Int,
    val lookaheadHours: Int,
    val liveOnly: Boolean,
)
