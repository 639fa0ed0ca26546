package app.sports

import android.view.View
import app.core.AppUtils
import app.core.PlaylistUtils
import app.epg3.EpgOptionsPopupState
import app.epg3.ProgramGuideSchedule
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The guide options popup's "open with" row (EpgFocusAction): the channel's stream URL, rebased
 * onto the selected server of its playlist off the main thread (PlaylistUtils.resolveStreamUrl),
 * is offered to the installed players (AppUtils.showPlayerChooser). The channel is the one the
 * popup was opened for, else the popup state's; a channel without a stream URL opens nothing.
 * Nothing opens once the fragment has left its activity. The program, channel key, user, anchor
 * and channel id that the popup hands over are kept as given.
 */
class PlaybackSuspendLambda(
    val fragment: EpgFragment,
    val schedule: ProgramGuideSchedule?,
    val channelKey: String?,
    val popupState: EpgOptionsPopupState?,
    val channel: ChaineTVEntity?,
    val userId: Long,
    val anchorView: View?,
    val channelId: String?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val entity = channel ?: popupState?.channel
        val rawUrl = fragment.getRecordableUrl(entity) ?: return
        val context = fragment.context?.applicationContext ?: return
        // The popup's playlist, else the channel's own.
        val playlistId = popupState?.actionPlaylistId?.takeIf { it > 0L } ?: entity!!.playlistId
        val url = withContext(Dispatchers.IO) {
            PlaylistUtils.resolveStreamUrl(context, rawUrl, playlistId) ?: rawUrl
        }
        val activity = fragment.activity ?: return
        if (!fragment.isAdded || activity.isFinishing || activity.isDestroyed) return
        AppUtils.showPlayerChooser(activity, null, url)
    }
}
