/*
 * Wraps one popup action as a no-argument function, chosen by kind. Kind 4 reads payload as an
 * EpgOptionsPopupState and runs EpgFavoriteToggle on the IO dispatcher in the fragment's lifecycle
 * scope. Any other kind opens the payload as a ProgramGuideSchedule with the token, and does
 * nothing for a null payload. Both paths dismiss the popup at once and return Unit; the
 * GroupEntity constructor sets kind 1.
 */
package app.epg3

import androidx.lifecycle.lifecycleScope
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.GroupEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class EpgSelectCallback private constructor(
    val kind: Int,
    val fragment: EpgFragment,
    val token: Long,
    val payload: Any?
) : Function0<Any?> {
    constructor(token: Long, fragment: EpgFragment, entity: GroupEntity) :
        this(1, fragment, token, entity)


    /**
     * This constructor and the next only reorder arguments for the private one.
     */
    constructor(fragment: EpgFragment, token: Long, payload: Any?, kind: Int) : this(kind, fragment, token, payload)

    constructor(payload: Any?, fragment: EpgFragment, token: Long, kind: Int) : this(kind, fragment, token, payload)
    override fun invoke(): Any? {
        return when (kind) {
            4 -> {
            val favoritePayload = payload as EpgOptionsPopupState
            val channelId = favoritePayload.actualChannelId
            val normalizedChannelId = favoritePayload.actionPlaylistId
            // The popup's entry toggles: a favourite is removed, any other channel added.
            val removing = favoritePayload.isFavorite
            fragment.lifecycleScope.launch(Dispatchers.IO) {
                EpgFavoriteToggle(fragment, removing, token, normalizedChannelId, channelId).run()
            }
            // The popup is dismissed without waiting for the toggle, which runs in its own
            // coroutine.
            fragment.dismissPopup()
            Unit
            }
            else -> {
            (payload as ProgramGuideSchedule?)?.let { fragment.openSchedule(token, it) }
            fragment.dismissPopup()
            Unit
            }
        }
    }
}
