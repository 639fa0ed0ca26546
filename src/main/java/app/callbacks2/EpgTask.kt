package app.callbacks2

import android.view.View
import androidx.core.view.OneShotPreDrawListener
import androidx.lifecycle.lifecycleScope
import app.epg3.ManualEpgAssignmentReturnState
import app.epg3.openEpgAssignment
import app.epg3.EpgHistoryUpdate
import app.epg3.EpgOptionsPopupState
import app.epg3.EpgCallback3
import app.ui.DispatchTask
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * One task type for four callbacks, chosen by kind. arg1 always holds the Long, and arg2 and arg3
 * take the other arguments in the order each constructor places them.
 */
class EpgTask private constructor(
    private val kind: Int,
    private val owner: Any,
    private val arg1: Long,
    private val arg2: Any,
    private val arg3: Any?,
) : () -> Unit {
    @Suppress("UNCHECKED_CAST")

    constructor(
        owner: EpgFragment,
        arg1: Long,
        arg2: EpgOptionsPopupState,
        arg3: ManualEpgAssignmentReturnState,
    ) : this(
        2,
        owner,
        arg1,
        arg2,
        arg3,
    )

    /**
     * The Long parameter comes last here but is stored in arg1; the ref and the check shift to
     * arg2 and arg3.
     */
    constructor(
        owner: EpgFragment,
        arg1: Ref.ObjectRef<*>,
        arg2: EpgCallback3,
        arg3: Long,
    ) : this(
        1,
        owner,
        arg3,
        arg1,
        arg2,
    )

    /**
     * Stored as arg1 = id, arg2 = name, arg3 = view, matching the casts in branch 0.
     */
    constructor(
        owner: CustomGroupManagementActivity,
        arg1: String,
        arg2: Long,
        arg3: View,
    ) : this(
        0,
        owner,
        arg2,
        arg1,
        arg3,
    )

    constructor(
        owner: EpgFragment,
        arg1: Long,
        arg2: EpgOptionsPopupState,
        arg3: String?,
    ) : this(
        3,
        owner,
        arg1,
        arg2,
        arg3,
    )

    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Unit {
        when (kind) {
            0 -> {
                val owner = owner as CustomGroupManagementActivity
                val name = arg2 as String
                val view = arg3 as View
                owner.showGroupMenu(name, arg1, view)
                return Unit
            }
            1 -> {
                val fragment = owner as EpgFragment
                val ref = arg2 as Ref.ObjectRef<*>
                val check = arg3 as EpgCallback3
                val view = fragment.view
                // fragment.view is null before the view is created or after it is destroyed; then
                // nothing is scheduled.
                if (view != null) {
                    // The listener fires once, on the next pre-draw, then removes itself.
                    OneShotPreDrawListener.add(view, DispatchTask(fragment, ref, check, arg1, 11))
                }
                // Invalidating requests a draw, so that pre-draw pass actually happens.
                view?.invalidate()
                return Unit
            }
            2 -> {
                val fragment = owner as EpgFragment
                val state = arg2 as EpgOptionsPopupState
                val filter = arg3 as ManualEpgAssignmentReturnState
                val playlistId = state.actionPlaylistId
                val channelId = state.actualChannelId
                // Skipped when detached, without a context, or when the playlist's group is
                // already loaded. lifecycleScope cancels the job once the fragment's lifecycle is
                // destroyed.
                if (fragment.isAdded && fragment.context != null && !fragment.isGroupLoaded(playlistId)) {
                    fragment.lifecycleScope.launch(
                        block = { fragment.openEpgAssignment(playlistId, arg1, filter, channelId) }
                    )
                }
                return Unit
            }
            else -> {
                val fragment = owner as EpgFragment
                val state = arg2 as EpgOptionsPopupState
                val text = arg3 as String?
                val playlistId = state.actionPlaylistId
                // reload below runs right away either way; it does not wait for the launched
                // history update.
                if (EpgFragment.isHistoryEnabled()) {
                    fragment.lifecycleScope.launch(
                        Dispatchers.IO,
                        block = { EpgHistoryUpdate(1, 0, arg1, playlistId, fragment, null, text).invoke() }
                    )
                }
                fragment.reloadChannels()
                return Unit
            }
        }
    }
}
