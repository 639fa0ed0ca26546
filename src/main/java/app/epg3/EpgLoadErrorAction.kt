/*
 * Handles an EPG load failure in a coroutine; the two public constructors differ only by argument
 * order, which sets the private state that picks the branch.
 */
package app.epg3

import com.albevo.wave_iptv.EpgFragment
import com.albevo.wavetvplayer.R
import kotlinx.coroutines.CoroutineScope

class EpgLoadErrorAction private constructor(private val state: Int, private val fragment: EpgFragment, private val groupId: Long, private val error: Exception) : suspend (CoroutineScope) -> Unit {

    /**
     * Passing groupId before error selects state 0.
     */
    constructor(fragment: EpgFragment, groupId: Long, error: Exception) : this(0, fragment, groupId, error)

    /**
     * Passing error before groupId selects state 1.
     */
    constructor(fragment: EpgFragment, error: Exception, groupId: Long) : this(1, fragment, groupId, error)

    override suspend fun invoke(scope: CoroutineScope) {
        when (state) {
            0 -> {
                // State 0 clears the group loading flag, and sets the error load state only when
                // content is already shown; otherwise the load state is left as it was.
                fragment.isLoadingGroup = false
                if (fragment.hasEpgContent()) {
                    fragment.setLoadState(LoadState.ERROR, null)
                }
                fragment.logLoadError("group=$groupId message=${error.message}")
            }
            else -> {
                if (fragment.hasEpgContent()) {
                    fragment.setLoadState(LoadState.ERROR, null)
                } else {
                    val errorMsg = error.message ?: fragment.getString(R.string.error_erreur_chargement_epg)
                    fragment.setUiState(ErrorState(errorMsg))
                    fragment.setLoadState(LoadState.ERROR, null)
                }
                fragment.logLoadError("group=$groupId message=${error.message}")
            }
        }
    }
}
