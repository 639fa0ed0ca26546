/*
 * Toggles one Simkl list item when its checkbox changes in a multi-choice dialog, for the profile
 * captured at creation. The list view is disabled before the task starts and is then handed, with
 * the row index and new checked state, to SimklToggleCallback. That callback runs through
 * CallbackDispatcher when the future completes, and the same future is also given to
 * model.trackFuture.
 */
package actions

import android.content.DialogInterface
import app.content.CallbackDispatcher
import app.epg3.FieldExtractor
import app.tasks.ItemToggleTask
import com.albevo.wave_iptv.simkl.ui.SimklSettingsFragment
import androidx.appcompat.app.AlertDialog
import org.json.JSONObject
import java.util.concurrent.ExecutorService

class SimklMultiChoiceListener(
    val fragment: SimklSettingsFragment,
    val profile: Pair<Long, Long>,
    val items: List<*>,
) : DialogInterface.OnMultiChoiceClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int, isChecked: Boolean) {
        val model = fragment.model
        if (!model.isCurrent(profile)) {
            return
        }
        val list = (dialog as? AlertDialog)?.listView
        list?.setEnabled(false)

        // items must line up with the dialog rows and hold JSONObjects; any other element makes
        // this cast throw.
        val item = items[which] as JSONObject
        val syncManager = fragment.model.syncManager
        val activeProfile = profile.first

        val executor = if (isChecked) syncManager.pool else syncManager.lockMap as ExecutorService
        val future = syncManager.runForSession(executor, 
            activeProfile,
            ItemToggleTask(
                syncManager,
                item,
                isChecked,
            )
        )
        val callback = SimklToggleCallback(fragment, profile, list, which, isChecked)
        future.whenComplete(CallbackDispatcher(callback, 5))
        model.trackFuture(future, false, FieldExtractor(8) as (Any?) -> Unit)
    }
}
