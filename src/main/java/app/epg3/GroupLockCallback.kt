/*
 * Handles the outcome of a group unlock check, acting only if the fragment's playlist, channel and
 * session still match the ones captured at creation. A verified result that does not match the
 * session opens the group, or shows the locked placeholder if the group cannot be found. Any other
 * result dismisses the PIN dialog and reloads the EPG for `position` and `options`.
 */
package app.epg3

import account.ResultListener
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wavetvplayer.R
import org.threeten.bp.LocalDate

class GroupLockCallback(
    private val fragment: EpgFragment,
    private val playlistId: Long,
    private val channelId: Long,
    private val sessionId: Long,
    private val groupId: Long,
    private val options: LocalDate,
    private val position: Long,
) : ResultListener {
    override fun onResult(verified: Boolean) {
        val isReady = EpgFragment.isActive()
        val playlistState = fragment.playlistState
        // Ignore callbacks that belong to a previous playlist, channel or session.
        if (isReady && playlistState.isActivePlaylist(playlistId) &&
            fragment.activeChannelId == channelId && fragment.sessionManager.currentSessionId() == sessionId
        ) {
            // This `else` also runs when `verified` is false.
            if (verified && !playlistState.matchesSession(sessionId, channelId)) {
                val channel = fragment.findGroup(channelId, groupId)
                if (channel != null) {
                    fragment.openGroup(channel)
                } else {
                    fragment.isGroupLocked = true
                    // The channel list is emptied before the locked placeholder is shown, so no
                    // channels stay visible behind it.
                    fragment.submitChannels(emptyList(), emptyMap(), fragment.channelListMode, false)
                    fragment.showState(LockedState(fragment.getString(R.string.text_group_locked_placeholder, fragment.lockedGroupName)))
                    fragment.updateSelection(null, null)
                }
            } else {
                fragment.dismissPinDialog()
                fragment.loadEpg(position, options)
            }
        }
    }
}
