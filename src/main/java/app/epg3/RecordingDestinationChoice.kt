package app.epg3

/**
 * Only subtitle may be null; title and action are always required.
 */
data class RecordingDestinationChoice(
    val title: String,
    val subtitle: String?,
    val action: RecordingDestinationAction)
