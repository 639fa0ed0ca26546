/*
 * Handles clicks in the sync report dialog, with kind choosing the behaviour. Kind 0 builds a
 * single-choice filter picker from the report filter keys, preselects the current scope and stores
 * the dialog on the fragment so only one stays open. Other kinds ask the model to refresh.
 */
package app.privavia

import android.view.View
import app.sports.ClickDispatcher
import app.sports.DismissDispatcher
import ui.DialogUtils
import com.albevo.wave_iptv.privavia.ui.PrivaViaSyncReportDialogFragment
import com.albevo.wavetvplayer.R

class ReportClickListener(private val fragment: PrivaViaSyncReportDialogFragment, private val kind: Int) : View.OnClickListener {

    override fun onClick(view: View?) {
        // kind 0 opens the filter picker, any other kind reloads the report
        if (kind == 0) {
            // Without a valid session no picker opens and the click is ignored.
            if (!fragment.model.isSessionValid()) {
                return
            }
            val labels = ArrayList<CharSequence>(PrivaViaReportStrings.filterKeys.size)
            for (key in PrivaViaReportStrings.filterKeys) {
                labels.add(fragment.getString(PrivaViaReportStrings.filterLabel(key)))
            }
            val items = labels.toTypedArray<CharSequence>()
            val builder = DialogUtils.createBuilder(fragment.requireContext())
            builder.setTitle(R.string.privavia_report_filter)
            // indexOfFirst returns -1 when the scope matches no key, which leaves no row checked.
            val selected = PrivaViaReportStrings.filterKeys.indexOfFirst { it == fragment.model.scopeData.value }
            builder.setSingleChoiceItems(items, selected, ClickDispatcher(fragment, 16))
            val dialog = DialogUtils.buildDialog(builder.setNegativeButton(R.string.ui_cancel, null), null)
            // Any dialog already open is dismissed before the reference is replaced.
            fragment.activeDialog?.dismiss()
            fragment.activeDialog = dialog
            DialogUtils.setDismissCallback(dialog, DismissDispatcher(fragment, dialog, 20))
            dialog.show()
            DialogUtils.prepareDialogViews(dialog)
            return
        }
        fragment.model.refresh()
    }
}
