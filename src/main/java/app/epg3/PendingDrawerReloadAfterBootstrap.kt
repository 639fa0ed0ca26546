/*
 * Holds a target playlist id, a mutable force-refresh flag and callbacks.
 */
package app.epg3

data class PendingDrawerReloadAfterBootstrap private constructor(
    val targetPlaylistId: Long,
    var forceRefresh: Boolean,
    val callbacks: ArrayList<*>
) {
    /**
     * Takes callbacks before the flag and passes them on in primary order.
     */
    constructor(targetPlaylistId: Long, callbacks: ArrayList<*>, forceRefresh: Boolean) :
        this(targetPlaylistId, forceRefresh, callbacks)
}
