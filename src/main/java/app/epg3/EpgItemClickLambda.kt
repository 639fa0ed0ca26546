/*
 * Opens the given schedule entry from a coroutine; mode 0 opens it directly, and any other mode
 * first asks the fragment whether a click tagged itemClickedAsync is allowed.
 */
package app.epg3

import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.CoroutineScope

class EpgItemClickLambda(private val fragment: EpgFragment, private val action: ProgramGuideSchedule, private val mode: Int) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        when (mode) {
            0 -> fragment.openProgram(action)
            else -> if (fragment.isClickAllowed("itemClickedAsync")) {
                fragment.openProgram(action)
            }
        }
    }
}
