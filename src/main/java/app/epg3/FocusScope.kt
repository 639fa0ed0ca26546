package app.epg3

/** The list of the guide that a navigator key is offered to first. */
enum class FocusScope {
    GUIDE_LIST,
    INTEGRATED_NAVIGATOR_CHANNELS,
}
