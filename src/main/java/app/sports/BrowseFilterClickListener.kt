/*
 * Forwards a click on one of the browse filter's two country buttons to
 * CountryFilterDialogs.showCountryDialog. It passes along the shared filter and dialog refs, so a
 * country choice lands in the same SportsFilter that the caller holds. Instances differ only in
 * caseIndex: 0 passes false as the last argument, and any other value passes true.
 */
package app.sports

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.TextView
import app.callbacks.ActionCallback
import kotlin.jvm.internal.Ref
import androidx.appcompat.view.ContextThemeWrapper

class BrowseFilterClickListener(
    private val activity: ContextThemeWrapper,
    private val locales: List<Pair<String, String>>,
    private val selectedRef: Ref.ObjectRef<SportsFilter>,
    private val filterRef: Ref.ObjectRef<Dialog?>,
    private val filterCallback: ActionCallback,
    private val competitionsView: TextView,
    private val broadcastsView: TextView,
    private val context: Context,
    private val caseIndex: Int,
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (caseIndex) {
            0 -> {
                // SportsBrowseCallback wires case 0 to the competitions button, so false goes with
                // competitions; the broadcasts button is built with 1 and reaches the true branch.
                CountryFilterDialogs.showCountryDialog(
                    activity,
                    locales,
                    selectedRef,
                    filterRef,
                    filterCallback,
                    competitionsView,
                    broadcastsView,
                    context,
                    false
                )
                return
            }
            else -> {
                CountryFilterDialogs.showCountryDialog(
                    activity,
                    locales,
                    selectedRef,
                    filterRef,
                    filterCallback,
                    competitionsView,
                    broadcastsView,
                    context,
                    true
                )
                return
            }
        }
    }
}
