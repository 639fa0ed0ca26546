package app.core

import android.content.Context
import android.content.SharedPreferences
import com.albevo.wavetvplayer.R
import java.time.Instant
import java.time.ZoneId
import java.time.ZoneOffset
import java.util.concurrent.CopyOnWriteArraySet

/**
 * EPG display timezone.
 *
 * Persisted in the `IPTVPrefs` SharedPreferences as two keys:
 * - `epg_timezone_offset_minutes` (Int): total UTC offset, in minutes.
 * - `epg_timezone_follow_system` (Boolean): when true, the device's current
 *   offset is used instead of the stored one.
 *
 * Older builds persisted an `epg_timezone_id` string. That value is migrated
 * to the offset-int scheme on first read and the old key is removed.
 */
object EpgTimezone {

    private const val PREFS_NAME = "IPTVPrefs"

    private const val KEY_OFFSET_MINUTES = "epg_timezone_offset_minutes"
    private const val KEY_FOLLOW_SYSTEM = "epg_timezone_follow_system"
    /**
     * Offsets are clamped to ±720 minutes. A stored 840 is read as 720.
     */
    private const val OFFSET_MIN = -720
    private const val OFFSET_MAX = 720

    // Legacy key — still read once during migration and then cleared.
    private const val LEGACY_KEY_TIMEZONE_ID = "epg_timezone_id"

    var prefs: SharedPreferences? = null
    @JvmField
    val listeners = CopyOnWriteArraySet<ActionCallback>()
    @JvmField
    var offsetMinutes = 0
    @JvmField
    var followSystem = true

    fun systemOffsetMinutes(): Int {
        // This is the offset at the current instant, so it changes across DST transitions.
        return ZoneId.systemDefault().rules.getOffset(Instant.now()).totalSeconds / 60
    }

    @JvmStatic
    fun getPrefs(context: Context): SharedPreferences {
        val appContext = context.applicationContext
        // After the first call, the cached instance is returned, so the listener registration and
        // migration run once.
        prefs?.let { return it }
        val resolved = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        prefs = resolved
        resolved.registerOnSharedPreferenceChangeListener(prefsListener)
        migratePreferences(resolved)
        return resolved
    }

    val prefsListener =
        SharedPreferences.OnSharedPreferenceChangeListener { preferences, key ->
            if (KEY_OFFSET_MINUTES == key || KEY_FOLLOW_SYSTEM == key) {
                // A change to either key reloads both fields. A missing offset defaults to the
                // current system offset.
                followSystem = preferences.getBoolean(KEY_FOLLOW_SYSTEM, true)
                offsetMinutes =
                    preferences.getInt(KEY_OFFSET_MINUTES, systemOffsetMinutes())
                        .coerceIn(OFFSET_MIN, OFFSET_MAX)
                notifyListeners()
            }
        }

    /** Reloads the follow flag and the offset from [preferences], the way [prefsListener] does. */
    @JvmStatic
    fun updateCachedZone(preferences: SharedPreferences) {
        followSystem = preferences.getBoolean(KEY_FOLLOW_SYSTEM, true)
        offsetMinutes = preferences.getInt(KEY_OFFSET_MINUTES, systemOffsetMinutes())
            .coerceIn(OFFSET_MIN, OFFSET_MAX)
    }

    @JvmStatic
    fun migratePreferences(preferences: SharedPreferences?) {
        if (preferences == null) return
        val system = systemOffsetMinutes()

        // One-time migration from the old tz-id string to the offset model.
        if (preferences.contains(LEGACY_KEY_TIMEZONE_ID)) {
            val legacyId = preferences.getString(LEGACY_KEY_TIMEZONE_ID, null)
            var newOffset = systemOffsetMinutes()
            var newFollow = true
            // A blank id or "system" keeps follow-system mode.
            if (!legacyId.isNullOrBlank() && legacyId != "system") {
                newFollow = false
                try {
                    newOffset =
                        ZoneId.of(legacyId).rules.getOffset(Instant.now()).totalSeconds / 60
                } catch (_: Exception) {
                    // Invalid legacy ID: keep the current system offset.
                }
            }
            preferences
                .edit()
                .putInt(KEY_OFFSET_MINUTES, newOffset)
                .putBoolean(KEY_FOLLOW_SYSTEM, newFollow)
                .remove(LEGACY_KEY_TIMEZONE_ID)
                .apply()
            // Only the in-memory value is clamped. The stored newOffset may lie outside ±720.
            offsetMinutes = newOffset.coerceIn(OFFSET_MIN, OFFSET_MAX)
            followSystem = preferences.getBoolean(KEY_FOLLOW_SYSTEM, true)
            return
        }

        if (!preferences.contains(KEY_OFFSET_MINUTES) &&
            !preferences.contains(KEY_FOLLOW_SYSTEM)) {
            followSystem = true
            offsetMinutes = system
        } else if (!preferences.contains(KEY_FOLLOW_SYSTEM) &&
            preferences.contains(KEY_OFFSET_MINUTES)) {
            // An offset stored without a follow flag is treated as relative to the system offset.
            // With stored 60 and system 120, the result is 180 with follow off; 0 means follow
            // system. Writing the flag back means this branch runs only once.
            val stored = preferences.getInt(KEY_OFFSET_MINUTES, 0)
            val isZero = stored == 0
            if (!isZero) {
                offsetMinutes = (stored + system).coerceIn(OFFSET_MIN, OFFSET_MAX)
            } else {
                offsetMinutes = system
            }
            followSystem = isZero
            preferences
                .edit()
                .putBoolean(KEY_FOLLOW_SYSTEM, followSystem)
                .putInt(KEY_OFFSET_MINUTES, offsetMinutes)
                .apply()
        } else {
            followSystem = preferences.getBoolean(KEY_FOLLOW_SYSTEM, true)
            offsetMinutes =
                preferences
                    .getInt(KEY_OFFSET_MINUTES, system)
                    .coerceIn(OFFSET_MIN, OFFSET_MAX)
            if (followSystem && !preferences.contains(KEY_OFFSET_MINUTES)) {
                offsetMinutes = system
            }
        }
    }

    /** Formats an offset as a UTC offset label for display. */
    @JvmStatic
    fun formatOffsetLabel(minutes: Int, context: Context): String {
        val offset = ZoneOffset.ofTotalSeconds(minutes * 60)
        val id = offset.id
        val display =
            if (id == "Z") "+00:00"
            else id
        return context.getString(R.string.prefs_timezone_offset_label_utc, display)
    }

    /**
     * The millisecond delta between the user's preferred EPG timezone and the
     * device's current offset (0 in System mode).
     */
    @JvmStatic
    fun getOffsetMillis(context: Context): Long {
        getPrefs(context)
        val system = systemOffsetMinutes()
        val target = if (followSystem) system else offsetMinutes
        // With target 60 and system 120, this gives -60 × 60 × 1000 = -3,600,000 ms.
        return ((target - system).toLong() * 60L) * 1000L
    }

    /** The effective offset in minutes from UTC; the system's current offset when following the system. */
    @JvmStatic
    fun getEffectiveOffsetMinutes(context: Context): Int {
        getPrefs(context)
        return if (followSystem) systemOffsetMinutes() else offsetMinutes
    }

    /**
     * A zone suitable for wall-clock formatting: the system's local timezone
     * in follow-system mode, a fixed offset otherwise. Falls back to the
     * system default zone, then to [org.threeten.bp.ZoneOffset.UTC], when the id cannot be resolved.
     */
    fun getZone(context: Context): org.threeten.bp.ZoneId {
        getPrefs(context)
        // We store no IANA name for custom offsets — use a canonical offset id.
        val tz: ZoneId =
            if (followSystem) ZoneId.systemDefault()
            else ZoneOffset.ofTotalSeconds(offsetMinutes * 60)
        val rawId: String = tz.id
        val context1 = AppInitializer.resolveAppContext(context)
        AppInitializer.initialize(context1)
        // If ZoneId.of rejects the id, initialization is repeated and ZoneId.systemDefault() is tried. If that throws
        // or returns null, ZoneOffset.UTC is used.
        val result: org.threeten.bp.ZoneId =
            try {
                org.threeten.bp.ZoneId.of(rawId)
            } catch (_: Throwable) {
                AppInitializer.initialize(context1)
                (try {
                    org.threeten.bp.ZoneId.systemDefault()
                } catch (_: Throwable) {
                    null
                }) ?: org.threeten.bp.ZoneOffset.UTC
            }
        return result
    }

    @JvmStatic
    fun notifyListeners() {
        if (followSystem) {
            systemOffsetMinutes()
        }
        // A listener that throws does not stop the others. The copy-on-write set allows listeners
        // to be added or removed during iteration.
        for (callback in listeners) {
            try {
                callback.run()
            } catch (_: Exception) {
            }
        }
    }
}
