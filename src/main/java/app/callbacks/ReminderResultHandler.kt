package app.callbacks

import androidx.lifecycle.lifecycleScope
import app.epg3.ReminderToastAction
import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.launch

/**
 * Tells the guide how a reminder creation ended (the last argument of EpgFragment.createReminder,
 * called on the main thread), through the guide's own reminder toast step (ReminderToastAction):
 * true is its variant 0 (success toast, reminder views redrawn), false its error toast. Nothing is
 * shown once the fragment is detached.
 */
class ReminderResultHandler(private val fragment: EpgFragment) : (Boolean) -> Unit {
    override fun invoke(created: Boolean) {
        val context = fragment.context ?: return
        fragment.lifecycleScope.launch {
            ReminderToastAction(if (created) 0 else 1, fragment, context).invoke()
        }
    }
}
