/*
 * Reacts to values observed by PrivaViaSettingsFragment, with mode choosing the reaction. These
 * reactions close stale dialogs and refresh rows, show a toast for a posted message id, and show
 * or close the device-code dialog while scheduling a poll for its authorization. They also offer
 * an import preview with movie and episode choices and open the sync report dialog once. The
 * dialogs are stored in the fragment's pendingDialog and activeDialog fields, so later values can
 * close them or avoid opening a duplicate. Polling shares the scheduler's cache and pendingFutures
 * with mode 1 of PrivaViaConfirmListener, under the same lock.
 */
package app.privavia

import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import app.core.AppUtils
import app.core.PlaylistUtils
import app.callbacks2.DialogClickListener
import app.clicks.MultiChoiceListener
import app.epg3.EpgViewRunnable
import app.privavia.sync.DeviceCode
import app.privavia.sync.PrivaViaException
import app.privavia.sync.PrivaViaImportPreview
import app.sports.DismissListener
import ui.DialogUtils
import com.albevo.wave_iptv.privavia.ui.PrivaViaSettingsFragment
import com.albevo.wave_iptv.privavia.ui.PrivaViaSettingsViewModel
import com.albevo.wave_iptv.privavia.ui.PrivaViaSyncReportDialogFragment
import com.albevo.wavetvplayer.R
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

class PrivaViaStateObserver(
    val fragment: PrivaViaSettingsFragment,
    val mode: Int
) : (Any?) -> Unit {
    /**
     * Each mode reads value with as?, so a value of another type is handled the same way as null.
     */
    override fun invoke(value: Any?) {
        when (mode) {
            0 -> {
                val sp = fragment.lastSyncStamp
                // Open dialogs are closed only when a stamp exists and the model rejects it;
                // refreshRows runs in every case.
                if (sp != null && !fragment.model.isValid(sp)) {
                    fragment.activeDialog?.dismiss()
                    fragment.activeDialog = null
                    val deviceDialog = fragment.pendingDialog
                    fragment.pendingDialog = null
                    deviceDialog?.also {
                        // The dismiss callback is set to null before dismissing, so closing the
                        // dialog here does not go through the DismissListener attached in mode 3.
                        DialogUtils.setDismissCallback(it, null)
                        it.dismiss()
                    }
                }
                fragment.refreshRows()
            }

            1 -> {
                fragment.refreshRows()
            }

            2 -> {
                val msgId = value as? Int
                if (msgId != null) {
                    PlaylistUtils.makeWaveToast(fragment.requireContext(), fragment.getString(msgId), Toast.LENGTH_LONG).show()
                    // Clearing reportState after the toast means the same message id is shown only
                    // once per posting.
                    fragment.model.reportState.value = null
                }
            }

            3 -> {
                val code = value as? DeviceCode
                val deviceDialog = fragment.pendingDialog
                // A null code closes the pending device-code dialog. A non-null code that arrives
                // while a dialog is already showing is ignored, so a repeated code does not stack
                // dialogs.
                if (code == null) {
                    fragment.pendingDialog = null
                    if (deviceDialog != null) {
                        DialogUtils.setDismissCallback(deviceDialog, null)
                        deviceDialog.dismiss()
                    }
                } else if (deviceDialog == null) {
                    val content =
                        fragment.layoutInflater.inflate(R.layout.dialog_privavia_device_code, null)
                    content.findViewById<TextView>(R.id.privaviaDeviceCode).text =
                        code.userCode
                    content.findViewById<TextView>(R.id.privaviaDeviceUrl).text =
                        code.verificationUri
                    val codeVal = code.verificationUriComplete
                    // The QR code uses verificationUriComplete when it is non-blank and falls back
                    // to verificationUri otherwise.
                    val qrLink = if (codeVal.isNullOrBlank()) code.verificationUri else codeVal
                    content.findViewById<ImageView>(R.id.privaviaDeviceQr)
                        .setImageBitmap(AppUtils.createQrCode(384, qrLink))
                    val b1 = DialogUtils.createBuilder(fragment.requireContext())
                    b1.setTitle(R.string.privavia_connect)
                    val b2 = DialogUtils.buildDialog(
                        b1.setView(content).setNegativeButton(R.string.ui_cancel, null), null
                    )
                    // The dialog is kept in pendingDialog so that a null code or a rejected stamp
                    // in mode 0 can close it later.
                    fragment.pendingDialog = b2
                    DialogUtils.setDismissCallback(b2, DismissListener(fragment, 15))
                    b2.show()
                    val currentCode = code
                    val lastCode = fragment.model
                    val savedCode = lastCode.pendingJobId
                    // Only poll when this code still belongs to the current connection attempt
                    if (savedCode == lastCode.store.value) {
                        if (lastCode.busy.value != true) {
                            val setupUrl = lastCode.repository
                            val otpResult = lastCode.pendingJobId
                            val qrCodeBitmap = setupUrl.scheduler
                            var resultPromise = CompletableFuture<Any?>()
                            var schedule = false
                            // The cache is checked under the lock held by PrivaViaConfirmListener
                            // mode 1. A missing entry reads as -1. Example: if the cache holds 5
                            // and the code carries 4, the promise fails with connection_cancelled
                            // and no poll is scheduled.
                            synchronized(qrCodeBitmap.cache) {
                                if (qrCodeBitmap.cache.getOrDefault(
                                        otpResult,
                                        -1L
                                    ) != currentCode.accountId
                                ) {
                                    resultPromise.completeExceptionally(
                                        PrivaViaException(
                                            "connection_cancelled"
                                        )
                                    )
                                } else {
                                    // An unfinished future already registered for this id is
                                    // reused, so repeated observations share one poll. Otherwise
                                    // the new promise is registered and marked for scheduling.
                                    val pending = qrCodeBitmap.pendingFutures[otpResult]
                                    if (pending != null && !pending.isDone) {
                                        resultPromise = pending
                                    } else {
                                        qrCodeBitmap.pendingFutures[otpResult] =
                                            resultPromise
                                        schedule = true
                                    }
                                }
                            }
                            if (schedule) {
                                // Scheduling happens outside the lock. The first poll runs after
                                // interval seconds, so an interval of 5 means it runs 5 seconds
                                // later.
                                qrCodeBitmap.executor.schedule(
                                    EpgViewRunnable(
                                        qrCodeBitmap, resultPromise, otpResult, currentCode,
                                        currentCode.interval, 6
                                    ), currentCode.interval.toLong(), TimeUnit.SECONDS
                                )
                            }
                            // launchSync receives the promise in every case, including one that
                            // has already failed as cancelled.
                            PrivaViaSettingsViewModel.launchSync(
                                lastCode,
                                resultPromise,
                                PrivaViaSettingsCallback(lastCode, 2),
                                4
                            )
                        }
                    }
                }
            }

            4 -> {
                val pr = value as? PrivaViaImportPreview
                if (pr != null) {
                    val mc = pr.movieCount
                    val activeInput = fragment.activeDialog
                    // While any dialog is active, a new preview opens nothing.
                    if (activeInput == null) {
                        val dialogInput = fragment.model
                        // The key is read once and shared by both buttons, so a later change of
                        // key makes their actions no-ops.
                        val dialogText = dialogInput.currentKey()
                        val ec = pr.episodeCount
                        // A box starts checked only when its count is above zero. Example: 3
                        // movies and 0 episodes gives [true, false]. The same array is updated by
                        // MultiChoiceListener and read by the start button.
                        val selectedDialog = booleanArrayOf(mc > 0, ec > 0)
                        val pickedInput = fragment.getString(
                            R.string.privavia_import_explanation
                        ) + "\n\n" + fragment.getString(
                            R.string.privavia_import_preview, mc, ec,
                            pr.unrecognizedCount, pr.presentCount
                        )
                        val msgInput = TextView(fragment.requireContext())
                        msgInput.text = pickedInput
                        val padInput = msgInput.resources
                            .getDimensionPixelSize(R.dimen.settings_panel_content_padding)
                        // Vertical padding is half the horizontal padding.
                        msgInput.setPadding(padInput, padInput / 2, padInput, padInput / 2)
                        msgInput.setTextAppearance(android.R.style.TextAppearance_Material_Body1)
                        val b1Dialog = DialogUtils.createBuilder(fragment.requireContext())
                        b1Dialog.setTitle(R.string.privavia_import)
                        val b2Dialog = b1Dialog.setView(msgInput)
                        b2Dialog.setMultiChoiceItems(
                            arrayOf(
                                fragment.getString(R.string.privavia_import_movies),
                                fragment.getString(R.string.privavia_import_episodes)
                            ), selectedDialog, MultiChoiceListener(selectedDialog, 2)
                        )
                        fragment.showDialog(
                            DialogUtils.buildDialog(
                                b2Dialog.setPositiveButton(
                                    R.string.privavia_import_start,
                                    DialogClickListener(selectedDialog, fragment, dialogText, 13)
                                ).setNegativeButton(
                                    R.string.ui_cancel,
                                    PrivaViaConfirmListener(fragment, dialogText, 0)
                                ), null
                            )
                        )
                        // lastResult is cleared once the dialog is shown, so the same preview is
                        // not handled again.
                        fragment.model.lastResult.value = null
                    }
                }
            }

            5 -> {
                // The report opens only for a true value, only while the child fragment state is
                // not saved, and only when consumePendingSync reports a pending sync.
                if (value == true && !fragment.childFragmentManager.isStateSaved && fragment.model.consumePendingSync()) {
                    val children = fragment.childFragmentManager
                    if (children.isStateSaved) return
                    // The tag lookup keeps a second report dialog from opening over one that is
                    // already shown.
                    if (children.findFragmentByTag("privavia_sync_report") != null) return
                    PrivaViaSyncReportDialogFragment().show(children, "privavia_sync_report")
                }
            }

            else -> {
                // A negative Long only refreshes rows. Any other value, including null, asks the
                // model to refresh with false.
                if (value is Long && value < 0) fragment.refreshRows() else fragment.model.refresh(
                    false
                )
            }
        }
    }
}
