package app.playback

/** The panel shown in EpgFragment's player overlay. */
class PlayerPanel
