/*
 * Builds a feed loader from the given id and the view model's repository, runs its follow loading
 * on the IO dispatcher, and returns the result.
 */
package app.sports

import com.albevo.wave_iptv.tvmywave.sports.SportsCenterViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ViewModelLoadCoroutine(
    val collector: SportsCenterViewModel,
    val countryId: Long,
) {

    suspend operator fun invoke(): Any? {
        val fixtures = collector.repository
        val loader = SportsFeedLoader(
            playlistId = countryId,
            repository = fixtures,
        )
        return withContext(Dispatchers.IO) { loader.loadFollows() }
    }

}
