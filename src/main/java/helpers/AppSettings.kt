package helpers

import android.content.Context
import app.core.AppUtils
import app.core.StringUtils
import app.core.TimeFormatUtils
import java.util.Locale

/** The user's display settings: time and date patterns, the date locale and the text scale. */
object AppSettings {
    @JvmStatic
    fun timePattern(context: Context): String = TimeFormatUtils.timePattern(context)

    @JvmStatic
    fun datePattern(style: Int, context: Context): String = AppUtils.getDatePattern(style, context)

    @JvmStatic
    fun locale(context: Context): Locale = AppUtils.getDateLocale(context)

    @JvmStatic
    fun textScale(context: Context): Float = StringUtils.getTextScale(context)
}
