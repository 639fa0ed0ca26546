/*
 * Runs the Trakt settings screen. It inflates the layout, keeps references to its views and sends
 * the four button clicks to TraktSettingsClickListener, each with its own index. It passes eight
 * view-model streams to TraktSettingsCallback through ObserverWrapper. View references exist only
 * between onViewCreated and onDestroyView. Dialogs opened through showDialog are tracked until
 * they close, and onStop cancels any polling and closes the current dialog and every tracked one.
 */
package com.albevo.wave_iptv.trakt.ui

import app.callbacks.ObserverWrapper
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.albevo.wavetvplayer.R
import ui.DialogUtils
import androidx.appcompat.app.AlertDialog
import trakt.sync.ChunkedPusher
import trakt.TraktSettingsClickListener
import trakt.TraktSettingsCallback

internal class TraktSettingsFragment : Fragment() {

    var tutorialHelper: ChunkedPusher? = null
    var tutorialShown = false
    /**
     * Dialogs opened through showDialog. Each one removes itself when dismissed, and onStop closes
     * and clears whatever is left.
     */
    val dialogs = mutableSetOf<AlertDialog>()

    /**
     * Assigned in onViewCreated. onResume and onStop read it, which is safe only because the
     * lifecycle runs onViewCreated before either of them.
     */
    lateinit var viewModel: TraktSettingsViewModel

    /**
     * The view fields are nullable so onDestroyView can release them while the fragment instance
     * itself stays alive.
     */
    var statusValue: TextView? = null
    var usernameValue: TextView? = null
    var connectButton: Button? = null
    var syncNowButton: Button? = null
    var syncStatusButton: Button? = null
    var tutorialButton: Button? = null
    var loadingView: View? = null
    var currentDialog: AlertDialog? = null
    var isBusy = false
    var currentState: trakt.sync.TraktSettingsViewState? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_trakt_settings, container, false)

    /**
     * Dropping the view references stops the fragment from holding on to a destroyed view
     * hierarchy, for example while it sits on the back stack.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        tutorialHelper = null
        statusValue = null
        usernameValue = null
        connectButton = null
        syncNowButton = null
        syncStatusButton = null
        tutorialButton = null
        loadingView = null
    }

    override fun onResume() {
        super.onResume()
        // The connection state is checked again on every resume, so a token or profile change made
        // elsewhere shows when the user returns.
        viewModel.refreshState()
    }

    override fun onStop() {
        // cancelPolling also advances the model's epoch and emits stopSignal, so a sign-in reply
        // that arrives late is dropped.
        viewModel.cancelPolling()
        // Dismiss listeners are cleared first so closing a dialog does not touch the tracked set.
        val dialog = currentDialog
        // The field is cleared before the dialog is dismissed, so no code path sees a dialog that
        // is already closed.
        currentDialog = null
        if (dialog != null) {
            DialogUtils.setOnDismiss(dialog, null)
            dialog.dismiss()
        }
        // The copy lets the set be emptied before any dialog is closed.
        val pending = dialogs.toList()
        dialogs.clear()
        pending.forEach {
            DialogUtils.setOnDismiss(it, null)
            it.dismiss()
        }
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // ViewModelProvider(this) scopes the model to this fragment. The same instance survives
        // configuration changes, and its onCleared runs only when the fragment is finally
        // destroyed.
        viewModel = ViewModelProvider(this)[TraktSettingsViewModel::class.java]
        statusValue = view.findViewById(R.id.tvTraktStatusValue)
        usernameValue = view.findViewById(R.id.tvTraktUsernameValue)
        connectButton = view.findViewById(R.id.btnTraktConnect)
        syncNowButton = view.findViewById(R.id.btnTraktSyncNow)
        syncStatusButton = view.findViewById(R.id.btnTraktSyncStatus)
        tutorialButton = view.findViewById(R.id.btnTraktTutorial)
        loadingView = view.findViewById(R.id.traktSettingsLoading)

        // All four buttons share one listener class and differ only in the index passed with the
        // fragment.
        connectButton?.setOnClickListener(TraktSettingsClickListener(this, 0))

        syncNowButton?.setOnClickListener(TraktSettingsClickListener(this, 1))

        syncStatusButton?.setOnClickListener(TraktSettingsClickListener(this, 2))

        tutorialButton?.setOnClickListener(TraktSettingsClickListener(this, 3))

        // The observers are bound to viewLifecycleOwner, so they are removed with the view. A
        // later onViewCreated adds fresh ones without creating duplicates.
        viewModel.statusText.observe(viewLifecycleOwner, ObserverWrapper(7, TraktSettingsCallback(this, 2)))
        viewModel.syncing.observe(viewLifecycleOwner, ObserverWrapper(7, TraktSettingsCallback(this, 3)))
        viewModel.stopSignal.observe(viewLifecycleOwner, ObserverWrapper(7, TraktSettingsCallback(this, 4)))
        viewModel.errorMessage.observe(viewLifecycleOwner, ObserverWrapper(7, TraktSettingsCallback(this, 5)))
        viewModel.connectError.observe(viewLifecycleOwner, ObserverWrapper(7, TraktSettingsCallback(this, 6)))
        viewModel.username.observe(viewLifecycleOwner, ObserverWrapper(7, TraktSettingsCallback(this, 7)))
        viewModel.connecting.observe(viewLifecycleOwner, ObserverWrapper(7, TraktSettingsCallback(this, 0)))
        viewModel.syncStatus.observe(viewLifecycleOwner, ObserverWrapper(7, TraktSettingsCallback(this, 1)))
    }

    fun showDialog(dialog: AlertDialog) {
        // The dialog is tracked and given its dismiss hook before show, so it can never be visible
        // without being tracked.
        dialogs.add(dialog)
        DialogUtils.setOnDismiss(dialog) { dialogs.remove(dialog) }
        dialog.show()
    }

    companion object {
        /**
         * Syncs the tutorial header with the flipper's current page. Example: with pageCount 4 and
         * displayedChild 3, the counter reads page 4 of 4, Previous is enabled, Next shows the
         * done label, and only the fourth indicator is fully opaque while the others are drawn at
         * 0.38 alpha. This assumes indicatorRow's children are in page order.
         */
        fun updateTutorialPage(
            flipper:      ViewFlipper,
            title:        TextView,
            fragment:     TraktSettingsFragment,
            pageCount:    Int,
            previousButton: Button,
            nextButton:   Button,
            indicatorRow: LinearLayout
        ) {
            val index = flipper.displayedChild
            // displayedChild counts from zero, while the counter shown to the user counts from
            // one.
            title.text = fragment.getString(R.string.trakt_tutorial_counter, index + 1, pageCount)
            previousButton.isEnabled = index > 0
            nextButton.setText(
                if (index == pageCount - 1) R.string.trakt_tutorial_done
                else R.string.trakt_tutorial_next
            )
            indicatorRow.children.forEachIndexed { pageIndex, indicator ->
                indicator.alpha = if (pageIndex == index) 1f else 0.38f
            }
        }
    }
}
