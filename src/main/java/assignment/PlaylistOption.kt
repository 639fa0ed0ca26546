package assignment

/** A playlist offered by the EPG-assignment editor; only enabled ones can be picked. */
class PlaylistOption(
    @JvmField val id: Long,
    @JvmField val enabled: Boolean,
)
