// Kinds of CaseDispatchRunnable that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.sports

import android.content.Context
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.firestore.core.ComponentProvider
import com.google.firebase.firestore.core.FirestoreClient
import com.google.firebase.firestore.remote.GrpcMetadataProvider
import android.view.View
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.UserEntity
import com.albevo.wavetvplayer.R
import app.mywave.MyWaveUtils
import app.ui.CloneSyncTask
import app.jalmevan.CloneManager
import app.jalmevan.CloneSettings
import app.dao.SessionUpdateHelper
import app.playback.OverlayHolder
import app.playback.PlayerOverlayViews
import android.support.v4.media.e_2
import java.util.Date
import kotlin.jvm.internal.Ref

/**
 * The five untyped arguments are cast according to caseId, so arguments of the wrong types throw
 * ClassCastException. A caseId that matches no branch does nothing.
 */
class CaseDispatchRunnableUnbuiltKinds(val arg1: Any?, val arg2: Any?, val arg3: Any?, val arg4: Any?, val arg5: Any?, val caseId: Int) : Runnable {
    override fun run() {
        when (caseId) {
            5 -> {
                // In case 5, arg1 is the fragment, arg2 the ref that held this runnable when it
                // was scheduled, arg3 the overlay state, arg4 the controls view and arg5 the
                // overlay views.
                val activity = arg1 as EpgFragment
                val deferredCheckRef = arg2 as Ref.ObjectRef<*>
                val state = arg3 as OverlayHolder
                val controls = arg4 as View
                val overlayViews = arg5 as PlayerOverlayViews
                // Only the most recently scheduled sync may start the preview.
                if (activity.previewSyncRunnable === deferredCheckRef.element) {
                    // Clearing both fields marks the pending sync as used up, even when the checks
                    // below then decline to start the preview.
                    activity.previewSyncTarget = null
                    activity.previewSyncRunnable = null
                    // Every condition must hold: the fragment's overlay is still this state and is
                    // hidden, the controls are not GONE, the fragment allows a preview, and these
                    // controls are still its preview target. If any fails, nothing is bound.
                    if (activity.activeOverlay === state && !state.visible && controls.visibility != View.GONE && activity.canStartPreview() && activity.isPreviewTarget(controls)) {
                        // The suppress flag is cleared before bindPreview runs, not after.
                        activity.previewSuppressed = false
                        activity.bindPreview(overlayViews, false)
                        val playerView = overlayViews.playerView
                        // The player is attached only when the bound views expose a player view.
                        if (playerView != null) {
                            EpgFragment.attachPreviewPlayer(playerView)
                        }
                    }
                }
            }
            1 -> {
                // Case 1 passes its five arguments, in order, to FirestoreClient.t.
                FirestoreClient.t(arg1 as FirestoreClient, arg2 as TaskCompletionSource<*>, arg3 as Context, arg4 as ComponentProvider, arg5 as GrpcMetadataProvider)
            }
        }
    }
}
