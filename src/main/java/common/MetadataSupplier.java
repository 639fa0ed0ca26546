/*
 * Fetches title metadata on demand, with each kind giving a different result: 0 gives ratings or
 * null, 1 gives two people lists in a ListPair, and any other kind gives a NumberPair of scores.
 * When a kind's preconditions fail, such as the feature flag being off or the identifier being
 * empty, it returns an empty or null result and does not fetch. Any mediaType other than MOVIE,
 * including null, is queried as "tv".
 */
package common;

import android.text.TextUtils;

import androidx.leanback.app.h_2;

import app.content.ContentRecommender;
import app.dispatch.ItemEntry;
import app.dispatch.ListPair;
import app.dispatch.NumberPair;
import pair.ValuePair;
import app.ratings.FeatureFlags;
import ratings.RatingEntry;
import app.ratings.RatingsFetcher;
import app.ui.ContentType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;

/**
 * Supplies ratings, credits or scores for a title; {@code kind} selects which.
 */
public final class MetadataSupplier implements Supplier {
    public final int kind;
    public final String contentId;
    public final String secondaryValue;
    public final ContentType mediaType;

    public MetadataSupplier(String contentId, String secondaryValue, ContentType mediaType, int kind) {
        this.kind = kind;
        this.contentId = contentId;
        this.secondaryValue = secondaryValue;
        this.mediaType = mediaType;
    }

    @Override // java.util.function.Supplier
    public final Object get() {
        List directorResults;
        h_2 delegatingHolder;
        switch (this.kind) {
            case 0:
                // Ratings need a non-empty proxy base URL; contentId is used directly when it
                // matches tt followed by digits, otherwise an all-digit secondaryValue is
                // converted through lookupImdbId, but only while the feature flag is on.
                if (!TextUtils.isEmpty(RatingsFetcher.getProxyBaseUrl())) {
                    String s = this.contentId;
                    if (s == null || !s.matches("tt[0-9]+")) {
                        String imdb = this.secondaryValue;
                        if (imdb == null || !imdb.matches("[0-9]+") || !FeatureFlags.isEnabled()) {
                            return null;
                        }
                        s = this.mediaType == ContentType.MOVIE ? FeatureFlags.lookupImdbId(imdb, "movie") : FeatureFlags.lookupImdbId(imdb, "tv");
                    }
                    // The converted value is checked against the same pattern: contentId null and
                    // secondaryValue "603" for a MOVIE calls lookupImdbId("603", "movie"), and a
                    // null or non-matching answer leads to null.
                    if (s != null && s.matches("tt[0-9]+")) {
                        return RatingsFetcher.fetchRatings(s);
                    }
                }
                return null;
            case 1:
                ListPair data;
                // Unlike kind 0, a disabled flag or empty contentId yields two empty lists rather
                // than null.
                if (!FeatureFlags.isEnabled() || TextUtils.isEmpty(this.contentId)) {
                    return new ListPair(Collections.emptyList(), Collections.emptyList());
                }
                String imdb = ContentRecommender.languageOrDefault(this.secondaryValue);
                boolean isMovie = this.mediaType == ContentType.MOVIE;
                if (isMovie) {
                    data = FeatureFlags.fetchEntries("movie", this.contentId, imdb);
                } else {
                    data = FeatureFlags.fetchEntries("tv", this.contentId, imdb);
                }
                List<RatingEntry> directors = (List<RatingEntry>) data.first;
                if (directors.isEmpty()) {
                    directorResults = Collections.emptyList();
                } else {
                    directorResults = new ArrayList();
                    // Keeps at most 10 entries from the first list, skipping null or unnamed ones
                    // without counting them, and stores each entry's character as the third
                    // ItemEntry value; with 15 named entries only the first 10 are kept.
                    for (RatingEntry res : directors) {
                        if (res == null) {
                            continue;
                        } else {
                            String name = res.name;
                            if (TextUtils.isEmpty(name)) {
                                continue;
                            } else {
                                directorResults.add(new ItemEntry(res.id, name, res.character, res.imagePath));
                                if (directorResults.size() >= 10) {
                                    break;
                                }
                            }
                        }
                    }
                }
                List<RatingEntry> credits = (List<RatingEntry>) data.second;
                // The labeled block lets a non-empty TV creator list skip both director fallbacks
                // through break crew.
                crew:
                {
                    if (credits.isEmpty()) {
                        delegatingHolder = new h_2(Collections.emptyList(), 1);
                    } else {
                        // For series, creators take precedence over directors
                        if (this.mediaType == ContentType.TV) {
                            ArrayList<ItemEntry> creators = new ArrayList<>();
                            for (RatingEntry res : credits) {
                                if (res != null) {
                                    String job = res.job;
                                    String name = res.name;
                                    // Lowercasing with Locale.US keeps the substring match
                                    // independent of the device locale, so a job such as
                                    // Co-Creator also matches.
                                    if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(job) && job.toLowerCase(Locale.US).contains("creator")) {
                                        creators.add(new ItemEntry(res.id, name, job, res.imagePath));
                                        if (creators.size() >= 10) {
                                            break;
                                        }
                                    }
                                }
                            }
                            if (!creators.isEmpty()) {
                                delegatingHolder = new h_2(creators, 2);
                                break crew;
                            }
                        }
                        // Fallback order is jobs equal to "director" ignoring case, then any named
                        // entry whose department is "Directing"; each stops at 10, and the last
                        // list may be empty.
                        ArrayList<ItemEntry> directorCredits = new ArrayList<>();
                        for (RatingEntry res : credits) {
                            if (res != null) {
                                String job = res.job;
                                String name = res.name;
                                if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(job) && "director".equalsIgnoreCase(job)) {
                                    directorCredits.add(new ItemEntry(res.id, name, job, res.imagePath));
                                    if (directorCredits.size() >= 10) {
                                        break;
                                    }
                                }
                            }
                        }
                        if (!directorCredits.isEmpty()) {
                            delegatingHolder = new h_2(directorCredits, 1);
                        } else {
                            ArrayList<ItemEntry> directingJobs = new ArrayList<>();
                            for (RatingEntry res : credits) {
                                if (res != null) {
                                    String name = res.name;
                                    if (!TextUtils.isEmpty(name) && res.department != null && "Directing".equalsIgnoreCase(res.department)) {
                                        directingJobs.add(new ItemEntry(res.id, name, res.job, res.imagePath));
                                        if (directingJobs.size() >= 10) {
                                            break;
                                        }
                                    }
                                }
                            }
                            delegatingHolder = new h_2(directingJobs, 1);
                        }
                    }
                }
                return new ListPair(directorResults, (List) delegatingHolder.delegate);
            default:
                String s = this.contentId;
                if (!FeatureFlags.isEnabled() || TextUtils.isEmpty(s)) {
                    return new NumberPair(null, null);
                }
                String language = ContentRecommender.languageOrDefault(this.secondaryValue);
                ValuePair scores;
                if (this.mediaType == ContentType.MOVIE) {
                    scores = FeatureFlags.fetchScores("movie", s, language);
                } else {
                    scores = FeatureFlags.fetchScores("tv", s, language);
                }
                // The values are cast to Double and Integer, so fetchScores must supply those
                // types or null in first and second.
                return new NumberPair((Double) scores.first, (Integer) scores.second);
        }
    }
}
