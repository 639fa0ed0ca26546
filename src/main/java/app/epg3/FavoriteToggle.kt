/*
 * Flips a channel's favorite state. The current state is read on the IO dispatcher, and the
 * negated state is written there too. The user is then told the result, and the fragment gets the
 * new items and position. If either step returns null, an error message is shown and the method
 * returns, so onFavoriteToggled runs only after both succeed.
 */
package app.epg3

import android.content.Context
import app.sports.EpgBatchLoader
import app.sports.EpgCoroutineTask
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wavetvplayer.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object FavoriteToggle {

    suspend fun toggle(
        fragment: EpgFragment,
        item: IntegratedChannelFavoriteTarget,
        position: Int,
        context: Context
    ) {
        val currentFavorite = withContext(Dispatchers.IO) {
            EpgCoroutineTask(fragment, item)
        } ?: run {
            fragment.showMessage(R.string.error_favorite_action, null)
            return
        }
        val updatedFavorite = !currentFavorite
        val result = withContext(Dispatchers.IO) {
            EpgBatchLoader(fragment, context, item, updatedFavorite)
        } ?: run {
            fragment.showMessage(R.string.error_favorite_action, null)
            return
        }
        val favorite = updatedFavorite
        val updatedItems = result.items

        // The message follows the new state, named with the channel.
        fragment.showMessage(
            if (favorite) R.string.item_added_to_favorites else R.string.item_removed_from_favorites,
            item.channelName
        )
        fragment.onFavoriteToggled(item, favorite, updatedItems, position)
    }
}
