package app.support

import org.threeten.bp.Instant
import org.threeten.bp.LocalDate
import org.threeten.bp.ZoneId

object TimeSource {
    /**
     * The same wall-clock time as [millis] has in [zone], moved onto [date]. For example 20:15 on
     * any day gives 20:15 on [date].
     */
    @JvmStatic
    fun timeOnDate(millis: Long, date: LocalDate, zone: ZoneId): Long {
        val time = Instant.ofEpochMilli(millis).atZone(zone).toLocalTime()
        return date.atTime(time).atZone(zone).toInstant().toEpochMilli()
    }
}
