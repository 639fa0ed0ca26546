package app.epg3

import com.albevo.wave_iptv.EpgFragment

/**
 * Kind 0 handles a map of counts and any other kind a Throwable; both do nothing if the fragment's
 * tag changed since this callback was created.
 */
internal class EpgSessionCallback(
    private val capturedTag: Int,
    private val fragment: EpgFragment,
    private val userId: Long,
    private val playlistId: Long,
    private val kind: Int,
) : (Any?) -> Any {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?): Any = when (kind) {
        else -> {
            // Throws ClassCastException if p1 is not a Throwable. Loading is cleared only when the
            // session changed.
            p1 as Throwable
            if (capturedTag != fragment.currentTag) {
                Unit
            } else if (userId == fragment.sessionManager.activeUserId &&
                playlistId == fragment.sessionManager.activePlaylistId
            ) {
                Unit
            } else {
                fragment.setLoading(false)
                Unit
            }
        }
    }
}
