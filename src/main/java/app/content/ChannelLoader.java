package app.content;

import android.text.TextUtils;

/**
 * Details looked up for a My Wave item: backdrop (imageUrl), poster and logo addresses, rating,
 * description and release date. Any of them may be missing; an all-null result is what a lookup
 * without a key resolves to.
 */
public final class ChannelLoader {
    public final String imageUrl;
    public final String posterUrl;
    public final String logoUrl;
    public final Double rating;
    public final String description;
    public final String releaseDate;

    /** rating is the text of a number; text that is not one leaves rating null. */
    public ChannelLoader(String imageUrl, String posterUrl, String logoUrl, String rating, String description, String releaseDate) {
        this.imageUrl = imageUrl;
        this.posterUrl = posterUrl;
        this.logoUrl = logoUrl;
        Double parsed = null;
        if (!TextUtils.isEmpty(rating)) {
            try {
                parsed = Double.valueOf(rating.trim());
            } catch (NumberFormatException ignored) {
                parsed = null;
            }
        }
        this.rating = parsed;
        this.description = description;
        this.releaseDate = releaseDate;
    }

    /** True when at least one detail was found. */
    public boolean hasDetails() {
        return !TextUtils.isEmpty(imageUrl) || !TextUtils.isEmpty(posterUrl) || !TextUtils.isEmpty(logoUrl)
                || rating != null || !TextUtils.isEmpty(description) || !TextUtils.isEmpty(releaseDate);
    }
}
