/*
 * Behaviour depends on kind. Kind 0 turns a provider info JSON response into a ProviderMediaInfo:
 * fields already present in the existing metadata are kept, and gaps are filled from the response.
 * The merged value then goes to a database transaction whose return value becomes the result.
 * Every other kind treats its input as a Throwable, removes the fetch key from the adapter's set,
 * schedules a refresh and returns null.
 */
package app.content;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmEntity;

import java.util.function.Function;

import app.ui.ContentType;

import app.epg3.SearchResultAdapter;

import org.json.JSONObject;

import app.core.StringUtils;

public final class InfoMapper implements Function
{
    public final int kind;
    public final Object source;
    public final Object request;
    public final Object infoFields;


    public InfoMapper(Object source, Object request, Object infoFields, int kind)
    {this.kind = kind;
        this.source = source;
        this.request = request;
        this.infoFields = infoFields;
    }


    @Override
    public Object apply(Object obj)
    {
    	switch (this.kind) {

        case 0:
            MetadataLookupCache appStateHolder0 = (MetadataLookupCache) this.source;
            ContentMatch contentRequest = (ContentMatch) this.request;
            ProviderMediaInfo mediaMetadata = (ProviderMediaInfo) this.infoFields;
            JSONObject jSONObject = (JSONObject) obj;
            // The request's movie flag picks both the content type and which image key is read:
            // movie_image for movies, cover otherwise.
            ContentType contentType = contentRequest.movie ? ContentType.MOVIE : ContentType.TV;
            String rating = null;
            // A response without an info object leaves the plot, date, rating, image and backdrop
            // null.
            JSONObject optJSONObject = jSONObject != null ? jSONObject.optJSONObject("info") : null;
            boolean isMovie = contentType == ContentType.MOVIE;

            String rawId = StringUtils.extractTmdbId(jSONObject);
            String rawPlot = ProviderMediaInfo.firstNonEmpty(ProviderMediaInfo.optString(optJSONObject, "plot"), ProviderMediaInfo.optString(optJSONObject, "description"));
            // The release date is looked up under releasedate, then releaseDate, then
            // release_date; the first non-empty one wins.
            String rawReleaseDate = ProviderMediaInfo.firstNonEmpty(ProviderMediaInfo.optString(optJSONObject, "releasedate"), ProviderMediaInfo.firstNonEmpty(ProviderMediaInfo.optString(optJSONObject, "releaseDate"), ProviderMediaInfo.optString(optJSONObject, "release_date")));
            String rawRating = ProviderMediaInfo.optString(optJSONObject, "rating");
            String rawImage = ProviderMediaInfo.optString(optJSONObject, isMovie ? "movie_image" : "cover");
            String rawBackdrop = ProviderMediaInfo.firstNonEmpty(ProviderMediaInfo.firstString(optJSONObject != null ? optJSONObject.opt("backdrop_path") : null), ProviderMediaInfo.optString(optJSONObject, "cover_big"));

            String id = AppContextHolder.normalizePositiveNumber(rawId);
            String plot = ProviderMediaInfo.cleanString(rawPlot);
            String releaseDate = ProviderMediaInfo.cleanString(rawReleaseDate);
            // A rating is kept only when it parses above zero, so a rating that parses to 0 cannot
            // fill the gap.
            if (ProviderMediaInfo.parseRating(rawRating) > 0.0) {
                rating = ProviderMediaInfo.cleanString(rawRating);
            }
            String image = ProviderMediaInfo.cleanString(rawImage);
            String backdrop = ProviderMediaInfo.cleanString(rawBackdrop);

            // Values already present win; freshly parsed ones only fill the gaps
            ProviderMediaInfo merged = new ProviderMediaInfo(
                ProviderMediaInfo.firstNonEmpty(mediaMetadata.tmdbId, id), ProviderMediaInfo.firstNonEmpty(mediaMetadata.plot, plot), ProviderMediaInfo.firstNonEmpty(mediaMetadata.releaseDate, releaseDate), ProviderMediaInfo.firstNonEmpty(mediaMetadata.rating, rating), ProviderMediaInfo.firstNonEmpty(mediaMetadata.imageUrl, image), ProviderMediaInfo.firstNonEmpty(mediaMetadata.backdropUrl, backdrop)
            );

            // Persist only when the response carried at least one usable value
            if (id != null || plot != null || releaseDate != null || rating != null || image != null || backdrop != null) {
                try {
                    // The transaction's return value replaces merged; if it throws a
                    // RuntimeException, the merged value built above is returned instead.
                    merged = (ProviderMediaInfo) appStateHolder0.database.runInTransaction(new com.google.firebase.firestore.k(appStateHolder0, contentRequest, merged, 2));
                } catch (RuntimeException e) {
                    // fall through — return the merged result
                }
            }
            return merged;

        default:
            SearchResultAdapter searchResultAdapter4 = (SearchResultAdapter) this.source;
            FilmEntity filmEntity = (FilmEntity) this.request;
            String fetchKey = (String) this.infoFields;
            Throwable th = (Throwable) obj;
            String title = filmEntity.title;
            // The key is removed first, so the item is no longer in the set when the refresh is
            // scheduled.
            searchResultAdapter4.fetchingKeys.remove(fetchKey);
            searchResultAdapter4.scheduleRefresh();
            return null;

    }
    }
}
