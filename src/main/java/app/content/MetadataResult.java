package app.content;

import android.text.TextUtils;

/**
 * TMDB details of one film or series in one language: rating, artwork paths, title, overview and
 * tagline; any of them may be null.
 */
public final class MetadataResult {
    public final Double rating;
    public final String posterPath;
    public final String backdropPath;
    public final String title;
    public final String overview;
    public final String tagline;

    public MetadataResult(Double rating, String posterPath, String backdropPath, String title, String overview, String tagline) {
        this.rating = rating;
        this.posterPath = posterPath;
        this.backdropPath = backdropPath;
        this.title = title;
        this.overview = overview;
        this.tagline = tagline;
    }

    /** True when any text or artwork came back. */
    public boolean hasData() {
        return !TextUtils.isEmpty(title) || !TextUtils.isEmpty(overview) || !TextUtils.isEmpty(tagline)
                || !TextUtils.isEmpty(posterPath) || !TextUtils.isEmpty(backdropPath);
    }
}
