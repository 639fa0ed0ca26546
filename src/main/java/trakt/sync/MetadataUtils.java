/*
 * Fetches localized movie or series metadata as a trimmed string and resolves the language tag to
 * use. fetchMetadata derives a comma-separated fallback language list from the tag and hands both
 * to FeatureFlags, turning any failure into an empty string; getLanguageTag turns the stored app
 * language setting into a normalized tag.
 */
package trakt.sync;

import android.content.Context;
import android.text.TextUtils;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import app.core.LanguageUtils;
import app.ui.ContentType;
import app.ratings.FeatureFlags;

public abstract class MetadataUtils {
    public static final ConcurrentHashMap cache = new ConcurrentHashMap<>();

    /**
     * Null, empty or whitespace-only input all give "".
     */
    public static String trimToEmpty(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        } else {
            String trimmed = str.trim();
            return trimmed.isEmpty() ? "" : trimmed;
        }
    }

    public static String fetchMetadata(ContentType contentType, String contentId, String languageTag) {
        try {
            String languages = "en,null";
            if (!TextUtils.isEmpty(languageTag)) {
                // 45 is the hyphen character, so "pt-BR" yields the list "pt,en,null", while an
                // English or empty tag keeps "en,null".
                int hyphen = languageTag.indexOf(45);
                String primaryLanguage = hyphen > 0 ? languageTag.substring(0, hyphen) : languageTag;
                if (!TextUtils.isEmpty(primaryLanguage) && !"en".equalsIgnoreCase(primaryLanguage)) {
                    languages = primaryLanguage + ",en,null";
                }
            }

            // Any content type other than MOVIE takes the series path.
            if (contentType == ContentType.MOVIE) {
                return trimToEmpty(FeatureFlags.movieMetadata(contentId, languageTag, languages, languageTag).value);
            }
            return trimToEmpty(FeatureFlags.seriesMetadata(contentId, languageTag, languages, languageTag).value);
        } catch (Exception e) {
            return "";
        }
    }

    public static String getLanguageTag(Context context) {
        String languageTag = LanguageUtils.getAppLanguage(context);
        // sys_def follows the device locale; other non-empty values are round-tripped through
        // Locale to get a normalized form.
        if ("sys_def".equals(languageTag)) {
            languageTag = Locale.getDefault().toLanguageTag();
        } else if (TextUtils.isEmpty(languageTag)) {
            languageTag = "en-US";
        } else {
            languageTag = Locale.forLanguageTag(languageTag).toLanguageTag();
        }

        return languageTag;
    }
}
