// The kind of DeferredAction that nothing in this tree builds (the remote key handler's long press); set apart as it is, out of the build.
package app.callbacks

import app.epg3.EpgCallbacks
import app.playback.RemoteKeyHandler

class DeferredActionUnbuiltKinds(
    val target: Any?,
    val intArg: Int,
    val timeMillis: Long,
    val payload: Any?,
    val kind: Int
) : Runnable {

    override fun run() {
        when (kind) {
            // DeferredAction's else branch (the remote key handler's long press): built by nothing. The guide makes a
            // RemoteKeyHandler (EpgFragment.handlePlayerKey), but nothing constructs a DeferredAction of this kind (its
            // pendingHideRunnable is never given one) and nothing calls scheduleLongPress.
            else -> {
                val remoteKeyHandler = target as RemoteKeyHandler
                val callbacks = payload as EpgCallbacks
                remoteKeyHandler.scheduleLongPress(intArg, timeMillis, callbacks)
            }
        }
    }
}
