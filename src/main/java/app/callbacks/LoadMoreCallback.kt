/*
 * Pairs an optional handler for loaded channels with an optional error handler.
 */
package app.callbacks

import com.albevo.wave_iptv.ChaineTVEntity

data class LoadMoreCallback(
    val onResult: ((List<ChaineTVEntity>) -> Unit)?,
    val onError: (() -> Unit)?
)
