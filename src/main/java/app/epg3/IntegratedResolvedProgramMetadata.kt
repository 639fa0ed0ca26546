/*
 * Holds a program's title, description, and start and end times in milliseconds.
 */
package app.epg3

data class IntegratedResolvedProgramMetadata(
    val title: String,
    val description: String,
    val startUtcMillis: Long,
    val endUtcMillis: Long,
)
