/*
 * Handles the button in the program details dialog. If the dialog has a listener, the click
 * cancels that fragment's current program job and launches an EpgFetchCoroutine with the program's
 * channel, times, text fields and flags. The dialog is dismissed whether or not a listener is set.
 */
package epg.dialog

import android.view.View
import androidx.lifecycle.lifecycleScope
import app.epg3.EpgFetchCoroutine
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.fragments.ProgramDetailsDialogFragment
import coroutines.CoroutineLauncher
import kotlin.jvm.internal.Ref

class ProgramDetailsClickListener(
    val dialog: ProgramDetailsDialogFragment,
    val channelId: String?,
    val channelTitle: String?,
    val startTime: Long,
    val endTime: Long,
    val title: String?,
    val description: String?,
    val category: String?,
    val rating: String?,
    val done: Ref.BooleanRef,
    val defaultRecord: Boolean,
    val defaultSkip: Boolean,
    val recordFlag: Boolean
) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        val listener = dialog.listener
        if (listener != null) {
            val record: Boolean
            val skip: Boolean
            val done = this.done.element
            // A set done flag forces record on and skip off; otherwise the defaults given at
            // construction are used. The same done reference is also passed into the coroutine.
            if (done) {
                record = true
                skip = false
            } else {
                record = defaultRecord
                skip = defaultSkip
            }
            // The listener must be an EpgFragment, or this cast throws.
            val fragment = listener as EpgFragment
            // The previous job is cancelled before programJob is overwritten, so it is not left
            // running without a reference.
            fragment.programJob?.cancel(null)
            fragment.programJob = CoroutineLauncher.launch(
                fragment.lifecycleScope,
                null,
                EpgFetchCoroutine(
                    fragment, channelId, channelTitle,
                    startTime, endTime,
                    title, description, category, rating,
                    record, skip, recordFlag, done, null
                ),
                3
            )
        }
        dialog.dismiss()
    }
}
