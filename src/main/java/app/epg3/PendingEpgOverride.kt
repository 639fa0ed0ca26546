package app.epg3

/**
 * An EPG playlist override for a base playlist that no guide load has applied yet
 * (EpgFragment.pendingOverride): the guide shows overridePlaylistId's EPG for baseId's channels;
 * -1 records the base playlist as excluded.
 */
class PendingEpgOverride(
    @JvmField val baseId: Long,
    @JvmField val overridePlaylistId: Long,
)
