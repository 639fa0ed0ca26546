/*
 * Returns one page of search results as a RangeSelection. The page comes from the ContentMatcher's
 * LruCache when an entry is found; otherwise it is fetched through FeatureFlags, with fetches
 * spaced apart, and then cached. Null entries are dropped from the returned items.
 */
package app.content;

import android.os.SystemClock;
import android.util.LruCache;

import app.ratings.FeatureFlags;
import app.ratings.PageResult;
import app.ratings.StreamInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

public final class SearchResultSupplier implements Supplier {
    public final ContentMatcher cache;
    public final int page;
    public final String query;
    public final String language;
    public final List<Long> results;

    public SearchResultSupplier(
            ContentMatcher cache, int page, String query, String language,
            List<Long> results, long repeatDelayMillis) {
        this.cache = cache;
        this.page = page;
        this.query = query;
        this.language = language;
        this.results = results;
    }

    @Override
    public final Object get() {
        ContentMatcher cache = this.cache;
        int page = this.page;
        String query = this.query;
        String language = this.language;
        List<Long> results = this.results;

        cache.getClass();
        // When the feature is disabled, no cache or fetch is used, and the result has the
        // requested page, a page count of 0 and no items.
        if (!FeatureFlags.isEnabled()) {
            return new RangeSelection(page, 0, Collections.EMPTY_LIST);
        }

        // The key uses the trimmed, lower-cased query and the trimmed language, with a null
        // language becoming empty. "Foo " and "foo" therefore share one entry, while the fetch
        // below still receives the raw values.
        String normalizedQuery = query.trim().toLowerCase();
        String normalizedLanguage = language != null ? language.trim() : "";
        String cacheKey = androidx.media3.exoplayer.hls.InflateAndConcat.appendAndBuild(
                androidx.media3.exoplayer.hls.InflateAndConcat.startBuilderValueFourth(page, "q=", normalizedQuery, "|p=", "|lang="),
                normalizedLanguage,
                "|adult=true");

        PageResult result = (PageResult) ContentMatcher.getFresh(
                (LruCache) cache.resolvedByKey, cacheKey, 300_000L);
        if (result != null) {
            List<?> items = result.items;
            if (items != null) {
                items.size();
            }
        } else {
            // Space consecutive remote lookups at least 350 ms apart.
            synchronized (cache.byKey) {
                // cache.userId holds the time of the last fetch. Sleeping while holding the lock
                // on cache.byKey makes concurrent callers queue; for example, 100 ms since the
                // last fetch means a 250 ms wait.
                long elapsed = SystemClock.elapsedRealtime() - cache.userId;
                if (elapsed < 350L) {
                    SystemClock.sleep(350L - elapsed);
                }
                // The time is stamped before the fetch starts, so the spacing counts from the
                // start of each request, not its end.
                cache.userId = SystemClock.elapsedRealtime();
            }

            result = FeatureFlags.fetchPage(page, query, language, true);
            List<?> items = result.items;
            if (items != null) {
                items.size();
            }
            // Only fetched pages are stored; a cache hit is used as it is.
            ContentMatcher.putCached((LruCache) cache.resolvedByKey, cacheKey, result);
        }

        ArrayList<StreamInfo> filtered = new ArrayList<StreamInfo>();
        List<?> items = result.items;
        if (items != null) {
            for (StreamInfo stream : (List<StreamInfo>) items) {
                if (stream != null) {
                    filtered.add(stream);
                }
            }
        }

        // The page index and count come from the result, not from the requested page.
        int currentPage = result.pageIndex;
        int pageCount = result.pageCount;
        List<?> resultItems = result.items;
        if (resultItems != null) {
            resultItems.size();
        }
        results.size();
        filtered.size();
        return new RangeSelection(currentPage, pageCount, filtered);
    }
}
