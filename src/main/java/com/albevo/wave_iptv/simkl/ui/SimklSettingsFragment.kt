/*
 * Builds a TV-style settings screen as a list of menu rows from the data held by
 * SimklSettingsViewModel. onViewCreated registers SimklSettingsCallback observers on six model
 * streams, all tied to the view's lifecycle. bindState reads the model's state, progress and
 * errorRes, rebuilds every row, and submits the list to the adapter. Each row's action gets the
 * key taken from currentKey at build time. onStop resets the model and dismisses any open dialogs,
 * and showDialog keeps at most one tracked dialog open at a time.
 */
package com.albevo.wave_iptv.simkl.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.dispatch.ActionDispatcher
import app.epg3.BackgroundTask4
import app.epg3.ChoiceListAdapter
import app.privavia.PrivaViaMenuItem
import app.sports.DismissDispatcher
import ui.DialogUtils
import actions.SimklConfirmAction
import actions.SimklSettingsAction
import actions.SimklSettingsCallback
import com.bumptech.glide.d_2
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager
import com.albevo.wavetvplayer.R
import androidx.appcompat.app.AlertDialog
import trakt.sync.TraktSyncUtils
import app.core.PlaylistCloner
import java.text.DateFormat
import java.util.Date

class SimklSettingsFragment : Fragment() {

    /**
     * Assigned in onViewCreated, which runs before onResume and bindState read it.
     */
    lateinit var model: SimklSettingsViewModel
    var adapter: ChoiceListAdapter? = null
    var dialog: AlertDialog? = null
    var pendingDialog: AlertDialog? = null
    /**
     * Key of the user id and state revision that the visible rows were last built from, set by
     * bindState.
     */
    var lastPair: Pair<Long, Long>? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_privavia_screen, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Scoped to this fragment, so the same view model instance outlives view recreation and
        // configuration changes.
        model = ViewModelProvider(this)[SimklSettingsViewModel::class.java]
        view.findViewById<TextView>(R.id.privaviaScreenTitle).setText(R.string.simkl_feature_name)
        adapter = ChoiceListAdapter()
        val rows = view.findViewById<RecyclerView>(R.id.privaviaScreenRows)
        val manager = StickyFocusLinearLayoutManager()
        manager.setEdgeItemCount(1)
        manager.setAnchorRatio(0.45f)
        manager.smoothScrollWhenFocused = false
        rows.layoutManager = manager
        rows.adapter = adapter
        // Without an item animator, resubmitting the whole row list does not play change
        // animations on every rebuild.
        rows.itemAnimator = null
        // Observers bound to viewLifecycleOwner stop delivering once the view is destroyed, even
        // while the fragment itself survives.
        model.state.observe(viewLifecycleOwner, SimklSettingsCallback(this, 0))
        model.progress.observe(viewLifecycleOwner, SimklSettingsCallback(this, 1))
        model.errorRes.observe(viewLifecycleOwner, SimklSettingsCallback(this, 2))
        model.actionResult.observe(viewLifecycleOwner, SimklSettingsCallback(this, 3))
        model.pendingNotice.observe(viewLifecycleOwner, SimklSettingsCallback(this, 4))
        model.syncManager.updates.observe(viewLifecycleOwner, SimklSettingsCallback(this, 5))
        // onResume refreshes again, so the first display loads the state twice.
        model.refresh()
    }

    override fun onDestroyView() {
        // Detaching and nulling the adapter turns later adapter?.submitItems calls in bindState
        // into no-ops until the view is recreated.
        view?.findViewById<RecyclerView>(R.id.privaviaScreenRows)?.adapter = null
        adapter = null
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        model.refresh()
    }

    override fun onStop() {
        // The model is reset before the dialogs close, so its progress and action result are
        // cleared first.
        model.reset()
        pendingDialog?.let { dialog ->
            pendingDialog = null
            // The pending dialog's dismiss callback is removed before dismissing, so closing it
            // here does not fire that callback.
            DialogUtils.setOnDismissCallback(dialog, null)
            dialog.dismiss()
        }
        dialog?.dismiss()
        dialog = null
        super.onStop()
    }

    fun bindState() {
        // Returns without work when there is no view or the state has not loaded yet.
        val root = view ?: return
        val state = model.state.value ?: return
        val busy = state.disconnecting
        val pendingCount = state.pendingCount
        val lastSyncMillis = state.lastSyncMillis
        val connected = state.connected
        val key = model.currentKey()
        // Each row action built below is handed this same key.
        lastPair = key
        val configured = PlaylistCloner.isProxyConfigured()
        // The service counts as usable only when the proxy is configured and a Trakt login exists;
        // otherwise most rows are shown disabled.
        val serviceUsable = configured && TraktSyncUtils.isTraktLoggedIn(requireContext())
        // A null progress value counts as idle.
        val isListening = model.progress.value == true
        root.findViewById<View>(R.id.privaviaScreenProgress).visibility =
            if (isListening) View.VISIBLE else View.INVISIBLE
        root.findViewById<TextView>(R.id.privaviaScreenDescription).text =
            if (connected) getString(R.string.privavia_connected_as, state.username)
            else getString(R.string.trakt_status_disconnected)
        val items = ArrayList<PrivaViaMenuItem>()
        if (connected) {
            val syncText = when {
                // A zero or negative timestamp means no sync has happened, so the not-synced text
                // is shown instead.
                lastSyncMillis > 0 -> getString(
                    R.string.privavia_last_sync,
                    DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)
                        .format(Date(lastSyncMillis)))
                else -> getString(R.string.trakt_not_synced_yet)
            }
            // Pending actions take the place of the last-sync line.
            val statusText = if (pendingCount > 0)
                getString(R.string.privavia_status_pending, pendingCount) else syncText
            addRow(items, this, isListening, key, "sync", R.string.trakt_sync_now_button, statusText,
                enabled = serviceUsable && !busy, dispatchAction = SimklSettingsAction(this, 2))
            addRow(items, this, isListening, key, "auto", R.string.privavia_auto_sync,
                enabled = serviceUsable, checked = state.autoSync,
                dispatchAction = ActionDispatcher(this, state, 19) as () -> Unit)
            addRow(items, this, isListening, key, "import", R.string.simkl_import,
                enabled = serviceUsable, dispatchAction = SimklSettingsAction(this, 3))
            addRow(items, this, isListening, key, "layout", R.string.prefs_my_wave_order_title,
                dispatchAction = SimklSettingsAction(this, 4))
            // With, say, 3 pending actions, the sync row shows the pending text and this extra row
            // appears; at 0 it is omitted.
            if (pendingCount > 0) {
                addRow(items, this, isListening, key, "pending", R.string.simkl_pending_actions,
                    dispatchAction = SimklSettingsAction(this, 0))
            }
            addRow(items, this, isListening, key, "lists", R.string.privavia_library,
                enabled = serviceUsable, dispatchAction = SimklConfirmAction(this, key, 0))
            addRow(items, this, isListening, key, "disconnect", R.string.simkl_disconnect,
                enabled = !busy, dispatchAction = SimklConfirmAction(this, key, 1))
        } else {
            // The subtitle stays null when the service is usable and otherwise explains why
            // connecting is unavailable.
            addRow(items, this, isListening, key, "connect", R.string.simkl_connect,
                if (serviceUsable) null else getString(R.string.simkl_unavailable),
                enabled = serviceUsable, dispatchAction = SimklConfirmAction(this, key, 2))
        }
        // Added in both the connected and disconnected branches, so help is always the last menu
        // row before any error row.
        addRow(items, this, isListening, key, "help", R.string.simkl_help,
            dispatchAction = SimklSettingsAction(this, 1))
        (model.errorRes.value ?: state.errorMessage.takeIf { it.isNotBlank() }?.let {
            d_2.getErrorMessageRes(it)
        })?.let {
            // The error row is passed no action, so it only displays text.
            items.add(PrivaViaMenuItem("error", getString(it), null, null))
        }
        adapter?.submitItems(items)
    }

    fun showDialog(dialog: AlertDialog) {
        // Any previously shown dialog is dismissed first, so only the newest one is tracked in the
        // field.
        this.dialog?.dismiss()
        this.dialog = dialog
        DialogUtils.setOnDismissCallback(dialog, DismissDispatcher(this, dialog, 15))
        dialog.show()
    }

    companion object {
        /** Adds a menu row; its action is wired only while idle and when enabled. */
        fun addRow(
            items: MutableList<PrivaViaMenuItem>, fragment: SimklSettingsFragment,
            isListening: Boolean, key: Pair<Long, Long>, id: String, titleRes: Int,
            subtitle: String? = null, enabled: Boolean = true, checked: Boolean = false,
            dispatchAction: () -> Unit
        ) {
            // Example: while progress is true, every row gets a null action, even the help and
            // layout rows that are always enabled.
            items.add(PrivaViaMenuItem(id, fragment.getString(titleRes), subtitle,
                if (!isListening && enabled) BackgroundTask4(fragment, key, dispatchAction, 15) else null,
                checked, null))
        }
    }
}
