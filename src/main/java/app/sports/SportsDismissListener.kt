/*
 * Cleans up after a dialog closes, with the meaning of each constructor argument set by mode. Mode
 * 0 tears down the sports event details dialog. It releases the preview controller, clears the
 * fragment's dialog fields and the view model's search and follows state, and detaches both
 * observers and both lists' adapters. It refreshes the fragment only if eventDialogShowing was
 * true. Any other mode belongs to a preferences dialog and posts a follow-up runnable when the
 * first flag of the change array is set.
 */
package app.sports

import android.content.DialogInterface
import android.content.SharedPreferences
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.albevo.wave_iptv.PreferencesFragment
import com.albevo.wave_iptv.tvmywave.sports.TvMyWaveSportsFragment
import java.io.Serializable
import kotlin.jvm.internal.Ref

class SportsDismissListener(
    private val host: Fragment,
    private val extra: Serializable,
    private val filterData: Any,
    private val prefs: Any,
    private val view: View,
    private val secondaryState: Any,
    private val mode: Int,
) : DialogInterface.OnDismissListener {

    override fun onDismiss(dialog: DialogInterface) {
        when (mode) {
            0 -> {
                val fragment = host as TvMyWaveSportsFragment
                val eventDialogRef = extra as Ref.ObjectRef<*>
                val observer = filterData as Observer<Any?>
                val createCombinedText = prefs as SportsBroadcastsData
                val broadcastsView = view as RecyclerView
                val formatRemaining = secondaryState as RecyclerView
                // Read before the flag is cleared, because the refresh at the end depends on the
                // value it held while the dialog was open.
                val openFilterState = fragment.eventDialogShowing
                fragment.eventDialogShowing = false
                val controller = eventDialogRef.element as SportsPreviewController?
                    ?: throw UninitializedPropertyAccessException("lateinit property previewController has not been initialized")
                controller.release()
                fragment.eventDetailsDialog = null
                fragment.eventDetailsUpdater = null
                fragment.viewModel.clearSearchState()
                fragment.viewModel._followsLoading.removeObserver(observer)
                fragment.viewModel._followsResult.removeObserver(createCombinedText)
                fragment.viewModel.clearFollowsState()
                broadcastsView.adapter = null
                formatRemaining.adapter = null
                if (openFilterState) {
                    fragment.refreshWithAnimation()
                }
                return
            }
            else -> {
                val fragment = host as PreferencesFragment
                val selectionChanged = extra as BooleanArray
                val initialSelection = filterData as BooleanArray
                val selectedLogos = prefs as SharedPreferences
                val debugLogs = view as TextView
                val selectedCountries = secondaryState as BooleanArray
                // Skipped when nothing changed or the fragment is no longer attached; the runnable
                // is posted rather than run, so it executes after this dismiss callback returns.
                if (selectionChanged[0] && fragment.isAdded) {
                    fragment.mainHandler.post(CaseDispatchRunnable(fragment, initialSelection, selectedLogos, debugLogs, selectedCountries, 9))
                }
                return
            }
        }
    }
}
