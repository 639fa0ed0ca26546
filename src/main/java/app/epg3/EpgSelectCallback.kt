package app.epg3

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import stalker.CatalogRegistry
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.GroupEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.threeten.bp.LocalDate

/**
 * One Function0 whose action is chosen by kind. The secondary constructors differ only in argument
 * order. The first one always builds kind 1.
 */
class EpgSelectCallback private constructor(
    val kind: Int,
    val fragment: EpgFragment,
    val token: Long,
    val payload: Any?
) : Function0<Any?> {
    constructor(token: Long, fragment: EpgFragment, entity: GroupEntity) :
        this(1, fragment, token, entity)


    constructor(fragment: EpgFragment, token: Long, payload: Any?, kind: Int) : this(kind, fragment, token, payload)

    constructor(payload: Any?, fragment: EpgFragment, token: Long, kind: Int) : this(kind, fragment, token, payload)
    override fun invoke(): Any? {
        return when (kind) {
            0 -> {
            val recyclerView = payload as RecyclerView?
            recyclerView?.let {
                // Kind 0 is true only when the token recorded for this RecyclerView equals token
                // and its E is true. A null RecyclerView gives false.
                val id = fragment.rowRenderTokens[it] as? Long
                id == token && it.E
            } ?: false
            }
            2 -> {
            val callback = payload as EpgCallback3
            // Kind 2 is true only when the check passes, the request is current, and the focused
            // view is inside the guide container.
            callback() && fragment.isRequestCurrent(token) && fragment.activity?.currentFocus?.let {
                EpgFragment.isViewInside(
                    it,
                    fragment.guideContainer
                )
            } == true
            }
            4 -> {
            val favoritePayload = payload as EpgOptionsPopupState
            val channelId = favoritePayload.channelId
            val normalizedChannelId = favoritePayload.channelIndex
            val shouldFavorite = favoritePayload.favorite
            // The favourite is written on the IO dispatcher. The popup is dismissed at once
            // without waiting for the write.
            fragment.lifecycleScope.launch(Dispatchers.IO) {
                fragment.favoritesRepository.setFavorite(
                    token,
                    channelId,
                    normalizedChannelId,
                    shouldFavorite
                )
            }
            fragment.dismissPopup()
            Unit
            }
            else -> {
            (payload as ProgramGuideSchedule?)?.let { fragment.openSchedule(token, it) }
            // Any other kind treats payload as a schedule. A null schedule skips opening it, but
            // the popup is still dismissed.
            fragment.dismissPopup()
            Unit
            }
        }
    }
}
