/*
 * Retries focusing a view and reports to EpgFragment either that view or, after the retries run
 * out, the activity's current focus.
 */
package app.epg3

import android.view.View
import com.albevo.wave_iptv.EpgFragment
import kotlin.jvm.internal.Ref

class FocusRetryRunnable(
    val view: View,
    label: String,
    val attempts: Ref.IntRef,
    val fragment: EpgFragment
) : Runnable {
    override fun run() {
        val focused = view.requestFocus()
        if (focused) {
            EpgFragment.onFocusResolved(view)
            return
        }
        // Retry once more, then fall back to whatever the activity has focused
        attempts.element += 1
        // attempts is shared across posts of this runnable; starting from 0, the first failure
        // re-posts after 60 ms and the second reports the fallback.
        if (attempts.element < 2) {
            view.postDelayed(this, 60)
        } else {
            EpgFragment.onFocusResolved(fragment.activity?.currentFocus)
        }
    }
}
