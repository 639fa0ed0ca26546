/*
 * Wraps title and metadata lookups as a Supplier whose kind picks the branch in get. Kind 0
 * resolves a title through FeatureFlags.findTitle, trying fallback languages and using a timed
 * cache, and returns an empty string rather than null. Kinds 1 and 2 delegate to
 * MyWaveLookup.lookupMetadata, and any other kind calls FeatureFlags.loadFilm with the four
 * strings it was built with.
 */
package app.content;

import android.text.TextUtils;
import android.util.LruCache;

import app.ui.ContentType;
import com.albevo.wave_iptv.FilmDetailsActivity;
import app.ratings.FeatureFlags;

import java.util.Locale;
import java.util.function.Supplier;

public final class TextLoader implements Supplier {
    /**
     * For kinds 0 to 2, source and type hold a lookup and a ContentType. For kind 3 they hold two
     * strings.
     */
    public final int kind;
    public final Object source;
    public final Object type;
    public final String title;
    public final String language;

    public TextLoader(MyWaveLookup myWaveLookup, String title, String language, ContentType contentType) {
        this.kind = 0;
        this.source = myWaveLookup;
        this.title = title;
        this.language = language;
        this.type = contentType;
    }

    @Override
    public final Object get() {
        Object lookupMetadata;
        int kind = this.kind;
        Object type = this.type;
        Object source = this.source;
        String language = this.language;
        String title = this.title;
        switch (kind) {
            case 0:
                MyWaveLookup myWaveLookup = (MyWaveLookup) source;
                ContentType contentType = (ContentType) type;
                LruCache lruCache = myWaveLookup.serieCache;
                // A disabled feature or an empty title returns an empty string before any cache
                // access.
                if (!FeatureFlags.isEnabled()) {
                    return "";
                }
                if (TextUtils.isEmpty(title)) {
                    return "";
                }
                String trimmedTitle = title.trim();
                // A null language becomes the default locale's tag, so the cache key always
                // includes a language.
                if (language == null) {
                    language = Locale.getDefault().toLanguageTag();
                }
                // The key joins the type name, trimmed title and language, for example
                // TYPE|Dune|fr-FR, so each language is cached separately.
                String cacheKey = contentType.name() + "|" + trimmedTitle + "|" + language;
                String cached = (String) MyWaveLookup.getIfFresh(lruCache, cacheKey);
                if (cached != null) {
                    return cached;
                }
                String key = contentType.getKey();
                // fall back to English, then to no language at all
                String findTitle = FeatureFlags.findTitle(trimmedTitle, key, language);
                // The English retry is skipped when the language is empty or already en-US in any
                // letter case.
                if (TextUtils.isEmpty(findTitle) && !TextUtils.isEmpty(language) && !"en-US".equalsIgnoreCase(language)) {
                    findTitle = FeatureFlags.findTitle(trimmedTitle, key, "en-US");
                }
                if (TextUtils.isEmpty(findTitle)) {
                    findTitle = FeatureFlags.findTitle(trimmedTitle, key, null);
                }
                // A title with no match is stored as an empty string, so later calls get the
                // cached empty result.
                if (findTitle == null) {
                    findTitle = "";
                }
                lruCache.put(cacheKey, new CachedValue(findTitle, System.currentTimeMillis()));
                return findTitle == null ? "" : findTitle;
            case 1:
                lookupMetadata = ((MyWaveLookup) source).lookupMetadata((ContentType) type, title, language);
                return lookupMetadata;
            case 2:
                lookupMetadata = ((MyWaveLookup) source).lookupMetadata((ContentType) type, title, language);
                return lookupMetadata;
            default:
                String thirdArg = (String) source;
                String fourthArg = (String) type;
                int defaultState = FilmDetailsActivity.DEFAULT_STATE;
                return FeatureFlags.loadFilm(title, language, thirdArg, fourthArg);
        }
    }

    /**
     * Takes kind explicitly. The default branch casts source and type to String, so kinds other
     * than 0 to 2 belong to the four-string constructor.
     */
    public TextLoader(MyWaveLookup myWaveLookup, ContentType contentType, String title, String language, int kind) {
        this.kind = kind;
        this.source = myWaveLookup;
        this.type = contentType;
        this.title = title;
        this.language = language;
    }

    /**
     * Builds a kind 3 loader. thirdArg and fourthArg are passed to FeatureFlags.loadFilm in that order.
     */
    public TextLoader(String title, String language, String thirdArg, String fourthArg) {
        // The two extra strings go into the source and type slots, which the default branch casts
        // back to String.
        this.kind = 3;
        this.title = title;
        this.language = language;
        this.source = thirdArg;
        this.type = fourthArg;
    }
}
