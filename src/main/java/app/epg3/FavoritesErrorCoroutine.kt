/*
 * Handles a failed favorites load on the guide fragment. If the three ids no longer match the
 * active favorites request, the result is dropped, and favorites are cleared only when the
 * fragment is inactive too. A current failure clears both loading flags and sets ERROR. It then
 * shows either cached favorites, when the failure came from cache and a cache exists, or an error
 * message.
 */
package app.epg3

import com.albevo.wave_iptv.EpgFragment
import com.albevo.wavetvplayer.R

class FavoritesErrorCoroutine(
    val fragment: EpgFragment,
    val th: Long,
    val stack: Long,
    val sp: Long,
    val fromCache: Boolean,
    val error: Exception
) {
    fun invokeSuspend(){
        if (!EpgFragment.isActiveFavoritesRequest(fragment, th, stack, sp)) {
            if (!EpgFragment.isActive()) {
                fragment.updateFavorites(null)
            }
            return
        }
        fragment.isFavoritesLoading = false
        fragment.isLoading = false
        when {
            fromCache && fragment.hasCachedFavorites() -> {
                fragment.setLoadState(
                    LoadState.ERROR,
                    null
                )
                fragment.showCachedContent("favorites:cacheError")
            }

            else -> {
                fragment.setLoadState(LoadState.ERROR, null)

                // Uses the localized fallback text when the exception carries no message.
                fragment.showError(
                    ErrorState(
                        error.message
                            ?:fragment.getString(R.string.error_erreur_chargement_favoris)
                    )
                )
            }
        }
    }
}
