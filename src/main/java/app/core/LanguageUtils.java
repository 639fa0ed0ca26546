/*
 * Resolves the app's UI language code. A language saved in preferences wins; otherwise the device
 * locale's language is used if it is in the supported set, else English.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

public abstract class LanguageUtils {
    /**
     * These are compared with Locale.getLanguage() output, which gives lowercase ISO 639 codes.
     */
    public static final HashSet<String> SUPPORTED_LANGUAGES = new HashSet<>(Arrays.asList("fr", "en", "es", "it", "pt", "de", "pl", "tr", "nl", "ar", "hr"));

    public static String getAppLanguage(Context context) {
        // Without a context the preferences cannot be read, so only the device-locale fallback
        // applies.
        if (context == null) {
            // Fallback to device language if valid, otherwise English
            String deviceLanguage = Locale.getDefault().getLanguage();
            return SUPPORTED_LANGUAGES.contains(deviceLanguage) ? deviceLanguage : "en";
        }

        SharedPreferences preferences = context.getSharedPreferences("wave_iptv_prefs", Context.MODE_PRIVATE);
        String savedLanguage = preferences.getString("selected_language", "");
        // A saved value is returned as stored, without checking it against SUPPORTED_LANGUAGES.
        if (savedLanguage != null && !savedLanguage.isEmpty()) {
            return savedLanguage;
        }

        String deviceLanguage = Locale.getDefault().getLanguage();
        return SUPPORTED_LANGUAGES.contains(deviceLanguage) ? deviceLanguage : "en";
    }
}
