// The guide's channel rename save (DialogActionListener mode 2, a changed name), whose recovered body cannot compile here: set apart as it is, out of the build.
// EditorDialogShowListener and DialogShowListener2 build mode 2, so this body is reached; it reads fragment.guideState.currentDateMillis, which the tree's ProgramGuide doesn't have, and launches a SportsLoadContinuation(fragment, name, snapshot, date, channelKey, schedule, null) job, where the tree's SportsLoadContinuation is an object holding only the sports caches; no rename save of a guide channel exists in the tree, so it stays here with the channel-editing check before it. The listener that stays closes the dialog without saving.
package app.ui2

import android.view.inputmethod.InputMethodManager
import app.epg3.ProgramGuideSchedule
import app.sports.SportsLoadContinuation
import com.google.android.material.textfield.TextInputEditText
import com.albevo.wave_iptv.EpgFragment
import coroutines.CoroutineLauncher

internal class DialogActionListenerUnbuiltKinds(
    private val first: Any?,
    private val fourth: Any?,
    private val fifth: Any?,
) {
    fun save(trimmed: String) {
                val fragment = this.first as EpgFragment
                val channelKey = this.fourth as String?
                val schedule = this.fifth as ProgramGuideSchedule?
                        if (EpgFragment.canEditChannels()) {
                            // Falls back to the current time if reading guideState throws.
                            val currentDateMillis = runCatching { fragment.guideState.currentDateMillis }
                                .getOrDefault(System.currentTimeMillis())
                            val snapshot = fragment.guideSnapshot
                            CoroutineLauncher.launch(
                                kotlin.collections.unsigned.a_2.e(fragment),
                                null,
                                SportsLoadContinuation(
                                    fragment,
                                    trimmed,
                                    snapshot,
                                    currentDateMillis,
                                    channelKey,
                                    schedule,
                                    null
                                ),
                                3
                            )
                        }
    }
}
