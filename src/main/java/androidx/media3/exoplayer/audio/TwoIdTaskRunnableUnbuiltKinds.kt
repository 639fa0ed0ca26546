// Kinds of TwoIdTaskRunnable that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package androidx.media3.exoplayer.audio

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.animation.DecelerateInterpolator
import app.epg3.ActivityLauncher
import app.epg3.ActivityTask
import app.onboarding.callbacks.DispatchTask
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.ContentMoreInfoActivity
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.SerieDetailsActivity
import com.albevo.wave_iptv.SerieEntity
import com.albevo.wave_iptv.entity.PlaylistEntity
import stalker.PlaylistStore
import app.epg3.HomeAdapter
import com.albevo.wave_iptv.GlobalSearchActivity
import java.util.HashMap
import app.epg3.GlobalSearchAdapter
import app.epg3.HomeSection
import app.epg3.PagingState

/**
 * Runnable that switches on kind. Kinds 7 and 10 open SerieDetailsActivity for a SerieEntity, kind
 * 9 splits a PlaylistStore's items by type, and kind 13 replaces the search screen's group
 * filters. No other kind has a branch, so any other kind does nothing.
 */
class TwoIdTaskRunnableUnbuiltKinds(
    val target: Any?,
    val argument: Any?,
    val userId: Long,
    val playlistId: Long,
    val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            7 -> {
                val contentMoreInfoActivity = target as ContentMoreInfoActivity
                val serieEntity = argument as SerieEntity
                // The playlist row is looked up by userId, and the "playlistId" extra below also
                // carries userId, while the "userId" extra carries playlistId. Kind 10 fills these
                // extras the same way.
                val playlist: PlaylistEntity? = contentMoreInfoActivity.database.playlistDao().findByKey(userId)
                val intent = Intent(contentMoreInfoActivity, SerieDetailsActivity::class.java)
                intent.putExtra("selected_serie", serieEntity)
                intent.putExtra("serieIdInt", serieEntity.providerId)
                intent.putExtra("userId", playlistId)
                intent.putExtra("playlistId", userId)
                val tmdbId = serieEntity.tmdbId
                // The TMDB extras are added only when the id is non-blank after trimming, so "  "
                // adds none. Kind 10 checks only for empty text, so it would pass "  ", and it
                // sets only the "tmdb_id" key.
                if (tmdbId != null && !tmdbId.trim().isEmpty()) {
                    intent.putExtra("tmdbId", serieEntity.tmdbId)
                    intent.putExtra("tmdb_id", serieEntity.tmdbId)
                }
                // openDetails runs before the launch is posted to mainHandler, so the activity
                // starts on a later turn of the main looper.
                contentMoreInfoActivity.openDetails(intent, playlist, userId)
                contentMoreInfoActivity.mainHandler.post(ActivityLauncher(contentMoreInfoActivity, intent, 1))
            }
            9 -> {
                val filmsActivity = target as FilmsActivity
                val playlistStore = argument as PlaylistStore
                val interpolator: DecelerateInterpolator = FilmsActivity.DECELERATE_INTERPOLATOR
                // The series list goes to DispatchTask (kind 5) ahead of the VOD list, and the
                // task runs on the UI thread.
                val vodItems = playlistStore.itemsFor("VOD")
                val serieItems = playlistStore.itemsFor("SERIE")
                filmsActivity.runOnUiThread(DispatchTask(filmsActivity, userId, playlistId, serieItems, vodItems, 5))
            }
            10 -> {
                val filmsActivity = target as FilmsActivity
                val serieEntity = argument as SerieEntity
                val database = filmsActivity.database
                // When the activity holds no database, the app-wide instance from
                // AppDatabase.getInstance is used instead.
                val appDatabase = database ?: AppDatabase.getInstance(filmsActivity.applicationContext)
                val playlist: PlaylistEntity? = appDatabase.playlistDao().findByKey(userId)
                val intent = Intent(filmsActivity, SerieDetailsActivity::class.java)
                intent.putExtra("selected_serie", serieEntity)
                val providerId = serieEntity.providerId
                val activity: Activity = filmsActivity
                intent.putExtra("serieIdInt", providerId)
                if (!TextUtils.isEmpty(serieEntity.tmdbId)) {
                    intent.putExtra("tmdb_id", serieEntity.tmdbId)
                }
                intent.putExtra("userId", playlistId)
                intent.putExtra("playlistId", userId)
                // The server URL and credentials are added only for a playlist whose type equals
                // "id". When no row is found for userId, the intent carries none of them.
                if (playlist != null && "id" == playlist.type) {
                    intent.putExtra("serverUrl", FilmsActivity.resolvePlaylistUrl(appDatabase, playlist))
                    intent.putExtra("username", playlist.username)
                    intent.putExtra("password", playlist.password)
                }
                activity.runOnUiThread(ActivityTask(activity, intent, 23))
            }
            13 -> {
                val globalSearchActivity = target as GlobalSearchActivity
                val map = argument as HashMap<*, *>
                val groupNames = globalSearchActivity.groupNames
                // The map is applied only when matchesRequest accepts this userId and playlistId
                // pair; otherwise the result is dropped. The clear followed by putAll replaces the
                // filters instead of merging them. A null adapter still gets the map updated, but
                // no filter refresh.
                if (globalSearchActivity.matchesRequest(userId, playlistId)) {
                    groupNames.clear()
                    groupNames.putAll(map)
                    val homeAdapter: HomeAdapter? = globalSearchActivity.adapter
                    if (homeAdapter != null) {
                        homeAdapter.setStateFilters(groupNames)
                    }
                }
            }
        }
    }
}
