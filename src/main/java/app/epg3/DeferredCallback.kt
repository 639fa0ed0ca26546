package app.epg3

import androidx.lifecycle.AndroidViewModel
import app.content.BackgroundTaskRunner
import app.dao.DeviceCodeResponse
import app.privavia.sync.PrivaViaStatus
import app.onboarding.callbacks.DispatchTask
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.privavia.ui.PrivaViaSettingsViewModel
import com.albevo.wave_iptv.simkl.ui.SimklSettingsViewModel
import com.albevo.wavetvplayer.R
import org.threeten.bp.LocalDate

// Two-argument callback: kind 0 prepares the preload target group of the EPG,
// the other kinds post Simkl or PrivaVia results to the view model's handler
class DeferredCallback private constructor(val kind: Int, val groupId: Long, val time: Long, val first: Any?, val second: Any?) : (Any?, Any?) -> Any? {

    /**
     * For kind 0, the fragment is stored as first and the date as second.
     */
    constructor(groupId: Long, fragment: EpgFragment, date: LocalDate, time: Long) : this(0, groupId, time, fragment, date)

    /**
     * The caller picks the kind: 1 is Simkl, and any other value is treated as PrivaVia.
     */
    constructor(model: AndroidViewModel, groupId: Long, time: Long, second: Any?, kind: Int) : this(kind, groupId, time, model, second)

    override fun invoke(firstArg: Any?, secondArg: Any?): Any? {
        when (kind) {
            // Kind 0 (the EPG preload target group) is built nowhere: DeferredCallbackUnbuiltKinds.
            0 -> return Unit
            1 -> {
                val model = first as SimklSettingsViewModel
                val response = second as DeviceCodeResponse?
                val success = firstArg as Boolean?
                val error = secondArg as Throwable?
                model.handler.post(BackgroundTaskRunner(model, groupId, time, error, response, success))
            }
            else -> {
                val model = first as PrivaViaSettingsViewModel
                val pair = second as Pair<*, *>?
                val status = firstArg as PrivaViaStatus?
                val error = secondArg as Throwable?
                model.mainHandler.post(DispatchTask(model, groupId, time, pair, error, 16))
            }
        }
        // Every kind returns Unit, including the early exits.
        return Unit
    }
}
