/*
 * Runs one settings screen action against the settings view model. The import preview hands an
 * async fetch of SyncTask kind 1 to launchSync, with a callback of kind 1 and the value 6. Connect
 * and disconnect show confirm dialogs whose positive button hands the current key to
 * PrivaViaConfirmListener as kind 1 or 2. A sync now run marks the model busy and syncing and
 * publishes an initial SyncStatus. It then fetches the store's list and routes its completion
 * through CallbackDispatcher to a DeferredCallback.
 */
package app.privavia

import com.albevo.wave_iptv.privavia.ui.PrivaViaSettingsFragment
import com.albevo.wave_iptv.privavia.ui.PrivaViaSettingsViewModel
import com.albevo.wavetvplayer.R
import ui.DialogUtils
import app.content.CallbackDispatcher
import java.util.concurrent.ExecutorService
import app.epg3.DeferredCallback
import app.privavia.sync.SyncTask
import trakt.sync.TraktSyncUtils

/**
 * action 0 previews the import (SyncTask kind 1), 1 asks to connect, 2 asks to disconnect, and
 * any other value runs a sync now and opens its report.
 */
class PrivaViaSettingsAction(
    val fragment: PrivaViaSettingsFragment,
    val action: Int
) : () -> Unit {
    override fun invoke() {
        when (action) {
            0 -> {
                val settingsViewModel = fragment.model
                val repository = settingsViewModel.repository
                val storeId = settingsViewModel.store.value
                PrivaViaSettingsViewModel.launchSync(
                    settingsViewModel,
                    repository.fetchAsync(repository.executor as ExecutorService, storeId, SyncTask(repository, 1)),
                    PrivaViaSettingsCallback(settingsViewModel, 1),
                    6
                )
            }
            1 -> {
                // When Trakt is not logged in, the connect action shows nothing.
                if (TraktSyncUtils.isTraktLoggedIn(fragment.requireContext())) {
                    // The key is read while the dialog is built, so the listener gets the key from
                    // that moment rather than from when OK is pressed.
                    val currentDataBase = fragment.model.currentKey()
                    val builder = DialogUtils.createBuilder(fragment.requireContext())
                    builder.setTitle(R.string.privavia_connect)
                    builder.setMessage(fragment.getString(R.string.privavia_cloud_policy) + "\n\n" +
                            fragment.getString(R.string.privavia_watched_policy))
                    fragment.showDialog(
                        DialogUtils.buildDialog(
                            builder
                                .setPositiveButton(
                                    R.string.ui_ok,
                                    PrivaViaConfirmListener(
                                        fragment,
                                        currentDataBase,
                                        1
                                    )
                                )
                                .setNegativeButton(R.string.ui_cancel, null), null
                        )
                    )
                }
            }
            2 -> {
                // Without a known status the disconnect dialog is not shown.
                val privaViaStatus = fragment.model.status.value ?: return
                val currentKey = fragment.model.currentKey()
                val builder = DialogUtils.createBuilder(fragment.requireContext())
                builder.setTitle(R.string.privavia_disconnect)
                // The message appends the pending action count from the status to the confirmation
                // text.
                builder.setMessage(fragment.getString(R.string.privavia_disconnect_confirmation) + "\n\n" +
                        fragment.getString(
                            R.string.privavia_pending_actions,
                            privaViaStatus.pendingCount
                        ))
                fragment.showDialog(
                    DialogUtils.buildDialog(
                        builder
                            .setPositiveButton(
                                R.string.privavia_disconnect,
                                PrivaViaConfirmListener(fragment, currentKey, 2)
                            )
                            .setNegativeButton(R.string.ui_cancel, null), null
                    )
                )
            }

            else -> {

                val settingsViewModel = fragment.model
                // While a run is busy, another sync request returns at once, so two runs are never
                // started together.
                if (settingsViewModel.busy.value == true) {
                    return
                }
                val storeId = settingsViewModel.store.value
                // The incremented generation is passed to the DeferredCallback along with the
                // store id and the key read here.
                settingsViewModel.generation++
                val generation = settingsViewModel.generation
                val currentDataBase = settingsViewModel.currentKey()
                settingsViewModel.busy.setValue(true)
                // The run's report opens on the screen while the sync runs.
                settingsViewModel.setSyncing(true)
                // This status is published before any fetch begins, carrying the key, true, zero
                // and null.
                settingsViewModel.syncResult.setValue(
                    SyncStatus(
                        currentDataBase,
                        true,
                        0L,
                        null,
                        0
                    )
                )
                // The list fetch completion goes through CallbackDispatcher with the value 20 to a
                // DeferredCallback of kind 2.
                settingsViewModel.repository.getListAsync(storeId).whenComplete(
                    CallbackDispatcher(
                        DeferredCallback(
                            settingsViewModel,
                            storeId,
                            generation,
                            currentDataBase,
                            2
                        ), 20
                    )
                )
            }
        }
    }
}
