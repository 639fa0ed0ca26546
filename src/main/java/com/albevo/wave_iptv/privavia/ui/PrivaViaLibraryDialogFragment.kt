/*
 * Shows a paged library list inside a dialog and drives it through PrivaViaLibraryViewModel.
 * onCreateDialog gets the fragment-scoped model, inflates the layout and attaches a
 * ChoiceListAdapter to the RecyclerView. It then observes the model's page state, messages and
 * repository revision, and opens a start page only when the model holds none yet. Secondary
 * dialogs for choices, list editing and text input all go through showDialog, so at most one is
 * tracked at a time, and it is dismissed in onStop. Before a new page opens, the focused row is
 * written into the current page so the history entry keeps it.
 */
package com.albevo.wave_iptv.privavia.ui

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.ObserverWrapper
import app.common.media.MediaUtils
import androidx.appcompat.app.AlertDialog
import app.epg3.ChoiceListAdapter
import app.epg3.DialogActionClickListener
import app.epg3.DialogClickListener3
import app.privavia.PrivaViaLibraryActions
import app.privavia.PrivaViaMenuItem
import app.privavia.Page
import app.playback.TaskRunnable
import app.recording.DialogKeyHandler
import app.sports.DismissDispatcher
import app.sports.ViewClickDispatcher
import ui.DialogUtils
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager
import com.albevo.wavetvplayer.R
import org.json.JSONObject
import java.time.LocalDate

class PrivaViaLibraryDialogFragment : DialogFragment() {
    companion object {
        /**
         * Builds a menu row whose title is a string resource resolved through the fragment. While
         * the page is loading, the row gets no runnable, so it cannot start an action until the
         * load ends.
         */
        @JvmStatic
        fun addItem(
            items: ArrayList<PrivaViaMenuItem>,
            fragment: PrivaViaLibraryDialogFragment,
            state: Page,
            id: String,
            title: Int,
            action: () -> Unit
        ) {
            items.add(
                PrivaViaMenuItem(
                    id,
                    fragment.getString(title),
                    null,
                    if (state.loading) null else TaskRunnable(action, 14)
                )
            )
        }

        /**
         * The order matters: saveFocusPosition stores the focused row in the current page first,
         * and openList then pushes that page onto history with the row included.
         */
        @JvmStatic
        fun openPage(fragment: PrivaViaLibraryDialogFragment, path: String, title: String, kind: String) {
            fragment.saveFocusPosition()
            fragment.model.openList(path, title, kind, null)
        }
    }
    /**
     * Set in onCreateDialog. onStart and saveFocusPosition read it, so they must not run before
     * the dialog is created.
     */
    lateinit var content: View
    lateinit var rows: ChoiceListAdapter
    /**
     * The one secondary dialog currently tracked. showDialog replaces it and onStop clears it.
     */
    var activeDialog: AlertDialog? = null
    lateinit var model: PrivaViaLibraryViewModel
    var title: String? = null
    var dismissable = true

    /**
     * Any earlier secondary dialog is dismissed before the new one is tracked. prepareDialogViews
     * runs after show() because AlertDialog creates its buttons and views only when it is shown.
     */
    fun showDialog(dialog: AlertDialog) {
        this.activeDialog?.dismiss()
        this.activeDialog = dialog
        DialogUtils.setDismissCallback(dialog, DismissDispatcher(this, dialog, 18))
        dialog.show()
        DialogUtils.prepareDialogViews(dialog)
    }

    override fun onCreateDialog(state: Bundle?): Dialog {
        // The model is kept in the fragment's own store, so it survives recreation together with
        // the fragment.
        model = ViewModelProvider(viewModelStore, defaultViewModelProviderFactory, defaultViewModelCreationExtras)
            .get(PrivaViaLibraryViewModel::class.java)
        content = layoutInflater.inflate(R.layout.fragment_privavia_screen, null)
        val c = content
        rows = ChoiceListAdapter().also { adapter ->
            (c.findViewById<RecyclerView>(R.id.privaviaScreenRows)).also { list ->
                list.layoutManager = StickyFocusLinearLayoutManager()
                list.adapter = adapter
                // With no item animator, rows rebound on each page update are not animated.
                list.itemAnimator = null
            }
        }
        // All three observers use the fragment as lifecycle owner, so they stop delivering once it
        // is destroyed.
        model.pageState.observe(this, ObserverWrapper(8, PrivaViaLibraryActions(this, 0)))
        model.messages.observe(this, ObserverWrapper(8, PrivaViaLibraryActions(this, 1)))
        (model.repository.revisionLiveData as MutableLiveData<*>).observe(this, ObserverWrapper(8, PrivaViaLibraryActions(this, 3)))
        // After recreation the retained model already has a page, so the "start" argument only
        // counts on first creation. "calendar" opens the calendar; a missing or other value opens
        // home with an empty path, and openList does not fetch for an empty path.
        if (model.pageState.getValue() == null) when (getArguments()?.getString("start")) {
            "calendar" -> openCalendar()
            else -> {
                model.openList("", getString(R.string.privavia_library), "home", null)
            }
        }
        return DialogUtils.buildDialog(
            DialogUtils.createBuilder(requireContext()).setView(c),
            null
        )
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        DialogUtils.onDialogDismissed(dialog)
    }

    override fun onStart() {
        super.onStart()
        // If the user, link or list version changed since the model was built, the dialog closes.
        // The state-loss variant avoids failing when state is already saved, and the return skips
        // the sizing below.
        if (!model.isSessionActive()) {
            dismissAllowingStateLoss()
            return
        }
        (getDialog() as? AlertDialog)?.also { dialog ->
            DialogUtils.prepareDialogViews(dialog)
            DialogUtils.setWideWidth(dialog)
            val c = content
            // The content gets 76% of the screen height; for example, 1080 px gives 820 px, since
            // 820.8 is truncated.
            val height = (resources.displayMetrics.heightPixels * 0.76f).toInt()
            val p = c.layoutParams
            p.height = height
            c.layoutParams = p
            dialog.setOnKeyListener(DialogKeyHandler(this, 5))
        }
    }

    /**
     * Secondary dialogs are closed before super.onStop, so none outlives the visible fragment.
     */
    override fun onStop() {
        activeDialog?.dismiss()
        activeDialog = null
        super.onStop()
    }

    /**
     * The start and end dates are LocalDate values, written in ISO form into the query, covering a
     * 30-day window from today.
     */
    fun openCalendar() {
        val s = LocalDate.now()
        val e = s.plusDays(30)
        openPage(
            this,
            "/calendar/events?start=$s&end=$e&limit=1000&append_to_response=description",
            getString(R.string.privavia_calendar),
            "calendar"
        )
    }

    /**
     * Labels are shown in order. The values list and this fragment are handed to the item
     * listener, which handles the pick.
     */
    fun showChoiceDialog(title: String, labels: List<String>, values: List<Any?>) {
        val items = labels.toTypedArray<CharSequence>()
        showDialog(
            DialogUtils.buildDialog(
            DialogUtils
                .createBuilder(requireContext())
                .setTitle(title)
                .setItems(items, DialogClickListener3(this, values, 7))
                .setNegativeButton(R.string.ui_cancel, null),
            null
        ))
    }

    /**
     * A null list means create: the name starts empty and private starts unchecked. Otherwise both
     * are prefilled from the list's title and its "private" flag. The click listener later reads
     * the form's children by index (0 is the name, 1 is the checkbox), so they must stay in this
     * order.
     */
    fun showListEditor(list: JSONObject?) {
        val form = LinearLayout(requireContext()).also { layout ->
            layout.orientation = LinearLayout.VERTICAL
            (EditText(requireContext()).also { input ->
                input.hint = getString(R.string.privavia_list_name)
                input.setSingleLine()
                input.setText(list?.let(MediaUtils::getTitle) ?: "")
            }).also(layout::addView)
            (CheckBox(requireContext()).also { checkBox ->
                checkBox.text = getString(R.string.privavia_list_private)
                checkBox.isChecked = list?.optBoolean("private", false) ?: false
            }).also(layout::addView)
        }
        val dialog = DialogUtils.buildDialog(
            DialogUtils
                .createBuilder(requireContext())
                .setTitle(
                    if (list == null) {
                        R.string.privavia_create_list
                    } else {
                        R.string.privavia_edit_list
                    }
                )
                .setView(form)
                .setPositiveButton(R.string.ui_ok, null)
                .setNegativeButton(R.string.ui_cancel, null),
            null
        )
        showDialog(dialog)
        // The button's handler is replaced after show(). Tapping OK therefore no longer
        // auto-dismisses the dialog, and closing it is left to DialogActionClickListener.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
            DialogActionClickListener(form.getChildAt(0) as EditText, this, list, form.getChildAt(1) as CheckBox, dialog)
        )
    }

    /**
     * A list was created (null listId) or renamed (DialogActionClickListener kind 4) and the request
     * queued without error: the page is loaded again, as after a list is liked or deleted.
     */
    fun onListSaved(listId: String?) {
        // This reloads from the current page path. It does nothing if a load is already running,
        // the path is blank or the session is inactive.
        model.loadNextPage(false)
    }

    /**
     * The same string resource serves as both the title and the hint. The entered text reaches the
     * action through ViewClickDispatcher, which replaces the default dismiss-on-OK.
     */
    fun showTextInput(string: Int, action: (String) -> Unit) {
        val name: TextView = EditText(requireContext())
        val input = name.also {
            it.setSingleLine()
            it.hint = getString(string)
        }
        val dialog = DialogUtils.buildDialog(
            DialogUtils
                .createBuilder(requireContext())
                .setTitle(string)
                .setView(input)
                .setPositiveButton(R.string.ui_ok, null)
                .setNegativeButton(R.string.ui_cancel, null),
            null
        )
        showDialog(dialog)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
            ViewClickDispatcher(15, input, this, dialog, action)
        )
    }

    fun saveFocusPosition() {
        val contentView = content
        val list = contentView.findViewById<RecyclerView>(R.id.privaviaScreenRows)
        val focused = list.findFocus()
        // If nothing in the list has focus, findContainingItemView(list) finds no item, the holder
        // is null and the position becomes 0.
        val child = list.findContainingItemView(focused ?: list)
        val holder = child?.let(list::findContainingViewHolder)
        val position = holder?.bindingAdapterPosition ?: 0
        val pageState = model.pageState
        val state = pageState.getValue() ?: return
        // bindingAdapterPosition can be -1 (NO_POSITION) for a row being removed; coerceAtLeast
        // turns that into 0.
        pageState.setValue(state.copy(focused = position.coerceAtLeast(0)))
    }
}
