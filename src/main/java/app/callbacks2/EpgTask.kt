/*
 * Defers one of three actions behind a no-argument callback: showing the group menu in
 * CustomGroupManagementActivity, opening EPG assignment from EpgFragment, or recording EPG history
 * and reloading channels. Each constructor fixes the kind and the slot layout, and invoke casts
 * the slots back for that kind.
 */
package app.callbacks2

import android.view.View
import androidx.lifecycle.lifecycleScope
import app.epg3.ManualEpgAssignmentReturnState
import app.epg3.openEpgAssignment
import app.epg3.EpgHistoryUpdate
import app.epg3.EpgOptionsPopupState
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * One task type for three callbacks, chosen by kind. arg1 always holds the Long, and arg2 and arg3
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
     * Kind 0 swaps its first two arguments so that the Long lands in arg1 and the name in arg2,
     * which keeps arg1 Long-only.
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
        // No constructor builds kind 1, so the else branch serves kind 3 only.
        when (kind) {
            0 -> {
                val owner = owner as CustomGroupManagementActivity
                val name = arg2 as String
                val view = arg3 as View
                owner.showGroupMenu(name, arg1, view)
                return Unit
            }
            2 -> {
                val fragment = owner as EpgFragment
                val state = arg2 as EpgOptionsPopupState
                val filter = arg3 as ManualEpgAssignmentReturnState
                val playlistId = state.actionPlaylistId
                val channelId = state.actualChannelId
                // The assignment screen opens only while the fragment is attached, has a context
                // and has not yet loaded the group for the popup's playlist. Otherwise the call
                // does nothing.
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
                // The history write is launched on the IO dispatcher only when history is enabled.
                // Launch returns at once, so reloadChannels below runs without waiting for that
                // write.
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
