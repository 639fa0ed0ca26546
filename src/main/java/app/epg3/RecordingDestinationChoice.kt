/*
 * Holds a recording destination's title, optional subtitle and chosen action.
 */
package app.epg3

data class RecordingDestinationChoice(
    @JvmField val title: String,
    @JvmField val subtitle: String?,
    @JvmField val action: RecordingDestinationAction)
