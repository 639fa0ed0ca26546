// Kinds of DeferredActionRunnable that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.sports

import app.details.FilmDetailsClient
import app.epg3.LoadResultApplyTask
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.FilmEntity
import com.albevo.wave_iptv.VideoPlayerActivity

/**
 * The kind selects the branch. Kind 2 reads flag, size and the four refs as the values named
 * below; any other kind does nothing.
 */
class DeferredActionRunnableUnbuiltKinds(
    val kind: Int,
    val flag: Boolean,
    val size: Int,
    val refa: Any?,
    val refb: Any?,
    val refc: Any?,
    val refd: Any?,
) : Runnable {
    override fun run() {
        when (kind) {
            2 -> {
                val activity = refa as VideoPlayerActivity
                val itemKey = refb as String
                val film = refc as FilmEntity
                val requestToken = size
                // flag tells whether the film already had its details filled, and size is the
                // request token passed on to the apply task.
                val existingFilled = flag
                val refd = refd as String

                // Captured before the fetch so that the finally block removes this item's key from
                // this same set.
                val expandedSeasonsSet = activity.expandedSeasons
                var wasExpanded = false
                try {
                    // Requested with the default locale's language and its language tag.
                    val result = FilmDetailsClient.fetchDetails(
                        itemKey,
                        java.util.Locale.getDefault().language,
                        VideoPlayerActivity.detailsQueryParam(),
                        java.util.Locale.getDefault().toLanguageTag()
                    )
                    val hasDetails = VideoPlayerActivity.hasDetails(result)
                    val success = VideoPlayerActivity.applyDetails(film, result)
                    // Written to the database only when the details applied to a film that was not
                    // already filled.
                    if (success && !existingFilled) {
                        AppDatabase.getInstance(activity.applicationContext).filmDao().updateFilm(film)
                    }
                    // wasExpanded stays false only when the film was already filled and no details
                    // came back, or when a step above threw.
                    if (!existingFilled || hasDetails) {
                        wasExpanded = true
                    }
                    // The result is posted when details applied, or when an already filled film
                    // received details. For example, filled=true, hasDetails=true and
                    // success=false still posts.
                    if (success || (existingFilled && hasDetails)) {
                        activity.postIfAlive(LoadResultApplyTask(activity, requestToken, film, existingFilled, hasDetails, 0))
                    }
                } catch (_: Exception) {
                } finally {
                    // Runs after a failure as well: the key refd leaves the expanded set unless
                    // the fetch kept it.
                    if (!wasExpanded) {
                        expandedSeasonsSet.remove(refd)
                    }
                }
            }
        }
    }
}
