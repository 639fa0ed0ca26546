package app.series

import android.text.TextUtils
import com.albevo.wave_iptv.SerieDetailsActivity
import com.albevo.wave_iptv.SerieEntity

/**
 * Runs on the series screen's main handler. Kind 11 takes the TMDB id that the title and release
 * date lookup (BackgroundTaskRunner kind 3) found for [serie].
 */
class SeriesDetailsRunnable(
    val activity: SerieDetailsActivity,
    val serie: SerieEntity,
    val userId: Long,
    val playlistId: Long,
    val details: String?,
    val kind: Int,
) : Runnable {
    override fun run() {
        when (kind) {
            11 -> {
                // The title lookup is no longer in flight.
                activity.metadataLoadPending = false
                // A result for another series, user or playlist, or for a closing screen, is
                // dropped.
                if (activity.isFinishing || activity.isDestroyed || activity.serie !== serie ||
                    activity.userId != userId || activity.playlistId != playlistId
                ) {
                    return
                }
                // A found id is used only while the screen still has none. ensureTmdbDataLoaded
                // then stores it on the entity and starts the TMDB fetches for it.
                if (!TextUtils.isEmpty(details) && TextUtils.isEmpty(activity.tmdbId)) {
                    activity.tmdbId = details
                    activity.ensureTmdbDataLoaded()
                }
                // The header waits for this lookup; it is revealed once no remote request is
                // running either.
                if (activity.awaitingRemoteMetadata && !activity.metadataRequestInFlight.get()) {
                    activity.finishLoadIfReady()
                }
            }
            // Other kinds: nothing builds them.
            else -> {}
        }
    }
}
