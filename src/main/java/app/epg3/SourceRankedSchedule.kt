/*
 * Pairs a ProgramGuideSchedule with an Int sourceOrder, with data-class value equality.
 */
package app.epg3

data class SourceRankedSchedule(
    val schedule: ProgramGuideSchedule,
    val sourceOrder: Int,
)
