package app.timeshift

import android.content.Context
import android.content.SharedPreferences
import app.core.TransferCallback

/**
 * Settings of the local timeshift cache, kept in "local_timeshift_preferences" (the file
 * HlsTimeshiftCache reads its other limits from).
 */
object TimeshiftPrefs {
    private const val PREFS_NAME = "local_timeshift_preferences"
    private const val KEY_ENABLED = "enabled"

    @JvmStatic
    fun getPrefs(context: Context): SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /** A stored value of another type counts as off. */
    @JvmStatic
    fun isEnabled(context: Context): Boolean = try {
        getPrefs(context).getBoolean(KEY_ENABLED, false)
    } catch (e: ClassCastException) {
        false
    }

    @JvmStatic
    fun setEnabled(context: Context, enabled: Boolean) {
        getPrefs(context).edit().putBoolean(KEY_ENABLED, enabled).apply()
    }

    /** The local timeshift connection warning's "don't show again" (ActivityMessageQueue's warning dialog). */
    @JvmField
    val connectionWarning: TransferCallback = object : TransferCallback {
        override fun isSupported(context: Context): Boolean =
            getPrefs(context).getBoolean("connection_warning_suppressed", false)

        override fun enable(appContext: Context) {
            getPrefs(appContext).edit().putBoolean("connection_warning_suppressed", true).apply()
        }
    }

    /** Reads a long setting; a missing value or one stored as another type gives the default. */
    @JvmStatic
    fun readClampedLong(default: Long, min: Long, max: Long, prefs: SharedPreferences, key: String): Long {
        val value = try {
            prefs.getLong(key, default)
        } catch (e: ClassCastException) {
            default
        }
        return value.coerceIn(min, max)
    }

    /** Cache size limit, default 1 GiB, clamped to 256 MiB through 16 GiB. */
    @JvmStatic
    fun maxCacheBytes(context: Context): Long =
        readClampedLong(1_073_741_824L, 268_435_456L, 17_179_869_184L, getPrefs(context), "max_cache_bytes")

    /** How long retired segments stay on disk for the player, default 60 s, clamped to 10 s through 10 min. */
    @JvmStatic
    fun retiredGraceMs(context: Context): Long =
        readClampedLong(60_000L, 10_000L, 600_000L, getPrefs(context), "retired_grace_ms")
}
