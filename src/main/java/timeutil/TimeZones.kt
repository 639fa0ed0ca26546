package timeutil

import android.content.Context
import app.core.EpgTimezone
import org.threeten.bp.Instant
import org.threeten.bp.LocalDateTime

object TimeZones {
    /** [now] (epoch millis) as a local date-time in the EPG time zone chosen in the settings. */
    @JvmStatic
    fun toLocalTime(context: Context, now: Long): LocalDateTime =
        Instant.ofEpochMilli(now).atZone(EpgTimezone.getZone(context)).toLocalDateTime()
}
