package location

/**
 * The twilight state that an [wave.epg.EpgRoomDao] of kind 6 keeps in its tertiary slot. It is
 * created with no arguments; nothing reads it back yet.
 */
class LocationState
