/*
 * Outcome of resolving a program for playback: a schedule, a stream URL, or a failure string
 * resource id.
 */
package app.epg3

data class ExternalProgramPlaybackResolution(
    val schedule: ProgramGuideSchedule?,
    val streamUrl: String?,
    val failureMessageResId: Int?
)
