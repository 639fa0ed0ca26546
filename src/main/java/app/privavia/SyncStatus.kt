/*
 * Immutable snapshot of sync state: scope, running flag, snapshot time, optional error code and
 * HTTP status.
 */
package app.privavia

data class SyncStatus(
    val scope: Pair<*, *>,
    val running: Boolean,
    val snapshotAt: Long,
    val errorCode: String?,
    val httpStatus: Int,
)
