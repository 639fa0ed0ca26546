// Kinds of PopupOptionClickListener that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.epg3

import android.view.View
import android.widget.PopupWindow
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wavetvplayer.R
import app.playback.FavoritesListView
import app.playback.PlaybackParams
import coroutines.CoroutineLauncher
import kotlin.jvm.internal.Ref

/**
 * Click listener for one option of a favorites popup. The public constructor stores its arguments
 * as param1 to param5 and the list position as param6. actionType 0 takes the channel out of the
 * favorites list and launches a FavoriteRemovalJob, and 1 starts a reorder of that list.
 */
class PopupOptionClickListenerUnbuiltKinds private constructor(
    private val actionType: Int,
    private val param1: Any?,
    private val param2: Any?,
    private val param3: Any?,
    private val param4: Any?,
    private val param5: Any?,
    private val param6: Int
) : View.OnClickListener {
    constructor(
        isRemovedRef: Ref.BooleanRef,
        popup: PopupWindow,
        fragment: com.albevo.wave_iptv.EpgFragment,
        program: PlaybackParams,
        channel: ChaineTVEntity,
        position: Int,
        actionType: Int
    ) : this(
        actionType,
        isRemovedRef,
        popup,
        fragment,
        program,
        channel,
        position
    )

    override fun onClick(view: View) {
        // An actionType other than 0 or 1 makes the click do nothing.
        when (actionType) {
            0 -> {
                val isRemovedRef = param1 as Ref.BooleanRef
                val popup = param2 as PopupWindow
                val fragment = param3 as com.albevo.wave_iptv.EpgFragment
                val program = param4 as PlaybackParams
                val channel = param5 as ChaineTVEntity

                // The flag is cleared and the popup dismissed before any check, so every early
                // return below still leaves the popup closed.
                isRemovedRef.element = false
                popup.dismiss()
                if (!fragment.canEditFavorites(program)) return
                // These guards allow one edit at a time. Editing must be allowed for this program,
                // the fragment's epoch must still count as current, and no earlier edit job may
                // still be active.
                if (!fragment.isFavoritesEpochCurrent(fragment.favoritesEpoch, program)) return

                val activeJob = fragment.favoritesEditJob
                if (activeJob?.isActive == true) return

                val sessionInfo = fragment.favoritesSessionFor(program)
                if (sessionInfo == null) {
                    fragment.showToast(R.string.toast_erreur_de_session_utilisateur, null)
                    return
                }
                val playlistId = sessionInfo.playlistId
                val userId = sessionInfo.userId
                // Un ID à -1 sur le canal reprend celui de la session
                val channelUserId = channel.playlistId.takeUnless { it == -1L } ?: userId
                // A channel sourceId of -1 falls back to the session playlist, in the same way as
                // the user id above.
                val channelPlaylistId = channel.sourceId.takeUnless { it == -1L } ?: playlistId
                // The channel is rejected if it belongs to another user, to another playlist while
                // the session is not over all playlists, has no playlist id, or has an id of 0 or
                // less. For example, session user 5 and playlist 7 without allPlaylists, with a
                // channel of playlistId -1 and sourceId 9, give 5 and 9; 9 differs from 7, so the
                // toast shows.
                if (channelUserId != userId || (!sessionInfo.allPlaylists && channelPlaylistId != playlistId) || channelPlaylistId == -1L || channel.id <= 0) {
                    fragment.showToast(R.string.toast_erreur_de_session_utilisateur, null)
                    return
                }

                val context = fragment.context
                if (context == null) return
                val appContext = context.applicationContext
                if (appContext == null) return
                val favoritesProvider = fragment.favoritesPanel ?: return
                val adapter = favoritesProvider.listView as FavoritesListView? ?: return
                val favoritesRecyclerView = fragment.favoritesAdapter ?: return
                val currentFavorites = EpgFragment.favoritesItems(favoritesRecyclerView)
                val capturedChannelKey = EpgFragment.channelKey(channel)
                // If the channel is no longer in the displayed list, the list is reloaded instead
                // of edited.
                if (currentFavorites.none { candidate ->
                        EpgFragment.channelKey(candidate.channel) == capturedChannelKey
                    }) {
                    fragment.reloadFavorites(program)
                    return
                }

                val bottomMenuPopup = fragment.favoritesRefreshJob
                // A pending refresh is cancelled so it cannot redraw the list over the edited one.
                bottomMenuPopup?.cancel(null)
                fragment.favoritesRefreshJob = null
                // The epoch is advanced, and the removal job receives the new value as
                // expectedEpoch.
                val expectedEpoch = ++fragment.favoritesEpoch
                val nextFavorites = currentFavorites
                    .filterNot { candidate -> EpgFragment.channelKey(candidate.channel) == capturedChannelKey }
                // The position is clamped into the shortened list. param6 of 5 with 3 items left
                // gives 2. With none left, lastIndex is -1, which is raised to 0.
                val selectionIndex = param6.coerceAtLeast(0).coerceAtMost(
                    (nextFavorites.lastIndex).coerceAtLeast(0)
                )
                if (nextFavorites.isEmpty()) {
                    fragment.showEmptyFavorites(adapter)
                } else {
                    favoritesRecyclerView.submitItems(nextFavorites) {
                        // Focus goes to selectionIndex + 1, the same one-step offset used in the
                        // reorder branch.
                        EpgFragment.focusListPosition(adapter, selectionIndex + 1)
                    }
                }
                // A blank display name falls back to the unknown-channel text.
                val channelLabel = fragment.channelDisplayName(channel, null).takeIf(String::isNotBlank)
                    ?: fragment.getString(R.string.text_chaine_inconnue)
                val removalJob = CoroutineLauncher.launch(
                    kotlin.collections.unsigned.CommonHelpers.viewLifecycleScope(fragment),
                    null,
                    FavoriteRemovalJob(
                        fragment,
                        expectedEpoch,
                        program,
                        sessionInfo,
                        nextFavorites,
                        selectionIndex,
                        channelLabel,
                        channelPlaylistId,
                        channel,
                        appContext,
                        capturedChannelKey,
                        null
                    ),
                    3
                )
                // The completion callback is attached before the job is stored as
                // favoritesEditJob. From then on, the active-job guard above refuses further edits
                // until it ends.
                removalJob.invokeOnCompletion { FragmentCallback(fragment, removalJob, 20).invoke(it) }
                fragment.favoritesEditJob = removalJob
                return
            }

            1 -> {
                val isRemovedRef = param1 as Ref.BooleanRef
                val popup = param2 as PopupWindow
                val fragment = param3 as com.albevo.wave_iptv.EpgFragment
                val program = param4 as PlaybackParams
                val channel = param5 as ChaineTVEntity

                isRemovedRef.element = false
                popup.dismiss()
                if (!fragment.canEditFavorites(program)) return
                if (!fragment.isFavoritesEpochCurrent(fragment.favoritesEpoch, program)) return

                val activeJob = fragment.favoritesEditJob
                if (activeJob?.isActive == true) return

                val sessionInfo = fragment.favoritesSessionFor(program)
                if (sessionInfo == null) {
                    fragment.showToast(R.string.toast_erreur_de_session_utilisateur, null)
                    return
                }
                val playlistId = sessionInfo.playlistId
                val userId = sessionInfo.userId

                val provider = fragment.favoritesPanel ?: return
                val adapter = provider.listView as FavoritesListView? ?: return
                val favoritesRecyclerView = fragment.favoritesAdapter ?: return
                val currentFavorites = EpgFragment.favoritesItems(favoritesRecyclerView)
                // Reordering needs at least two favorites.
                if (currentFavorites.size <= 1) {
                    fragment.showToast(R.string.toast_channel_reorder_unavailable, null)
                    return
                }

                val channelUserId = channel.playlistId.takeUnless { it == -1L } ?: userId
                val channelPlaylistId = channel.sourceId.takeUnless { it == -1L } ?: playlistId
                if (channelUserId != userId || (!sessionInfo.allPlaylists && channelPlaylistId != playlistId) || channelPlaylistId == -1L || channel.id <= 0) {
                    fragment.showToast(R.string.toast_erreur_de_session_utilisateur, null)
                    return
                }
                val capturedChannelKey = EpgFragment.channelKey(channel)
                // The channel's own position is used when it is found. Otherwise param6 is clamped
                // to 0..lastIndex, which is valid because the list holds at least two items; a
                // param6 of -3 gives 0.
                val safeIndex = currentFavorites.indexOfFirst { favorite ->
                    EpgFragment.channelKey(favorite.channel) == capturedChannelKey
                }.takeIf { index -> index >= 0 }
                    ?: param6.coerceIn(0, currentFavorites.lastIndex)
                val bottomMenuPopup = fragment.favoritesRefreshJob
                bottomMenuPopup?.cancel(null)
                fragment.favoritesRefreshJob = null
                // The move state keeps an unchanged copy next to a mutable copy to reorder.
                val originalFavorites = currentFavorites.toList()
                val reorderedFavorites = currentFavorites.toMutableList()
                // The key comes from the item at safeIndex, which is not the clicked channel when
                // the fallback position was used.
                val movedChannelKey = EpgFragment.channelKey(currentFavorites[safeIndex].channel)
                // Unlike removal, the reorder records the current epoch without advancing it.
                fragment.favoriteMoveState = IntegratedFavoritesReorderState(
                    program,
                    sessionInfo,
                    originalFavorites,
                    reorderedFavorites,
                    movedChannelKey,
                    fragment.favoritesEpoch
                )
                fragment.showToast(R.string.help_channel_visibility_reorder, null)
                EpgFragment.focusListPosition(adapter, safeIndex + 1)
                return
            }
        }
    }
}
