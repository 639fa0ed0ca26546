/*
 * Routes a dialog click to one of six behaviours chosen by type, with first and second cast to the
 * objects that branch needs. Types 0 to 4 check a recording folder name, store a resize mode, set
 * a playback speed, switch playlists, or post a deferred action to the main thread. Any other type
 * runs a library action. Each branch casts without checking, so the type passed in and the runtime
 * classes of first and second must match, or onClick throws ClassCastException.
 */
package app.epg3

import android.content.Context
import android.content.DialogInterface
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import dispatch.DispatchFunction
import com.albevo.wave_iptv.TvRecordingEditorActivity
import com.albevo.wave_iptv.VideoPlayerActivity
import com.albevo.wave_iptv.entity.PlaylistEntity
import com.albevo.wave_iptv.privavia.ui.PrivaViaLibraryDialogFragment
import com.albevo.wavetvplayer.R
import playlistui.PlaylistSettingsPresenter
import util.MainThread
import app.core.PlaylistUtils

class DialogClickListener3(
    private val first: Any?,
    private val second: Any?,
    private val type: Int
) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, which: Int) {
        when (type) {
            0 -> {
                val context = first as EditText
                val dialogInterface = second as TvRecordingEditorActivity
                // Null text becomes empty and surrounding spaces are dropped, so a name made only
                // of spaces shows the toast instead of requesting folder access.
                val text = context.text?.toString().orEmpty().trim()
                if (text.isBlank()) {
                    PlaylistUtils.makeToast(dialogInterface, R.string.recording_editor_folder_access_denied, 0).show()
                } else {
                    dialogInterface.ensureFolderAccess(text, DispatchFunction(dialogInterface, text, null, 7))
                }
                return
            }
            1 -> {
                val context = first as VideoPlayerActivity
                val dialogInterface = second as Array<String>
                // Maps the list position to the stored resize mode.
                val mode = when (which) {
                    // For example, row 1 stores 4 and row 3 stores 1, while row 0 and any row past
                    // 4 store 0.
                    1 -> 4
                    2 -> 3
                    3 -> 1
                    4 -> 2
                    else -> 0
                }
                val savedMode = if (mode !in 0..4) 0 else mode
                context.getSharedPreferences("PlayerPreferences", Context.MODE_PRIVATE).edit().putInt("global_resize_mode", savedMode)
                    .apply()
                val playerView = context.playerView
                if (playerView != null) {
                    // This re-reads the value just written; apply() updates the in-memory
                    // preferences at once, so this read already sees savedMode.
                    val stored = context.getSharedPreferences("PlayerPreferences", Context.MODE_PRIVATE).getInt("global_resize_mode", 0)
                    playerView.setResizeMode(if (stored !in 0..4) 0 else stored)
                }
                // The toast label is taken from the option array at the clicked row, so second
                // must hold at least which + 1 entries.
                Toast.makeText(context, context.getString(R.string.toast_format_affichage_prefix) + dialogInterface[which], Toast.LENGTH_SHORT).show()
                di.dismiss()
                return
            }
            2 -> {
                val context = first as VideoPlayerActivity
                val dialogInterface = second as TextView?
                context.setSpeedIndex(which)
                // The label is read after setSpeedIndex so that it shows the speed just chosen; a
                // null TextView skips only the label update.
                if (dialogInterface != null) { dialogInterface.text = context.getSpeedLabel() }
                di.dismiss()
                return
            }
            3 -> {
                val presenter = first as PlaylistSettingsPresenter
                val playlists = second as ArrayList<PlaylistEntity>
                val session = presenter.playlistStore
                // Clicks are ignored while the presenter is not ready or when the row falls
                // outside the list, but the dialog still closes.
                if (presenter.isReady() && which >= 0 && which < playlists.size) {
                    val entity = playlists[which]
                    // The switch only happens for a playlist owned by the active user; picking the
                    // playlist that is already active just closes the dialog.
                    if (entity.userOwnerId == session.activeUserId && entity.playlistId != session.activePlaylistId) {
                        // loading is set before refreshAction and the switch run.
                        presenter.loading = true
                        presenter.refreshAction.run()
                        presenter.viewModel.switchPlaylist(entity)
                    }
                }
                di.dismiss()
                return
            }
            4 -> {
                val context = first as Context
                val list = second as ArrayList<*>
                // This branch does not dismiss the dialog, and the work runs later on the main
                // thread's handler, after onClick has returned.
                MainThread.handler.post(DeferredAction(context, list, which, 21))
                return
            }
            else -> {
                val fragment = first as PrivaViaLibraryDialogFragment
                val actions = second as List<() -> Unit>
                // The row index selects the action and the action runs only while the session is
                // active; this branch leaves the dialog open.
                if (fragment.model.isSessionActive()) {
                    actions[which].invoke()
                }
                return
            }
        }
    }
}
