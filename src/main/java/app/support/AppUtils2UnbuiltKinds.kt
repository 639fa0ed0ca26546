// Members of AppUtils2's companion that cannot compile here, as they are, out of the build: the last-entry field and
// the three functions that use it or its type, app.ui.CloneSyncTask, a class nothing in the tree constructs (it stays
// whole, out of the build). Nothing in the tree calls setPlayer, cancelJob or isSameEntry, or reads lastEntry.
package app.support

import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import app.timeshift.HlsTimeshiftCache
import app.timeshift.PlaybackHandle
import app.ui.CloneSyncTask

class AppUtils2UnbuiltKinds {
    companion object {
        @JvmField
        var player: ExoPlayer? = null

        @JvmField
        var trackSelector: DefaultTrackSelector? = null

        @JvmField
        var lastEntry: CloneSyncTask? = null

        @JvmStatic
        fun setPlayer(exoPlayer: ExoPlayer?, trackSelector: DefaultTrackSelector?, task: CloneSyncTask?) {
            val previousTask = lastEntry
            val previousPlayer = player
            // isSwap is true when the same instance is passed again, including null for both. In
            // that case the player is not released.
            val isSwap = previousPlayer === exoPlayer
            if (previousPlayer != null && previousPlayer !== exoPlayer) {
                previousPlayer.release()
                // The old job is kept only when the new task matches it by isSameEntry.
                if (!isSameEntry(previousTask, task)) cancelJob(previousTask)
            } else if (isSwap && task != null && !isSameEntry(previousTask, task)) {
                cancelJob(previousTask)
            }
            player = exoPlayer
            this.trackSelector = trackSelector
            // If the same player comes back with no task, the previous task stays current instead
            // of being cleared.
            if (isSwap && task == null && previousTask != null) {
                lastEntry = previousTask
                return
            }
            lastEntry = task
        }

        @JvmStatic
        fun cancelJob(task: CloneSyncTask?) {
            val job = task?.database as PlaybackHandle?
            job?.let { HlsTimeshiftCache.releaseSessionKey(it) }
        }

        @JvmStatic
        fun isSameEntry(a: CloneSyncTask?, b: CloneSyncTask?): Boolean =
            a === b || (a != null && b != null && a.userId == b.userId &&
                (a.extra as String) == (b.extra as String) && (a.ratingViews as String) == (b.ratingViews as String))
    }
}
