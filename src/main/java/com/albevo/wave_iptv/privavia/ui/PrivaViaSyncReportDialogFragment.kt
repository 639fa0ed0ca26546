/*
 * Shows a paged, filterable report of PrivaVia sync entries in an AlertDialog and reloads it
 * whenever the view model's report, filter, loading flag or the repository revision changes. Each
 * of those observers either calls updateContent, which rebuilds the summary text and the row list
 * from the model's current LiveData values, or asks the model to refresh. The neutral button, the
 * scope row and the previous/next rows change the model's filter or item offset, set pendingScroll
 * and refresh. Once the new page has arrived, updateContent scrolls back to the top. Error and
 * item details open a single message dialog that is tracked in activeDialog.
 */
package com.albevo.wave_iptv.privavia.ui

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.appcompat.app.AlertDialog
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager
import com.albevo.wavetvplayer.R
import ui.DialogUtils
import java.text.DateFormat
import java.util.Date
import app.epg3.ChoiceListAdapter
import app.privavia.PrivaViaMenuItem
import app.privavia.PrivaViaReportStrings

class PrivaViaSyncReportDialogFragment : DialogFragment() {
    lateinit var model: PrivaViaSyncReportViewModel
    var screenView: View? = null
    private var rowAdapter: ChoiceListAdapter? = null
    /**
     * Holds the one message dialog opened by showMessage. Opening a new one dismisses the old one,
     * and onStop dismisses whichever is still open.
     */
    var activeDialog: AlertDialog? = null
    /**
     * Set when the filter or page changes. It is cleared only by the first updateContent that has
     * a report and is not loading, so focus moves to the new page's first row and not to the old
     * page's.
     */
    var pendingScroll = false

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        model = ViewModelProvider(this)[PrivaViaSyncReportViewModel::class.java]
        screenView = layoutInflater.inflate(R.layout.fragment_privavia_screen, null).also { view ->
            view.findViewById<TextView>(R.id.privaviaScreenTitle).setText(R.string.privavia_report_title)
            rowAdapter = ChoiceListAdapter()
            view.findViewById<RecyclerView>(R.id.privaviaScreenRows).apply {
                layoutManager = StickyFocusLinearLayoutManager()
                adapter = rowAdapter
                itemAnimator = null
            }
        }
        model.stateData.observe(this) { updateContent() }
        model.scopeData.observe(this) { updateContent() }
        model.errorData.observe(this) { it?.let { id -> showMessage(getString(R.string.privavia_error), getString(id)) } }
        model.loadingData.observe(this) { updateContent() }
        // Any repository revision triggers a reload. refresh returns without loading if the
        // session is no longer valid.
        model.syncRepository.revisionLiveData.observe(this) { model.refresh() }
        model.refresh()
        val builder = DialogUtils.createBuilder(requireContext())
            .setView(screenView)
            .setNegativeButton(R.string.back_button, null)
        builder.setNeutralButton(R.string.privavia_report_filter, null)
        // The buttons get null listeners here. onStart replaces their click listeners, so tapping
        // filter or refresh does not dismiss the dialog.
        return DialogUtils.createDialog(builder.setPositiveButton(R.string.privavia_report_refresh, null), null)
    }

    override fun onDestroyView() {
        // Detaching the adapter lets the RecyclerView drop its references to the row views before
        // the view is released.
        screenView?.findViewById<RecyclerView>(R.id.privaviaScreenRows)?.setAdapter(null)
        rowAdapter = null
        screenView = null
        super.onDestroyView()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        DialogUtils.onDialogDismissed(dialog)
    }

    override fun onStart() {
        super.onStart()
        // The model checks the user, account and list version it captured when it was created. If
        // any of them has changed, the dialog closes instead of showing stale data.
        if (!model.isSessionValid()) {
            dismissAllowingStateLoss()
            return
        }
        val dialog = dialog as? AlertDialog ?: return
        DialogUtils.applyStyle(dialog)
        DialogUtils.applyWindowLayout(dialog)
        screenView?.let { view ->
            view.layoutParams = view.layoutParams.apply {
                // Sets the content height to 76% of the screen height. For example, 1080 px gives
                // 820 px after truncation.
                height = (resources.displayMetrics.heightPixels * 0.76f).toInt()
            }
        }
        // -3 is the neutral (filter) button.
        dialog.getButton(-3).setOnClickListener {
            // Switches to the next report filter and starts again from the first page.
            val filters = PrivaViaReportStrings.filterKeys
            if (filters.isEmpty()) return@setOnClickListener
            val current = model.scopeData.value ?: "all"
            // If the current key is not in the list, indexOf gives -1 and the first filter is
            // chosen. With 3 filters, the key at index 2 wraps to index 0.
            model.scopeData.setValue(filters[(filters.indexOf(current) + 1) % filters.size])
            // pageIndex is an item offset, not a page number, so 0 means the first item.
            model.pageIndex = 0
            pendingScroll = true
            model.refresh()
        }
        // -1 is the positive (refresh) button. It reloads the same filter and offset.
        dialog.getButton(-1).setOnClickListener { model.refresh() }
    }

    override fun onStop() {
        activeDialog?.dismiss()
        activeDialog = null
        super.onStop()
    }

    fun updateContent() {
        val view = screenView ?: return
        val state = model.stateData.value
        val scope = model.scopeData.value ?: "all"
        // Page numbers use 100 items per page: offset 200 shows page 3, a filtered total of 250 gives 3 pages,
        // and a total of 0 still shows 1 page. Blank parts, such as a missing timestamp, are left out.
        view.findViewById<TextView>(R.id.privaviaScreenDescription).text =
            if (state == null) getString(R.string.privavia_report_scope)
            else listOf(
                getString(
                    R.string.privavia_report_summary,
                    state.total,
                    state.confirmed,
                    state.pending,
                    state.rejected,
                    state.unrecognized,
                    state.alreadyPresent,
                    state.excluded,
                ),
                if (state.running) getString(R.string.trakt_sync_status_running)
                else if (state.updatedAt > 0L) DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(Date(state.updatedAt))
                else "",
                "${getString(PrivaViaReportStrings.filterLabel(scope))} · ${
                    getString(R.string.trial_page_indicator, state.offset / 100 + 1, ((state.filteredTotal + 99) / 100).coerceAtLeast(1))
                }",
            ).filter(String::isNotBlank).joinToString("\n")
        val rowItems = ArrayList<PrivaViaMenuItem>()
        // Tapping this row does the same as the neutral button, so it cycles the filter.
        rowItems.add(PrivaViaMenuItem("scope", getString(R.string.privavia_report_title), getString(R.string.privavia_report_scope)) { (dialog as? AlertDialog)?.getButton(-3)?.performClick() })
        // The error row stays until a successful load clears errorData. Tapping it retries.
        model.errorData.value?.let { errorId ->
            rowItems.add(PrivaViaMenuItem("error", getString(R.string.privavia_error), getString(errorId)) { model.refresh() })
        }
        val items = state?.items.orEmpty()
        items.forEach { item ->
            rowItems.add(
                PrivaViaMenuItem(
                    "entry:${item.key}",
                    PrivaViaReportStrings.itemTitle(requireContext(), item),
                    listOf(
                        getString(PrivaViaReportStrings.sectionTitle(item)),
                        getString(PrivaViaReportStrings.filterLabel(item.status)),
                        getString(PrivaViaReportStrings.reportStatusText(item.reason)),
                    ).distinct().joinToString("\n"),
                ) { showMessage(PrivaViaReportStrings.itemTitle(requireContext(), item), getString(PrivaViaReportStrings.reportStatusText(item.reason))) },
            )
        }
        // Moves the offset back by pageSize, not below 0. From offset 100 it goes to 0.
        if (state != null && state.offset > 0) {
            rowItems.add(PrivaViaMenuItem("previous", getString(R.string.trial_previous_button), null) {
                model.pageIndex = (model.pageIndex - model.pageSize).coerceAtLeast(0)
                pendingScroll = true
                model.refresh()
            })
        }
        // hasMore comes from the report, so this row only appears when the repository says another
        // page exists.
        if (state != null && state.hasMore) {
            rowItems.add(PrivaViaMenuItem("next", getString(R.string.trial_next_button), null) {
                model.pageIndex += model.pageSize
                pendingScroll = true
                model.refresh()
            })
        }
        // This row appears only after loading ends, so an empty list is not shown as empty while a
        // fetch is still running.
        if (items.isEmpty() && model.loadingData.value != true) {
            rowItems.add(PrivaViaMenuItem("empty", getString(R.string.privavia_report_empty), null, null))
        }
        rowAdapter?.submitItems(rowItems)
        // The scroll waits until a report is present and loading has ended, so it is applied to
        // the new page's rows.
        if (pendingScroll && state != null && model.loadingData.value != true) {
            pendingScroll = false
            val rows = view.findViewById<RecyclerView>(R.id.privaviaScreenRows)
            rows.scrollToPosition(0)
            rows.post {
                // Focus is set after layout. It is skipped if the view has been destroyed or
                // replaced since the post was queued.
                if (screenView === view) rows.getChildAt(0)?.requestFocus()
            }
        }
    }

    fun showMessage(title: String, message: String) {
        // No message is shown once the session is no longer valid.
        if (!model.isSessionValid()) return
        val builder = DialogUtils.createBuilder(requireContext()).setTitle(title)
        builder.setMessage(message)
        val messageDialog = DialogUtils.createDialog(builder.setPositiveButton(R.string.ui_ok, null), null)
        activeDialog?.dismiss()
        activeDialog = messageDialog
        // The reference is cleared only if this dialog is still the current one, so closing an
        // older dialog cannot drop the reference to a newer one.
        DialogUtils.setCloseHandler(messageDialog) { if (activeDialog === messageDialog) activeDialog = null }
        messageDialog.show()
        DialogUtils.applyStyle(messageDialog)
    }
}
