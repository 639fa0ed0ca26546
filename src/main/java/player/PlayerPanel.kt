package player

/** The panel shown in EpgFragment's player overlay. */
class PlayerPanel
