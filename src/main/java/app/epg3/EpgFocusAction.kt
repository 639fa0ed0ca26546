/*
 * Runs a deferred program-options step for the EPG. It dismisses the fragment's popup, then
 * launches PlaybackSuspendLambda in the fragment's view lifecycle scope with the stored program,
 * channel id, popup state, channel entity, time, row view and mode text.
 */
package app.epg3

import android.view.View
import androidx.lifecycle.lifecycleScope
import app.sports.PlaybackSuspendLambda
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EpgFragment
import java.io.Serializable
import kotlinx.coroutines.launch

/**
 * EPG actions run later, selected by [action]: 0 restores focus on a program
 * row, any other value opens the program options.
 */
class EpgFocusAction private constructor(
    val action: Int,
    val fragment: EpgFragment,
    val timeMillis: Long,
    val programRef: Any?,
    val gridView: Any?,
    val indexRef: Serializable?,
    val rowViewArg: android.view.View?,
    val targetArg: Any?,
    val channelIdRef: String?,
) : Function0<Any?> {
    /**
     * Always selects action 1; statusText is stored as the mode text and rootView as the row view.
     */
    constructor(
        fragment: EpgFragment,
        programRef: ProgramGuideSchedule?,
        channelId: String?,
        gridView: EpgOptionsPopupState?,
        indexRef: ChaineTVEntity?,
        timeMillis: Long,
        rootView: android.view.View?,
        statusText: String?,
    ) : this(
        1,
        fragment,
        timeMillis,
        programRef,
        gridView,
        indexRef,
        rootView,
        statusText,
        channelId,
    )
    override fun invoke(): Any? {
        // Every action value, 0 included, takes the same branch.
        when (action) {
            else -> {
                val point = programRef as ProgramGuideSchedule?
                val date = gridView as EpgOptionsPopupState?
                val targetEntity = indexRef as ChaineTVEntity?
                val mode = targetArg as String?
                fragment.dismissPopup()
                // getViewLifecycleOwner throws when the fragment has no view, and the launched
                // coroutine is cancelled when that view is destroyed.
                val viewLifecycleOwner = fragment.viewLifecycleOwner
                viewLifecycleOwner.lifecycleScope.launch(
                    block = PlaybackSuspendLambda(fragment, point, channelIdRef, date, targetEntity, timeMillis, rowViewArg, mode)
                )
            }
        }
        return Unit
    }
}
