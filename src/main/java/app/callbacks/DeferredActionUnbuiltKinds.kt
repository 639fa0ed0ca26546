// Kinds of DeferredAction that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.callbacks

import app.epg3.EpgCallbacks
import app.playback.RemoteKeyHandler
import com.albevo.wave_iptv.entity.PlaylistEntity
import com.albevo.wave_iptv.tvmywave.TvMyWaveFragment

class DeferredActionUnbuiltKinds(
    val target: Any?,
    val intArg: Int,
    val timeMillis: Long,
    val payload: Any?,
    val kind: Int
) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                val fragment = target as TvMyWaveFragment
                val data = payload as PlaylistEntity
                // The action runs after a delay, so it only acts if the fragment is still
                // attached, still has a view, and intArg still equals requestVersion. A newer
                // request makes this one a no-op.
                if (fragment.isAdded && fragment.view != null && intArg == fragment.requestVersion) {
                    val sm = fragment.sessionManager
                    // Here timeMillis holds a user id, so a result queued before an account switch
                    // is dropped.
                    if (sm.activeUserId == timeMillis) {
                        sm.runPlaylistTask(data.playlistId)
                        if (fragment.shouldReload()) {
                            fragment.viewModel.reloadForPlaylist(timeMillis, data.playlistId, false)
                        }
                    }
                }
            }
            // DeferredAction's else branch (the remote key handler's long press): built by nothing, since nothing
            // constructs RemoteKeyHandler; EpgCallbacks, its payload, is constructed by nothing either.
            else -> {
                val remoteKeyHandler = target as RemoteKeyHandler
                val callbacks = payload as EpgCallbacks
                remoteKeyHandler.scheduleLongPress(intArg, timeMillis, callbacks)
            }
        }
    }
}
