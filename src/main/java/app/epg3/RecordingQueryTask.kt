/*
 * Answers recording queries for the guide: mode 0 checks whether recordings exist, and any other
 * mode lists some after parental filtering. Both return null when `canQueryRecordings` refuses the
 * context. Exceptions inside `runCatching` become false for the check and null for the list.
 */
package app.epg3

import android.content.Context
import app.groups.ParentalFilter
import com.albevo.wave_iptv.EpgFragment

internal class RecordingQueryTask(
    private val fragment: EpgFragment,
    private val context: Context,
    private val checkExistsLimited: Boolean,
    private val channelId: Long,
    private val mode: Int
) {

    /**
     * `Any?` lets one entry point return either `Boolean?` or a list, chosen by mode.
     */
    suspend operator fun invoke(): Any? = if (mode == 0) check() else list()

    private fun check(): Boolean? {
        if (!EpgFragment.canQueryRecordings(context)) {
            return null
        }
        // In limited mode, -1 stands for no channel, so the answer is false without querying.
        if (checkExistsLimited && channelId == -1L) {
            return false
        }
        return runCatching {
            val executor = ActionExecutor.getInstance(context)
            if (checkExistsLimited) {
                executor.hasActions(channelId)
            } else {
                // The unlimited check reports true whenever `loadAll` does not throw.
                executor.loadAll()
                true
            }
        }.getOrDefault(false)
    }

    private fun list(): List<ActionCounted>? {
        if (!EpgFragment.canQueryRecordings(context)) {
            return null
        }
        // Unlike `check()`, this case yields null rather than false or an empty list.
        if (checkExistsLimited && channelId == -1L) {
            return null
        }
        return runCatching {
            val executor = ActionExecutor.getInstance(context)
            val source = if (checkExistsLimited) {
                if (channelId == -1L) emptyList() else executor.listActions(channelId, context, true)
            } else {
                // Unlimited mode lists across channels by passing -1 and false.
                executor.listActions(-1L, context, false)
            }
            ParentalFilter.create(
                fragment.database,
                channelId,
                fragment.parentalSettings,
                false,
                false
            ).filterAllowed(source).take(10)
        }.getOrNull()
    }
}
