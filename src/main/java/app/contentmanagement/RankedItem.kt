package app.contentmanagement

/** The maintenance actions of the content-management screen that ask for a confirmation first. */
enum class RankedItem {
    CLEAR_CACHE,
    SMART_CLEANUP,
    DELETE_FINISHED_RECORDINGS,
    DELETE_PLAYLIST_RECORDINGS,
    REENABLE_ALL,
}
