/*
 * Handles a click on a PrivaVia settings dialog by starting one of three background jobs on the
 * fragment's view model, chosen by the mode given at construction. Each job runs only while
 * model.isValid accepts the stored pair, and each hands its future to
 * PrivaViaSettingsViewModel.launchSync together with a PrivaViaSettingsCallback. Mode 1 also
 * records an attempt number in the scheduler cache, which is the value that mode 3 of
 * PrivaViaStateObserver compares before it starts polling.
 */
package app.privavia

import android.content.DialogInterface
import androidx.media3.exoplayer.audio.SharedTaskRunnable
import app.epg3.DeviceCodeTask
import app.privavia.sync.PrivaViaRepository
import com.albevo.wave_iptv.privavia.ui.PrivaViaSettingsFragment
import com.albevo.wave_iptv.privavia.ui.PrivaViaSettingsViewModel
import java.util.concurrent.CompletableFuture

class PrivaViaConfirmListener(
    val fragment: PrivaViaSettingsFragment,
    val pair: Pair<String, String>,
    val mode: Int
) : DialogInterface.OnClickListener {
    /**
     * The which argument is never read, so every button this listener is attached to starts the
     * same job.
     */
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (mode) {
            0 -> {
                // If the model no longer accepts the captured pair, the click does nothing.
                if (fragment.model.isValid(pair)) {
                    val model = fragment.model
                    model.lastResult.value = null
                    val id = model.store.value
                    val future = CompletableFuture.runAsync(SharedTaskRunnable(model, id, 23))
                    PrivaViaSettingsViewModel.launchSync(model, future, PrivaViaSettingsCallback(model, 6), 6)
                }
            }

            1 -> {
                if (fragment.model.isValid(pair)) {
                    val model = fragment.model
                    // While busy is true, no second connection attempt is started.
                    if (model.busy.value != true) {
                        val id = model.store.value
                        // Mode 3 of PrivaViaStateObserver only polls while pendingJobId still
                        // equals store.value.
                        model.pendingJobId = id
                        val manager = model.repository.scheduler
                        // Start a new connection attempt for this id and remember its number
                        val attempt = synchronized(manager.cache) {
                            // PrivaViaStateObserver also locks the cache when it checks and
                            // registers a poll, so it sees either the old attempt or the new one.
                            // Example: if the counter holds 4, cache[id] becomes 5.
                            manager.reset(id)
                            val next = manager.counter.incrementAndGet()
                            manager.cache[id] = next
                            next
                        }
                        val future = PrivaViaRepository.runAsync(
                            (manager.repository as PrivaViaRepository).executor,
                            DeviceCodeTask(manager, id, attempt)
                        )
                        PrivaViaSettingsViewModel.launchSync(model, future, PrivaViaSettingsCallback(model, 3), 6)
                    }
                }
            }

            else -> {
                if (fragment.model.isValid(pair)) {
                    val model = fragment.model
                    val id = model.store.value
                    // The local state is reset before the disconnect request is made for the id
                    // read just above.
                    model.resetState()
                    val future = model.repository.disconnect(id)
                    PrivaViaSettingsViewModel.launchSync(model, future, PrivaViaSettingsCallback(model, 4), 4)
                }
            }
        }
    }
}
