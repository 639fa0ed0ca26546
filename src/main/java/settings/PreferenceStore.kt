package settings

import android.content.Context
import android.content.SharedPreferences

/** The My Wave settings file ("MyWavePrefs", the namespace PrefsCatalog gives the My Wave order and visibility keys). */
object PreferenceStore {
    private const val MY_WAVE_PREFS = "MyWavePrefs"

    @JvmStatic
    fun getPreferences(context: Context): SharedPreferences =
        context.getSharedPreferences(MY_WAVE_PREFS, Context.MODE_PRIVATE)
}
