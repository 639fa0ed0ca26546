/*
 * Holds one item's ids, normalized once at construction so each field is either a trimmed
 * non-blank value or null, with tmdb, tvdb and trakt also required to be positive digit strings.
 * getKey then builds a single typed key from the highest-priority id present.
 */
package trakt.sync;

public final class MediaIds {
    public final String trakt;
    public final String slug;
    public final String imdb;
    public final String tmdb;
    public final String tvdb;

    public MediaIds(String trakt, String slug, String imdb, String tmdb, String tvdb) {
        this.trakt = validNumericId(trakt);
        this.slug = nullIfBlank(slug);
        this.imdb = nullIfBlank(imdb);
        this.tmdb = validNumericId(tmdb);
        this.tvdb = validNumericId(tvdb);
    }

    /**
     * Priority is tmdb, tvdb, imdb, trakt, slug: e.g. with no tmdb or tvdb and imdb "tt1" the key
     * is "imdb:tt1"; null is returned when no id is set.
     */
    public final String getKey() {
        if (this.tmdb != null && !this.tmdb.trim().isEmpty()) {
            return "tmdb:" + this.tmdb.trim();
        } else if (this.tvdb != null && !this.tvdb.trim().isEmpty()) {
            return "tvdb:" + this.tvdb.trim();
        } else if (this.imdb != null && !this.imdb.trim().isEmpty()) {
            return "imdb:" + this.imdb.trim();
        } else if (this.trakt != null && !this.trakt.trim().isEmpty()) {
            return "trakt:" + this.trakt.trim();
        } else {
            return this.slug != null && !this.slug.trim().isEmpty() ? "slug:" + this.slug.trim() : null;
        }
    }

    public static String nullIfBlank(String value) {
        if (value == null) {
            return null;
        } else {
            value = value.trim();
            // The text null in any letter case is treated as missing, like blank input.
            return !value.isEmpty() && !"null".equalsIgnoreCase(value) ? value : null;
        }
    }

    public static String validNumericId(String value) {
        value = nullIfBlank(value);
        if (value == null) {
            return null;
        } else {
            for(int i = 0; i < value.length(); ++i) {
                char ch = value.charAt(i);
                // Only ASCII digits pass, so "-5" gives null; a digit string too long for long
                // makes parseLong throw, and zero fails the positive check, and both also give
                // null.
                if (ch < '0' || ch > '9') {
                    return null;
                }
            }

            try {
                return Long.parseLong(value) > 0L ? value : null;
            } catch (NumberFormatException e) {
                return null;
            }
        }
    }
}
