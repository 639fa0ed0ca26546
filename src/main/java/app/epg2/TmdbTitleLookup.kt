package app.epg2

import app.ratings.FeatureFlags
import app.ui.ContentType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runInterruptible

/**
 * The subtitle search's second key: the IMDb id of a TMDB movie or series, read from TMDB's
 * external ids, for SubtitleFetcher.loadSubtitles when its all-digit key (a TMDB id) found too few
 * subtitles.
 */
object TmdbTitleLookup {

    /**
     * IMDb id ("tt…") of the TMDB entry [tmdbId] (a movie when [filter] is MOVIE or null, else a
     * series), or null when TMDB has none or can't be reached. The request runs on the IO
     * dispatcher and is interrupted when the caller's timeout cancels it.
     */
    suspend fun lookupOriginalTitleOrNull(filter: ContentType?, tmdbId: String): String? =
        runInterruptible(Dispatchers.IO) {
            try {
                FeatureFlags.lookupImdbId(tmdbId, (filter ?: ContentType.MOVIE).key)
            } catch (e: Exception) {
                null
            }
        }
}
