/*
 * Runs one suspendable action picked by an integer label, casting four untyped slots to the types
 * that action needs. Labels 0 and 1 run a recording start or stop request and then finish the
 * broadcast's pending result. Label 2 clears an EPG fragment's pending request after a failure and
 * logs it. Label 4 schedules an EPG cache prefetch.
 */
package app.recording

import android.content.BroadcastReceiver
import android.content.Context
import app.epg3.EpgCache
import app.epg3.LoadState
import app.epg3.ProgramGuideRequestKey
import app.epg3.ReloadKey
import app.epg3.SimpleChannel
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.recording.RecordingStartReceiver
import com.albevo.wave_iptv.recording.RecordingStopReceiver
import org.threeten.bp.LocalDate

// Coroutine body shared by the recording receivers and the EPG screen; [label] selects the action.
class RecordingActionCoroutine(
    private val label: Int,
    private val second: Long,
    private val task: Any?,
    private val receiver: Any?,
    private val context: Any?
) {
    /**
     * Fixes label 4, so run() takes the prefetch branch: task is the selected ids, receiver is the
     * channel snapshot and context is the fallback ids.
     */
    constructor(second: Long, task: Set<Int>, receiver: ArrayList<SimpleChannel>, context: List<Int>) :
        this(4, second, task, receiver, context)

    constructor(task: EpgFragment, second: Long, receiver: LocalDate, context: List<*>) :
        this(3, second, task, receiver, context)

    /**
     * Generic casts such as Set<Int> are erased at runtime, so a wrong element type fails only
     * when the elements are used.
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun run() {
        when (label) {
            0 -> {
                val result = context as BroadcastReceiver.PendingResult
                try {
                    (task as RecordingStartReceiver).startRecording(receiver as Context, second)
                } finally {
                    // finish() sits in finally so the broadcast completes even when startRecording
                    // throws.
                    result.finish()
                }
            }
            1 -> {
                val result = context as BroadcastReceiver.PendingResult
                try {
                    (task as RecordingStopReceiver).handleStopRequest(receiver as Context, second)
                } finally {
                    result.finish()
                }
            }
            2 -> {
                val fragment = task as EpgFragment
                fragment.requestPending = false
                // Clears the pending key and timestamp only when both still match this request, so
                // a different pending request is left intact.
                if (fragment.pendingRequestKey == receiver as Long? && fragment.pendingTimestamp == second) {
                    fragment.pendingRequestKey = null
                    fragment.pendingTimestamp = null
                }
                fragment.logRequestFailure("group=$second message=${(context as Exception).message}")
            }
            4 -> {
                val selectedIds = task as Set<Int>
                val fallbackIds = context as List<Int>
                // An empty selection falls back to all given channel ids
                val ids = (if (selectedIds.isEmpty()) fallbackIds.toSet() else selectedIds).toIntArray()
                val snapshot = receiver as ArrayList<SimpleChannel>
                EpgCache.schedulePrefetch(second, ids, snapshot.map { it.tvgId }.toTypedArray())
            }
        }
    }
}
