package app.epg3

import app.calendar.CalendarDate
import com.albevo.wave_iptv.EpgFragment
import hf.c0_2

/**
 * Returns a suspend block that only forwards its arguments to loadPrograms when it is launched.
 */
fun ProgramLoadCoroutine(
    fragment: EpgFragment,
    loadId: Long,
    targetDate: CalendarDate?,
    startTimeMs: Long,
    endTimeMs: Long,
    timeoutMs: Long?
): suspend c0_2.() -> Unit = {
    fragment.loadPrograms(loadId, targetDate, startTimeMs, endTimeMs, timeoutMs)
}
