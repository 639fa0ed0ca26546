/*
 * Handles a dialog button press in one of two ways chosen by callbackType: it either posts a task
 * to the fragment's view or starts a coroutine on the fragment's view model.
 */
package trakt

import android.content.DialogInterface
import androidx.lifecycle.viewModelScope
import app.playback.TaskRunnable
import com.albevo.wave_iptv.trakt.ui.TraktSettingsFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class TraktDialogClickListener(
    private val fragment: TraktSettingsFragment,
    private val callbackType: Int // 0 = Post Task To Fragment View, else = Import Later Click
) : DialogInterface.OnClickListener {

    override fun onClick(
        dialog: DialogInterface,
        which: Int
    ) {
        when (callbackType) {
            // If the fragment has no view, view is null and nothing is posted.
            0 -> fragment.view?.post(TaskRunnable(fragment, 13))
            else -> {
                val viewModel = fragment.viewModel
                // Kind 2 falls to the else branch of TraktStateSuspendLambda, which marks the
                // import skipped for the active user and starts a sync. Dispatchers.IO runs that
                // preference write on a background thread.
                viewModel.viewModelScope.launch(Dispatchers.IO, block = TraktStateSuspendLambda(viewModel, 2))
            }
        }
    }

}
