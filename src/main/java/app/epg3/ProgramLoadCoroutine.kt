/*
 * Wraps fragment.loadPrograms, with the given load id, date, time window and timeout, in a suspend
 * lambda that can be launched in a coroutine scope.
 */
package app.epg3

import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.CoroutineScope
import org.threeten.bp.LocalDate

fun ProgramLoadCoroutine(
    fragment: EpgFragment,
    loadId: Long,
    targetDate: LocalDate?,
    startTimeMs: Long,
    endTimeMs: Long,
    timeoutMs: Long?
): suspend kotlinx.coroutines.CoroutineScope.() -> Unit = {
    fragment.loadPrograms(loadId, targetDate, startTimeMs, endTimeMs, timeoutMs)
}
