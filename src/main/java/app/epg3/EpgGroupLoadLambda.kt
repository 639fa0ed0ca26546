/*
 * Starts loading the guide for one channel group. It stops if the fragment reports the load as
 * stale and shows an error state when the group has no channels. Otherwise it binds the channels
 * to the fragment and launches EpgRangeLoadTask on the IO dispatcher in the receiver's scope,
 * passing the same settings, cache and target along.
 */
package app.epg3

import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wavetvplayer.R
import config.EpgSettings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import nortador.Monitor

class EpgGroupLoadLambda(
    private val channelId: Long,
    private val groupId: Long,
    private val windowStart: Long,
    private val offset: Long,
    private val fragment: EpgFragment,
    private val settings: EpgSettings,
    private val channels: List<ChaineTVEntity>,
    private val cache: Map<*, *>,
    private val target: EpgLoadTarget
) {
    operator fun invoke(receiver: CoroutineScope) {
        // The channel id doubles as the load token checked by shouldAbortLoad and handed to
        // EpgRangeLoadTask.
        val loadToken = channelId
        val fragment = fragment
        // The staleness check comes before any UI change, so a superseded load leaves the screen
        // untouched.
        if (fragment.shouldAbortLoad(target, loadToken)) {
            return
        }
        val channels = channels
        if (channels.isEmpty()) {
            Monitor.markCurrent("epg.data.channels_empty")
            // The error state, the ERROR load state and the issue report are issued in that order,
            // and loading stops without starting the range task.
            fragment.setState(ErrorState(fragment.getString(R.string.error_aucune_chaine_trouvee_pour_ce_groupe)))
            fragment.setLoadState(LoadState.ERROR, null)
            fragment.reportLoadIssue("group=$groupId")
            return
        }
        // Binding runs synchronously in the caller before the range task is launched.
        EpgFragment.bindChannels(fragment, channels, settings, groupId, windowStart)
        // The launched job is not kept, so invoke returns at once and the job can only be
        // cancelled through the receiver's scope.
        receiver.launch(Dispatchers.IO) {
            EpgRangeLoadTask(
                windowStart,
                groupId,
                loadToken,
                offset,
                fragment,
                settings,
                channels,
                cache,
                target
            )(this)
        }
    }
}
