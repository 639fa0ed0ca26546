/*
 * Shows the program details dialog for an EPG entry, preferring channel data read from the
 * database over the values the caller passed in. The channel is looked up on the IO dispatcher
 * only when the session has an active user and playlist and the channel number parses as an
 * integer. Otherwise the name and flag come from the caller's refs. The dialog is attached to the
 * EPG fragment's child fragment manager. If the fragment is detached, a warning is logged instead,
 * and a failed show produces a toast.
 */
package app.epg3

import android.util.Log
import app.details.newProgramDetailsFragment
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wavetvplayer.R
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import kotlinx.coroutines.Dispatchers

internal suspend fun CoroutineScope.detailsDialogCoroutine(
    fragment: EpgFragment,
    channelNumber: String,
    favoriteFlagRef: Ref.BooleanRef,
    channelNameRef: Ref.ObjectRef<String>,
    details: ProgramGuideSchedule,
    playlistId: Long,
    programId: Long,
    isDirect: Boolean
) {
    val userId = fragment.sessionManager.getActiveUserId()
    val sessionPlaylistId = fragment.sessionManager.getActivePlaylistId()

    // -1 marks a missing active user or playlist. For example, a channel number of "12a" makes
    // toIntOrNull return null, so chaineById stays null and the caller's refs are used.
    val chaineById: ChaineTVEntity? = if (userId != -1L && sessionPlaylistId != -1L) {
        channelNumber.toIntOrNull()?.let { channelId ->
            val loadedChaine = withContext(Dispatchers.IO) {
                // The database read runs on the IO dispatcher so the caller's dispatcher is not
                // blocked. It may still return null, which takes the fallback branch.
                loadChannelByNumber(fragment, userId, sessionPlaylistId, channelId)
            }
            loadedChaine
        }
    } else {
        null
    }

    var isFavorite: Boolean
    var channelName: String?

    if (chaineById != null) {
        // The channel's catch-up flag (tv_archive, read by isVisible) is the dialog's timeshift flag.
        isFavorite = chaineById.isVisible
        channelName = chaineById.name
    } else {
        // Fall back to the values passed in by the caller
        isFavorite = favoriteFlagRef.element
        channelName = channelNameRef.element
    }

    // The coroutine can resume after the fragment has been detached, so attachment is checked
    // before a dialog is shown.
    if (fragment.isAdded && fragment.getChildFragmentManager() != null) {
        try {
            // Description and icon are read only when the program is a SimpleProgram, and are
            // passed as null for other program types.
            val newInstance = newProgramDetailsFragment(
                details.displayTitle,
                (details.program as? SimpleProgram)?.description,
                playlistId,
                programId,
                fragment.resolveLogo(chaineById, details.channelLogoUrl),
                details.videoUrl,
                channelNumber,
                channelName,
                (details.program as? SimpleProgram)?.iconUrl,
                isDirect,
                isFavorite,
                isFavorite
            )
            newInstance.show(
                fragment.getChildFragmentManager(),
                "ProgramDetailsDialog"
            )
        } catch (e: IllegalStateException) {
            // FragmentManager throws IllegalStateException when a transaction is committed after
            // state has been saved. That case produces a toast and no crash.
            kotlin.collections.unsigned.CommonHelpers.toastFragmentString(
                fragment,
                R.string.toast_impossible_dafficher_les_details_pour_le_moment,
                fragment.getContext(),
                0
            )
        }
    } else {
        Log.w(
            "com.albevo.wave_iptv.EpgFragment",
            "handleDetailsAction - Fragment non attach\u00e9 ou childFragmentManager null au moment d'afficher le dialogue depuis la coroutine."
        )
    }
}
