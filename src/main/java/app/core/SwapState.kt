package app.core

/**
 * Encapsulates the mutable state for a player swap operation.
 *
 * @property request       The request token currently being processed
 * @property key           The target of the pending swap
 * @property timestamp     Timestamp of the swap
 * @property pending       Whether the swap is currently in progress
 */
class SwapState {
    @Volatile var request: RequestKey? = null
    @Volatile var key: PlaylistTarget? = null
    /**
     * Unlike request and key, these two fields are not volatile.
     */
    var timestamp: Long = 0L
    var pending: Boolean = false

    /** Clears all fields back to free/idle state. */
    fun clear() {
        // The timestamp is left as is.
        request = null
        key = null
        pending = false
    }

    /** Returns true if the given token matches the current request. */
    fun matches(t: RequestKey?): Boolean = t != null && request == t

    /** Returns true if a swap request is already active. */
    fun hasRequest(): Boolean = request != null

    /** Clears only if the current pending swap matches the given target. */
    fun clearIfMatches(playlistId: Long, groupId: Long) {
        // Clears only an active, pending swap whose key equals a target built from these ids.
        // Otherwise nothing changes.
        if (hasRequest() && pending && key == PlaylistTarget(playlistId, groupId)) {
            clear()
        }
    }
}
