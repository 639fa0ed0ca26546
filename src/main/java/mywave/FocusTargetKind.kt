package mywave

/**
 * What held focus when a FocusSnapshot was taken on the My Wave screen; NONE when nothing did.
 */
enum class FocusTargetKind {
    NONE,
    PLAYLIST_SWITCHER,
    TOP_TAB,
    RECORDING_SUB_TAB,
    RECYCLER_ITEM,
    GRID_BUTTON,
    EMPTY_CREATE,
    FOOTER_CREATE,
    SPORTS_CONTENT,
}
