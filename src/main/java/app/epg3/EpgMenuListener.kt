/*
 * Handles the results of an EPG fragment's menus and picks its behaviour from the menu type given
 * at construction. For menu type 2, cancelling opens the films section of My Wave. For any other
 * type, cancelling opens a selector picker, or dismisses the dialog when the overlay can't host
 * one.
 */
package app.epg3

import app.playback.PlayerOverlayViews
import app.remote.RemoteAction
import app.theme2.ThemeUtils
import com.albevo.wave_iptv.EpgFragment
import app.core.MenuCallback

internal class EpgMenuListener(
    val fragment: EpgFragment,
    private val menuType: Int
) : MenuCallback {

    /**
     * Refreshes the menu only when the overlay holder and its inner holder are both present, and
     * closes the menu in every case.
     */
    override fun onResult(action: RemoteAction) {
        fragment.run {
            overlayHolder?.overlayHolder?.let { refreshMenu(it as PlayerOverlayViews) }
            closeMenu(true)
        }
    }

    override fun onActionComplete() {
        // Menu type 2 leaves the dialog open here, and every other type dismisses it.
        when (menuType) {
            2 -> Unit
            else -> fragment.dismissDialog()
        }
    }

    override fun onCancel2() {
        when (menuType) {
            2 -> {
                // Opens the films section directly on the user's My Wave page
                if (!fragment.isAdded || !EpgFragment.isLoggedIn()) return
                val context = fragment.context
                if (context == null) return
                fragment.trackMenuSelection("menu-my-wave-vod")
                // The session is made ready before the user and playlist ids are read from
                // sessionManager, and those ids are passed to buildSectionIntent.
                fragment.ensureSessionReady()
                val userId = fragment.sessionManager.activeUserId
                val playlistId = fragment.sessionManager.activePlaylistId
                val waveIntent = fragment.buildSectionIntent(userId, playlistId, context, "films")
                waveIntent.putExtra("openMyWave", true)
                fragment.startActivity(waveIntent)
            }
            else -> {
                // The picker reference stored below is what this check reads, so a second picker
                // is not opened over one that is showing.
                if (fragment.menuDialog?.isShowing == true) return
                val ov = fragment.overlayHolder
                // A missing or hidden overlay, or a locked menu state, dismisses the dialog
                // instead of showing a picker.
                if (ov == null || !ov.visible || fragment.menuState.locked) {
                    fragment.dismissDialog()
                    return
                }
                val context = fragment.context ?: run {
                    fragment.dismissDialog()
                    return
                }
                fragment.menuDialog = ThemeUtils.showSelectorPicker(
                    context,
                    null,
                    MenuSelectionHandler(fragment, 18),
                    DialogDismiss(fragment, 4)
                )
            }
        }
    }
}
