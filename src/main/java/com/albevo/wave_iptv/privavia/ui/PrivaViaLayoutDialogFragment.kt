package com.albevo.wave_iptv.privavia.ui

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import account.SessionManager
import app.callbacks.ObserverWrapper
import app.epg3.ChoiceListAdapter
import app.epg3.DispatchTask
import app.epg3.ObserverFunction
import app.privavia.PrivaViaDeferredTask
import app.privavia.PrivaViaMenuItem
import app.privavia.StickyFocusScrollTask
import app.privavia.sync.PrivaViaRepository
import app.recording.DialogKeyHandler
import app.ui.ContentType
import app.ui.HiddenSportsEntry
import app.ui.PrivaViaSections
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager
import com.albevo.wavetvplayer.R
import ui.DialogUtils

/**
 * Order and visibility of the PrivaVia library sections, per content type. The first level lists
 * the types; choosing one lists its sections, and a section's row opens the move up / move down /
 * show-hide choice (DispatchTask 13). Back returns to the types, then closes (DialogKeyHandler 4).
 */
class PrivaViaLayoutDialogFragment : DialogFragment() {
    @JvmField
    val mainHandler = Handler(Looper.getMainLooper())

    /** Raised on every refreshRows pass; focus work queued for an older pass does nothing. */
    @JvmField
    var revision = 0

    /** The type whose sections are listed; null lists the types. */
    @JvmField
    var selectedType: ContentType? = null

    /** Key of the row to focus after the next refreshRows pass. */
    @JvmField
    var focusedItemKey: String? = null

    /** Names of the pinned lists by list key, shown in place of the generic pinned-list label. */
    @JvmField
    val titleOverrides = LinkedHashMap<String, Any?>()

    /** The open section-action dialog. */
    @JvmField
    var pendingDialog: AlertDialog? = null

    lateinit var preferences: PrivaViaSections
    lateinit var repository: PrivaViaRepository
    lateinit var content: View
    lateinit var rows: ChoiceListAdapter
    var profileId = -1L

    /** Added, not stopped, and the profile's link is the one the layout was opened for. */
    fun isReady(): Boolean =
        isAdded && !isStateSaved && getDialog() != null && this::preferences.isInitialized && preferences.isActive()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        repository = PrivaViaRepository.getInstance(context)
        profileId = SessionManager.getInstance(context).getActiveUserId()
        preferences = PrivaViaSections(context, profileId)
        content = layoutInflater.inflate(R.layout.fragment_privavia_screen, null)
        content.findViewById<TextView>(R.id.privaviaScreenTitle).setText(R.string.privavia_list_order)
        content.findViewById<View>(R.id.privaviaScreenProgress).visibility = View.GONE
        rows = ChoiceListAdapter()
        content.findViewById<RecyclerView>(R.id.privaviaScreenRows).also { list ->
            list.layoutManager = StickyFocusLinearLayoutManager()
            list.adapter = rows
            list.itemAnimator = null
        }
        titleOverrides.putAll(repository.getListValues(profileId) as Map<String, Any?>)
        // A change in the repository re-reads the list names, or closes the dialog once the link
        // it was opened for is gone.
        val onRevision = ObserverFunction(this, repository, profileId, 1)
        repository.revisionLiveData.observe(this, ObserverWrapper<Long> { onRevision.invoke(it) })
        return DialogUtils.buildDialog(DialogUtils.createBuilder(context).setView(content), null)
    }

    override fun onStart() {
        super.onStart()
        (getDialog() as? AlertDialog)?.also { dialog ->
            DialogUtils.prepareDialogViews(dialog)
            dialog.setOnKeyListener(DialogKeyHandler(this, 4))
        }
        if (!isReady()) {
            dismissAllowingStateLoss()
            return
        }
        refreshRows()
    }

    override fun onStop() {
        pendingDialog?.dismiss()
        pendingDialog = null
        super.onStop()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        DialogUtils.onDialogDismissed(dialog)
    }

    /** Rebuilds the rows of the level shown and queues focus on focusedItemKey's row. */
    fun refreshRows() {
        val type = selectedType
        val items = ArrayList<PrivaViaMenuItem>()
        val description = content.findViewById<TextView>(R.id.privaviaScreenDescription)
        if (type == null) {
            description.visibility = View.GONE
            for (each in ContentType.values()) {
                items.add(PrivaViaMenuItem(each.name, getString(typeLabel(each)), null, PrivaViaDeferredTask(this, each, 1)))
            }
        } else {
            description.visibility = View.VISIBLE
            description.setText(typeLabel(type))
            for (entry in preferences.getSections(type)) {
                entry as HiddenSportsEntry
                val title = sectionTitle(entry)
                // The check mark shows the sections that are visible.
                items.add(PrivaViaMenuItem(entry.key, title, null, DispatchTask(13, this, type, title, entry), entry.enabled, null))
            }
        }
        revision++
        rows.submitItems(items)
        val list = content.findViewById<RecyclerView>(R.id.privaviaScreenRows)
        val key = focusedItemKey
        val position = items.indexOfFirst { it.title == key }.coerceAtLeast(0)
        if (items.isNotEmpty()) {
            list.post(StickyFocusScrollTask(this, revision, type, list, position, 0))
        }
    }

    private fun typeLabel(type: ContentType): Int = if (type == ContentType.MOVIE) R.string.ui_movies else R.string.ui_series

    /** A pinned list shows its own name when the repository has one. */
    private fun sectionTitle(entry: HiddenSportsEntry): String {
        val name = titleOverrides[entry.key]
        return if (entry.resId == R.string.privavia_section_pinned_list && name is String && name.isNotBlank()) name
        else getString(entry.resId)
    }
}
