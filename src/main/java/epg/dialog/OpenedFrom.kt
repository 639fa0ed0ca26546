package epg.dialog

/**
 * Where the programme details dialog was opened from; passed as the "arg_opened_from_mode"
 * argument. GRID_VIEW always offers the watch button; EPG_LIST is the default.
 */
enum class OpenedFrom {
    EPG_LIST,
    GRID_VIEW,
}
