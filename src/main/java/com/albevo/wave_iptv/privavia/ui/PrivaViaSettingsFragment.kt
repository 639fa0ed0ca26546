package com.albevo.wave_iptv.privavia.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.ObserverWrapper
import app.core.PlaylistCloner
import app.epg3.ActionClickListener
import app.epg3.ChoiceListAdapter
import app.privavia.PrivaViaDeferredAction
import app.privavia.PrivaViaMenuItem
import app.privavia.PrivaViaReportStrings
import app.privavia.PrivaViaSettingsAction
import app.privavia.PrivaViaStateObserver
import app.sports.DismissDispatcher
import app.timeshift.DispatchFunction
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager
import com.albevo.wavetvplayer.R
import trakt.sync.TraktSyncUtils
import ui.DialogUtils
import java.text.DateFormat
import java.util.Date

/**
 * PrivaVia settings screen, opened by the My Wave integrations panel: a list of rows rebuilt from
 * the view model's status on every refreshRows pass.
 */
class PrivaViaSettingsFragment : Fragment() {

    lateinit var model: PrivaViaSettingsViewModel
    var adapter: ChoiceListAdapter? = null
    /** The dialog opened through showDialog; its dismiss listener clears this field. */
    var activeDialog: AlertDialog? = null
    /** The device-code dialog of a connection attempt. */
    var pendingDialog: AlertDialog? = null
    /** The key of the most recent refreshRows pass; every row built in that pass carries it. */
    var lastSyncStamp: Pair<String, String>? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_privavia_screen, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        model = ViewModelProvider(this)[PrivaViaSettingsViewModel::class.java]
        view.findViewById<TextView>(R.id.privaviaScreenTitle).setText(R.string.privavia_feature_name)
        adapter = ChoiceListAdapter()
        val rows = view.findViewById<RecyclerView>(R.id.privaviaScreenRows)
        val manager = StickyFocusLinearLayoutManager()
        manager.setEdgeItemCount(1)
        manager.setAnchorRatio(0.45f)
        manager.smoothScrollWhenFocused = false
        rows.layoutManager = manager
        rows.adapter = adapter
        rows.itemAnimator = null
        // Observers are tied to the view lifecycle, so they stop when the view is destroyed and
        // are re-added when it is recreated.
        val owner = viewLifecycleOwner
        model.status.observe(owner, ObserverWrapper<Any?>(PrivaViaStateObserver(this, 0)))
        model.syncResult.observe(owner, ObserverWrapper<Any?>(PrivaViaStateObserver(this, 1)))
        model.reportState.observe(owner, ObserverWrapper<Any?>(PrivaViaStateObserver(this, 2)))
        model.deviceCode.observe(owner, ObserverWrapper<Any?>(PrivaViaStateObserver(this, 3)))
        model.lastResult.observe(owner, ObserverWrapper<Any?>(PrivaViaStateObserver(this, 4)))
        model.syncing.observe(owner, ObserverWrapper<Any?>(PrivaViaStateObserver(this, 5)))
        model.repository.revisionLiveData.observe(owner, ObserverWrapper<Any?>(PrivaViaStateObserver(this, 6)))
        // The spinner follows busy, and the rows are rebuilt so their actions follow it too.
        val progress = DispatchFunction(view, this, 13)
        model.busy.observe(owner, ObserverWrapper<Any?> { progress(it) })
    }

    override fun onDestroyView() {
        // Detaches the adapter from the old RecyclerView, and nulls the field so a later
        // refreshRows submits nothing.
        view?.findViewById<RecyclerView>(R.id.privaviaScreenRows)?.adapter = null
        adapter = null
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        model.refresh(false)
    }

    override fun onStop() {
        // A connection attempt ends with the screen, since its device-code dialog closes here.
        model.cancel()
        pendingDialog?.let { dialog ->
            pendingDialog = null
            DialogUtils.setDismissCallback(dialog, null)
            dialog.dismiss()
        }
        activeDialog?.dismiss()
        activeDialog = null
        super.onStop()
    }

    fun refreshRows() {
        // Does nothing until the view exists.
        val root = view ?: return
        val status = model.status.value
        val key = model.currentKey()
        lastSyncStamp = key
        val connected = status != null && status.linked
        val disconnecting = status != null && status.disconnecting
        val serviceUsable = PlaylistCloner.isProxyConfigured() && TraktSyncUtils.isTraktLoggedIn(requireContext())
        // While busy, the spinner shows and addRow wires no actions, so rows cannot be triggered
        // twice. INVISIBLE keeps the spinner's layout space.
        val busy = model.busy.value == true
        root.findViewById<View>(R.id.privaviaScreenProgress).visibility =
            if (busy) View.VISIBLE else View.INVISIBLE
        root.findViewById<TextView>(R.id.privaviaScreenDescription).text =
            if (connected) getString(R.string.privavia_connected_as, status!!.username)
            else getString(R.string.trakt_status_disconnected)
        val items = ArrayList<PrivaViaMenuItem>()
        if (connected) {
            val lastSynced = status!!.lastSynced
            val syncText = if (lastSynced > 0) getString(
                R.string.privavia_last_sync,
                DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(Date(lastSynced))
            ) else getString(R.string.trakt_not_synced_yet)
            // Pending actions take the place of the last-sync line.
            val statusText = if (status.pendingCount > 0)
                getString(R.string.privavia_status_pending, status.pendingCount) else syncText
            addRow(items, busy, key, "sync", R.string.trakt_sync_now_button, statusText,
                serviceUsable && !disconnecting, PrivaViaSettingsAction(this, 3))
            addRow(items, busy, key, "import", R.string.privavia_import, null,
                serviceUsable && !disconnecting, PrivaViaSettingsAction(this, 0))
            // Disconnect depends only on the disconnect state, so it stays available when the
            // proxy or login is missing.
            addRow(items, busy, key, "disconnect", R.string.privavia_disconnect, null,
                !disconnecting, PrivaViaSettingsAction(this, 2))
        } else {
            addRow(items, busy, key, "connect", R.string.privavia_connect, null,
                serviceUsable, PrivaViaSettingsAction(this, 1))
        }
        addRow(items, busy, key, "help", R.string.info_help_title, null, true) {
            ActionClickListener(this, 14).onClick(root)
        }
        val error = status?.error
        if (!error.isNullOrBlank()) {
            items.add(PrivaViaMenuItem("error", getString(R.string.privavia_error),
                getString(PrivaViaReportStrings.reportStatusText(error)), null))
        }
        adapter?.submitItems(items)
    }

    /** Adds a menu row; its action is wired only while idle and when enabled. */
    private fun addRow(
        items: ArrayList<PrivaViaMenuItem>, busy: Boolean, key: Pair<String, String>, id: String,
        titleRes: Int, subtitle: String?, enabled: Boolean, action: () -> Unit
    ) {
        items.add(PrivaViaMenuItem(id, getString(titleRes), subtitle,
            if (!busy && enabled) PrivaViaDeferredAction(this, key, action, 0) else null))
    }

    fun showDialog(dialog: AlertDialog) {
        // Only one dialog is kept at a time. A previous one is dismissed before it is replaced.
        activeDialog?.dismiss()
        activeDialog = dialog
        DialogUtils.setDismissCallback(dialog, DismissDispatcher(this, dialog, 19))
        dialog.show()
    }
}
