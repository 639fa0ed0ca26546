// Kinds of BundledTaskRunnable that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package androidx.media3.exoplayer.drm

import android.text.TextUtils
import androidx.media3.common.Format
import app.actions.TraktSectionBuilder
import app.core.PlaylistUtils
import app.epg.EpgViewHelper
import androidx.recyclerview.widget.RecyclerView
import app.epg3.EpgViewKeyListener
import app.epg3.FavoritesAdapter
import app.epg3.FavoritesPanelScope
import app.epg3.GroupAdapterHolder
import app.epg3.VideoPlaybackTask
import app.playback.PlayerOverlayViews
import app.ratings.FeatureFlags
import com.google.common.util.concurrent.SettableFuture
import com.google.firebase.database.collection.ImmutableSortedSet
import com.google.firebase.firestore.bundle.NamedQuery
import com.google.firebase.firestore.local.LocalStore
import com.google.firebase.firestore.local.TargetData
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.SerieEntity
import com.albevo.wave_iptv.VideoPlayerActivity
import java.util.Locale

/**
 * Runnable that carries a target, three objects and an int index, with kind choosing the work.
 * Kinds 0 and 1 forward to static library methods, kinds 4 and 5 refresh EPG lists, kind 6
 * resolves a playback URL, and kind 7 fetches series details. No other kind has a branch, so any
 * other kind does nothing.
 */
class BundledTaskRunnableUnbuiltKinds(
    val target: Any?,
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val index: Int,
    val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                // The casts are nullable, so null fields pass straight through to the callee.
                OfflineLicenseHelper.d(
                    target as OfflineLicenseHelper?,
                    index,
                    first as ByteArray?,
                    second as SettableFuture<*>?,
                    third as Format?
                )
            }
            1 -> {
                LocalStore.i(
                    target as LocalStore?,
                    first as NamedQuery?,
                    second as TargetData?,
                    index,
                    third as ImmutableSortedSet<*>?
                )
            }
            4 -> {
                val fragment = target as EpgFragment
                val channelAdapter = first as FavoritesAdapter
                val panelScope = second as FavoritesPanelScope
                val switchState = third as PlayerOverlayViews
                val requestVersion = index
                // The adapter is compared by identity and the scope by equals. The list is set up
                // only while the fragment still holds this same adapter instance and an equal
                // scope and the view is visible, so a post from an older request changes nothing.
                val adapterMatchesCurrentChannels = fragment.channelAdapter === channelAdapter
                val scopeMatchesCurrentRequest = fragment.panelScope == panelScope
                if (adapterMatchesCurrentChannels &&
                    scopeMatchesCurrentRequest &&
                    EpgViewHelper.isItemVisible(switchState)
                ) {
                    // The index goes in as the request version, and the result of the setup is
                    // what the fragment's channel list state receives.
                    val positions = EpgViewHelper.setupChannelList(
                        switchState,
                        channelAdapter,
                        EpgViewKeyListener(fragment, 12),
                        requestVersion
                    )
                    fragment.channelListState().setHasItems(positions)
                }
            }
            6 -> {
                val activity = target as VideoPlayerActivity
                val directUrl = first as String?
                val streamIdentifier = second as String
                val token = third as String?
                val version = index
                // Resolution takes one of three paths. Non-empty directUrl uses resolveDirectUrl.
                // Otherwise a version above zero uses resolveVersionUrl. Otherwise
                // resolveStreamUrl is used. For example, directUrl "" with version 3 takes the
                // version path, and with version 0 the stream path.
                val directPlaybackUrl = if (!TextUtils.isEmpty(directUrl)) {
                    PlaylistUtils.resolveDirectUrl(
                        activity.applicationContext,
                        activity.playlistId,
                        streamIdentifier,
                        directUrl,
                        token
                    )
                } else if (version > 0) {
                    PlaylistUtils.resolveVersionUrl(
                        activity.applicationContext,
                        activity.playlistId,
                        streamIdentifier,
                        version,
                        token
                    )
                } else {
                    PlaylistUtils.resolveStreamUrl(
                        activity.applicationContext,
                        streamIdentifier,
                        activity.playlistId
                    )
                }
                // A null or empty resolved URL falls back to the raw stream identifier, so
                // playback is always handed some string.
                val playbackUrl = if (!TextUtils.isEmpty(directPlaybackUrl)) {
                    directPlaybackUrl
                } else {
                    streamIdentifier
                }
                activity.postIfAlive(
                    VideoPlaybackTask(activity, playbackUrl, 10)
                )
            }
            7 -> {
                val activity = target as VideoPlayerActivity
                val language = first as String
                val episodeKey = second as String
                val serie = third as SerieEntity
                val requestedSeason = index
                // The episodeKey entry is removed from pendingIds when the details have no
                // metadata or when any step throws. On success it stays in place here, and the
                // posted TraktSectionBuilder runs next.
                val pendingEpisodeIds = activity.pendingIds
                try {
                    val languageCode = Locale.getDefault().language
                    val tmdbLanguage = VideoPlayerActivity.getTmdbLanguage()
                    val defaultLocale = Locale.getDefault().toLanguageTag()
                    // The requested language is sent together with three values from the device:
                    // the default locale's language, the TMDB language and the default locale tag.
                    val details = FeatureFlags.fetchSerieDetails(
                        language,
                        languageCode,
                        tmdbLanguage,
                        defaultLocale
                    )
                    if (!VideoPlayerActivity.hasMetadata(details)) {
                        pendingEpisodeIds.remove(episodeKey)
                        return
                    }
                    // Both the original serie and the updated one go to TraktSectionBuilder (kind
                    // 5), along with the requested season.
                    val updatedSerie = VideoPlayerActivity.applySerieDetails(
                        serie,
                        language,
                        details
                    )
                    activity.postIfAlive(
                        TraktSectionBuilder(
                            activity,
                            requestedSeason,
                            serie,
                            updatedSerie,
                            5
                        )
                    )
                } catch (ignored: Exception) {
                    pendingEpisodeIds.remove(episodeKey)
                }
            }
            5 -> {
                // The lambda is called first, and because && short-circuits, the adapter identity
                // check and the selection run only when it returns true.
                val shouldContinue = target as () -> Boolean
                val fragment = first as EpgFragment
                val groupAdapter = second as GroupAdapterHolder
                val requestVersion = index
                val recyclerView = third as RecyclerView
                if (shouldContinue() && fragment.groupAdapter === groupAdapter) {
                    // pendingSelection is cleared before the position is selected and the
                    // RecyclerView is scrolled to that same index.
                    groupAdapter.pendingSelection = false
                    groupAdapter.setSelectedPosition(requestVersion)
                    EpgFragment.scrollToPosition(recyclerView, requestVersion)
                }
            }
        }
    }
}
