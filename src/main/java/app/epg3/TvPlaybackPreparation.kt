package app.epg3

/** What preparing an item for playback gives: the schedule the playback request is built from. */
class TvPlaybackPreparation(
    @JvmField val schedule: ProgramGuideSchedule?,
)
