package app.core

/** Outcome of the database VACUUM step of [StorageMaintenance.maintainDatabase]. */
enum class LoadFavoritesBlock {
    COMPLETED,
    SKIPPED_ACTIVE_RECORDING,
    SKIPPED_STATS_UNAVAILABLE,
    SKIPPED_LOW_FRAGMENTATION,
    SKIPPED_LOW_STORAGE,
}
