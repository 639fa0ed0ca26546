/*
 * Callable that looks up a string for a content id and language tag through FeatureFlags, from the
 * cache or by a fresh query. It returns an empty string instead of null.
 */
package app.playlist;

import android.text.TextUtils;

import app.ratings.FeatureFlags;

import java.util.Locale;
import java.util.concurrent.Callable;
import lastSession.ActionCodes;


public final class SubtitleLookupTask implements Callable {
    public final boolean fromCache;
    public final String contentId;
    public final String languageTag;

    public SubtitleLookupTask(String contentId, String languageTag, boolean fromCache) {
        this.fromCache = fromCache;
        this.contentId = contentId;
        this.languageTag = languageTag;
    }

    @Override
    public final Object call() {
        String str = this.languageTag;
        String language = Locale.forLanguageTag(str).getLanguage();
        
        // the tag's language goes before the "en,null" defaults
        String str2 = "en,null";
        // Example: tag "fr-FR" gives language "fr" and the list "fr,en,null". English tags and
        // tags with no language keep "en,null".
        if (!TextUtils.isEmpty(language) && !"en".equals(language)) {
            str2 = ActionCodes.concat(language, ",en,null");
        }
        
        String m;
        // Both queries get the same four arguments; only the source differs.
        if (this.fromCache) {
            m = FeatureFlags.queryCached(this.contentId, language, str2, str).value;
        } else {
            m = FeatureFlags.query(this.contentId, language, str2, str).value;
        }

        return (m != null) ? m : "";
    }
}
