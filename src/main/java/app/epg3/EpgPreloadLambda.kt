/*
 * Preloads today's EPG, live or regular by isLiveMode, waits briefly, then runs
 * PlaylistGroupsStepTask for the group on the main dispatcher.
 */
package app.epg3

import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import org.threeten.bp.LocalDate

class EpgPreloadLambda(private val isLiveMode: Boolean, private val fragment: EpgFragment, private val groupId: Long) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            if (isLiveMode) {
                fragment.loadLiveEpg(LocalDate.now(), 0L)
            } else {
                fragment.loadEpg(LocalDate.now(), 0L)
            }
            // The delay sits inside the try, so it is skipped when a load throws.
            delay(100L)
        } catch (exception: Exception) {
            // ignored; the refresh below runs either way
        }
        // This is reached whether the load succeeded or threw an Exception.
        withContext(Dispatchers.Main, PlaylistGroupsStepTask(fragment, groupId, null, 7))
    }
}
