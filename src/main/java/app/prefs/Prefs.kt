package app.prefs

import android.content.Context

import app.core.AppUtils
import app.core.TimeFormatUtils

/** Display settings read from the app's preferences. */
object Prefs {
    /** The group menu layout: "grouped_by_playlist" or "classic". */
    @JvmStatic
    fun groupingMode(context: Context): String = AppUtils.getGroupMenuLayout(context)

    /** The pattern of programme times: the user's 12h/24h choice, else the system's. */
    @JvmStatic
    fun timeFormat(context: Context): String = TimeFormatUtils.timePattern(context)
}
