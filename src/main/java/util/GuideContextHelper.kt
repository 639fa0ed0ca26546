package util

import android.content.Context
import app.core.AppInitializer
import app.core.EpgTimezone
import org.threeten.bp.ZoneId

/** The guide's time zone for a context, resolved as ProgramGuideFragment does on resume. */
object GuideContextHelper {
    /** EpgTimezone's zone; without a context, or when it throws, the configured default zone. */
    @JvmStatic
    fun resolve(context: Context?): ZoneId {
        if (context == null) {
            return AppInitializer.getBackend(null)
        }
        return try {
            EpgTimezone.getZone(context)
        } catch (e: Exception) {
            AppInitializer.getBackend(context)
        }
    }
}
