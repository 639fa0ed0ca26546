// Kinds of UiActionTask2 that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.epg3

import app.playlist.PlaylistSelection
import app.support.AppUtils2
import app.ui2.DialogConfig
import com.albevo.wave_iptv.PlaylistManagementActivity
import com.albevo.wave_iptv.EPGEntity
import com.albevo.wavetvplayer.R

class UiActionTask2UnbuiltKinds(
    val target: Any?,
    val optionIndex: Int,
    val itemHolder: Any?,
    val priority: Int,
) : Runnable {

    override fun run() {
        when (priority) {
            6 -> {
                val activity = target as PlaylistManagementActivity
                val selection = itemHolder as PlaylistSelection
                val playlist = selection.playlist
                val opts = optionIndex
                val entity = playlist
                // No dialog is opened over a finishing or destroyed activity or over an already
                // open dialog.
                if (activity.isFinishing || activity.isDestroyed || activity.isDialogOpen()) {
                    return
                }
                val ans = activity.sessionManager.activePlaylistId
                // Option 1 always asks for confirmation. Otherwise the current playlist only gets
                // an OK dialog with no confirm action, and -1 never matches, so it never blocks
                // deletion.
                if (opts == 1) {
                    val dialog = DialogConfig(0)
                    dialog.iconRes = R.drawable.ic_dialog_warning
                    dialog.title = activity.getString(R.string.dialog_supprimer_playlist)
                    dialog.message = activity.getString(
                        R.string.playlist_management_dialog_delete_only_playlist_message,
                        entity.name,
                    )
                    dialog.positiveText = activity.getString(R.string.btn_supprimer)
                    dialog.positiveAction = PlaylistActionTask(activity, selection, 1)
                    dialog.negativeText = activity.getString(R.string.btn_annuler)
                    AppUtils2.createConfirmationDialog(activity, dialog)
                } else {
                    if (ans != -1L && ans == entity.getPlaylistId()) {
                        val dialog = DialogConfig(0)
                        dialog.iconRes = R.drawable.ic_dialog_warning
                        dialog.title = activity.getString(R.string.dialog_impossible_supprimer_playlist_active)
                        dialog.message = activity.getString(
                            R.string.dialog_impossible_supprimer_playlist_active_message,
                            entity.name,
                        )
                        dialog.positiveText = activity.getString(R.string.btn_ok)
                        AppUtils2.createConfirmationDialog(activity, dialog)
                    } else {
                        val dialog = DialogConfig(0)
                        dialog.iconRes = R.drawable.ic_dialog_warning
                        dialog.title = activity.getString(R.string.dialog_supprimer_playlist)
                        dialog.message = activity.getString(
                            R.string.dialog_etes_vous_sur_de_vouloir_supprimer_la_playlist,
                            entity.name,
                        )
                        dialog.positiveText = activity.getString(R.string.btn_supprimer)
                        dialog.positiveAction = PlaylistActionTask(activity, selection, 2)
                        dialog.negativeText = activity.getString(R.string.btn_annuler)
                        AppUtils2.createConfirmationDialog(activity, dialog)
                    }
                }
                return
            }
            3 -> {
                val adapter = target as EpgMiniAdapter
                val epg = itemHolder as EPGEntity
                val pos = optionIndex
                val adapterWeak = adapter.listener
                val epgFrag = adapterWeak.fragment
                // The pending selection is cancelled first, so an older posted selection cannot
                // replace this one after it is highlighted.
                epgFrag.cancelPendingSelection()
                epgFrag.miniAdapter?.setSelectedPosition(pos)
                epgFrag.selectProgram(epg, epgFrag.currentChannel, 4)
                val adapterEpg = epgFrag.currentChannel
                // Scrolls only when a channel is set and the channel list has a selected position.
                val freshPos = epgFrag.channelAdapter?.selectedPosition ?: -1
                if (adapterEpg != null && freshPos != -1) {
                    epgFrag.scrollToChannel(adapterEpg, freshPos)
                }
                // Cleared even when no scroll happened.
                adapter.pendingScrollTask = null
                return
            }
        }
    }
}
