package app.epg3

import com.albevo.wave_iptv.EpgFragment
import com.albevo.wavetvplayer.R

internal fun EpgFragment.onChannelDbLoadFailed(silent: Boolean, error: Exception) {
    // Silent failures only set the error state; visible ones also show an ErrorState with the
    // exception message or the fallback string.
    if (silent) {
        setLoadState(LoadState.ERROR, null)
    } else {
        val message = error.message ?: getString(R.string.error_erreur_chargement_chaines_db)
        setState(ErrorState(message))
        setLoadState(LoadState.ERROR, null)
    }
}

internal fun EpgFragment.onChannelLoadFailed(silent: Boolean, error: Exception) {
    if (silent) {
        setLoadState(LoadState.ERROR, null)
    } else {
        val message = error.message ?: getString(R.string.error_erreur_chargement_chaines)
        setState(ErrorState(message))
        setLoadState(LoadState.ERROR, null)
    }
}

/**
 * Rétablit le focus depuis la query après un rechargement silencieux du guide.
 */
internal fun EpgFragment.restoreFocusAfterSilentRefresh(success: Boolean, activeQuery: String?): Any? {
    if (success) {
        if (activeQuery != null) {
            val position = guideAdapter.findChannelPosition(activeQuery)
            if (position != null) {
                // During a silent apply it scrolls now and focuses on the next frame; otherwise
                // both happen after 300 ms. Returns the post result, null when nothing is focused,
                // or Unit on failure.
                return if (isApplyingSilentRefresh) {
                    guideList.scrollToPosition(position)
                    guideList.post { focusChannelAt(position) }
                } else {
                    guideList.postDelayed({ scrollAndFocusChannel(position) }, 300L)
                }
            }
        }
        return null
    }
    showLoading(false)
    return Unit
}
