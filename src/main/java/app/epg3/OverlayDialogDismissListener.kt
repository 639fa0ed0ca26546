/*
 * Restores focus after one of three EPG dialogs closes, choosing the dialog by which constructor
 * built the listener. Each constructor stores a kind code in kind, and keeps either a View or a
 * BooleanRef in the shared view field, which onDismiss casts back according to that kind. On
 * dismissal the fragment's matching dialog reference is cleared. When the relevant overlay or
 * panel is still visible, a focus task is posted to the view's message queue instead of running
 * inline.
 */
package app.epg3

import android.content.DialogInterface
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.PostedTask
import app.playback.PlayerOverlayViews
import app.playback.PlayerViewHelper
import app.playback.PlaylistPanelController
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wavetvplayer.R
import kotlin.jvm.internal.Ref

class OverlayDialogDismissListener : DialogInterface.OnDismissListener {

    /**
     * Picks the branch in onDismiss: 0 and 1 come from the two View constructors, and any other
     * value from the BooleanRef constructor.
     */
    private val kind: Int

    private val fragment: EpgFragment

    private val holder: PlayerOverlayViews

    /**
     * Holds a View for kinds 0 and 1 and a Ref.BooleanRef for kind 2, so the cast in onDismiss
     * only holds while kind matches this type.
     */
    private val view: Any

    private val position: Int

    constructor(
        fragment: EpgFragment,
        holder: PlayerOverlayViews,
        position: Int,
        view: View
    ) {
        this.kind = 0
        this.fragment = fragment
        this.holder = holder
        this.view = view
        this.position = position
    }

    /**
     * Takes the same parameter types as the first constructor in a different order, and that
     * swapped position/view order is what selects kind 1 rather than 0.
     */
    constructor(
        fragment: EpgFragment,
        holder: PlayerOverlayViews,
        view: View,
        position: Int
    ) {
        this.kind = 1
        this.fragment = fragment
        this.holder = holder
        this.view = view
        this.position = position
    }

    constructor(
        fragment: EpgFragment,
        action: Ref.BooleanRef,
        holder: PlayerOverlayViews,
        position: Int
    ) {
        this.kind = 2
        this.fragment = fragment
        this.holder = holder
        this.view = action
        this.position = position
    }

    override fun onDismiss(dialog: DialogInterface) {
        when (kind) {
            0 -> {
                val anchor = view as View
                fragment.programDialog = null
                if (fragment.restoreProgramFocus) {
                    val controller = fragment.playerOverlay
                    if (controller != null && controller.visible) {
                        // The captured holder is only checked for visibility; the program list is
                        // searched in the controller's current overlayHolder.
                        val overlayHolder = if (PlayerViewHelper.isViewVisible(holder)) {
                            val controller = fragment.playerOverlay
                            controller?.overlayHolder as PlayerOverlayViews?
                        } else {
                            null
                        }
                        if (overlayHolder != null) {
                            val programLayout = overlayHolder.programListLayout
                            if (programLayout != null) {
                                val programList = programLayout.findViewById<RecyclerView>(
                                    R.id.programRecyclerView
                                )
                                if (programList != null) {
                                    anchor.post(PostedTask(anchor, position, programList, 22))
                                }
                            }
                        }
                    }
                }
                // Resetting to true means a false value set before closing skips focus restore for
                // that one dismissal only.
                fragment.restoreProgramFocus = true
                return
            }

            1 -> {
                val anchor = view as View
                fragment.panelDialog = null
                if (fragment.restorePanelFocus) {
                    val controller = fragment.playerOverlay
                    // Needs both the overlay and the playlist panel still visible; otherwise
                    // nothing is posted.
                    if (controller != null && controller.visible && PlaylistPanelController.isPanelVisible(holder)) {
                        anchor.post(
                            EpgFocusScrollRunnable(
                                fragment,
                                position,
                                6
                            )
                        )
                    }
                }
                fragment.restorePanelFocus = true
                return
            }

            else -> {
                val action = view as Ref.BooleanRef
                fragment.actionDialog = null
                // This kind has no fragment flag to reset; the shared BooleanRef decides whether
                // to restore focus, and the task is posted through the holder's root view.
                if (action.element) {
                    holder.root.post(
                        EpgFocusScrollRunnable(
                            fragment,
                            position,
                            1
                        )
                    )
                }
            }
        }
    }
}
