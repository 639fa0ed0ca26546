package layout

/**
 * Tracks window layouts for an [wave.epg.EpgRoomDao] of kind 23, which delivers each new layout
 * info to the listeners of [registry].
 */
class LayoutTracker(@JvmField val registry: ListenerRegistry)
