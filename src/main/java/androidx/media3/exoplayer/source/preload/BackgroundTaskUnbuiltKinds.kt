// Kinds of BackgroundTask that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package androidx.media3.exoplayer.source.preload

import com.albevo.wave_iptv.EpgFragment

class BackgroundTaskUnbuiltKinds(
    @JvmField val taskType: Int,
    @JvmField val userId: Long,
    @JvmField val playlistId: Long,
    @JvmField val target: Any
) : Runnable {
    override fun run() {
        when (taskType) {
            0 -> PreCacheHelper.runPreCache(target as PreCacheHelper, userId, playlistId)

            3 -> {
                val fragment = target as EpgFragment
                val targetUserId = userId
                val targetPlaylistId = playlistId
                if (fragment.isAdded) {
                    // Groups, the selected group's channels and their guide are read again.
                    fragment.reloadGroups(true)
                    // A failed guide refresh is ignored so that the preview handling below still
                    // runs.
                    runCatching { fragment.refreshGuide(true) }
                    // Autoplay for the active user starts the current channel and returns, which
                    // skips the restore below.
                    if (fragment.previewActive && fragment.autoPlayPreview) {
                        if (fragment.sessionManager.getActiveUserId() == targetUserId) {
                            fragment.playChannel(fragment.currentChannel, 0L)
                            return
                        }
                    }
                    if (fragment.previewActive) {
                        // The preview is restored only when both the active user and the preview
                        // playlist match this task.
                        if (fragment.sessionManager.getActiveUserId() == targetUserId && fragment.previewPlaylistId == targetPlaylistId) {
                            fragment.restorePreview(fragment.currentChannel, true, targetPlaylistId)
                        }
                    }
                }
            }
        }
    }
}
