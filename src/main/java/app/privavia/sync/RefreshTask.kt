package app.privavia.sync

/**
 * A PrivaVia import for one user, as chosen in the import dialog: [includeFirst] imports movies,
 * [includeSecond] episodes. The repository runs it on its executor (one per user at a time).
 */
class RefreshTask(
    @JvmField val repository: PrivaViaRepository,
    @JvmField val includeFirst: Boolean,
    @JvmField val includeSecond: Boolean,
    @JvmField val userId: Long,
)
