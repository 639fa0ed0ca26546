/*
 * Holds one immutable media entry with its artwork URLs, flags and local-library position, plus
 * one mutable external URL. The full constructor trims a blank TMDB id to null and passes every
 * artwork URL through normalizeUrl, and the shorter constructors fill in defaults and delegate to
 * it. buildKey derives an identity string from whichever identifying data is present.
 * withExternalUrl and withFlag return copies built through the same constructor, with externalUrl
 * set afterwards.
 */
package app.ui;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public final class MediaItem2 {
    public final String tmdbId;
    public final String title;
    public final String description;
    public final String releaseDate;
    public final double rating;
    public final String posterUrl;
    public final String backdropUrl;
    public final String logoUrl;
    public final String trailerUrl;
    public final String thumbnailUrl;
    public final boolean playable;
    public final boolean watchable;
    public final boolean hero;
    public final boolean local;
    public final ContentType type;
    public final List genres;
    public final long localId;
    public final long localPosition;
    /**
     * The only non-final field, because the constructors do not accept it; the copy methods assign
     * it right after construction.
     */
    public String externalUrl;
    public final ClampedPercent         source;
    public final boolean flagged;

    /* ---- stable identity ---- */

    /** Stable identifier for this item. */
    public String buildKey() {
        // The first available identity wins: external URL, then local id and position, then TMDB
        // id, then title and release date. For example, a movie with TMDB id 603 and no external
        // URL or local data gives the type's name followed by "|tmdb|603".
        if (externalUrl != null && !externalUrl.isEmpty()) {
            return type.name() + "|external|" + externalUrl;
        }
        // Both local numbers must be positive; the shorter constructors store -1 for them, so such
        // items never take this branch.
        if (local && localId > 0 && localPosition > 0) {
            return type.name() + "|local|" + localId + "|" + localPosition;
        }
        if (!TextUtils.isEmpty(tmdbId)) {
            return type.name() + "|tmdb|" + tmdbId.trim();
        }
        // The title is dereferenced here, so an item that reaches this fallback must have a
        // non-null title. A title of "  Dune " with a null release date gives "dune" followed by
        // an empty release part.
        String normalizedTitle = title.trim().toLowerCase(Locale.ROOT);
        String normalizedRelease = ( releaseDate != null ) ? releaseDate.trim() : "";
        return type.name() + "|title|" + normalizedTitle + "|" + normalizedRelease;
    }

    public static String normalizeUrl(String url)
    {
        if (url == null) return null;
        String trimmed = url.trim();
        // Blank input becomes null, so callers only need a null check to detect a missing URL.
        if (trimmed.isEmpty()) return null;
        try
        {
            Uri uri = Uri.parse( trimmed );
            String scheme = uri.getScheme();
            // Only http and https URLs without a host are rejected; a value with no scheme, such
            // as a relative path, is returned trimmed.
            if ( !TextUtils.isEmpty( scheme ) &&
                 ( "http".equalsIgnoreCase( scheme ) || "https".equalsIgnoreCase( scheme ) ) &&
                 TextUtils.isEmpty( uri.getHost() ) )
            {
                return null;
            }
            return trimmed;
        }
        catch ( Exception ignored )
        {
            // A parsing failure is treated like a missing URL.
            return null;
        }
    }

    /**
     * Returns a new item carrying the resolved external URL, preserving all other fields.
     * If the URL has not changed, returns {@code this}.
     */
    public MediaItem2 withExternalUrl(String url) {
        // Objects.equals handles null on either side, so replacing null with null returns the same
        // instance.
        if (java.util.Objects.equals(this.externalUrl, url)) return this;
        MediaItem2 copy = new MediaItem2(tmdbId, title, description, releaseDate, rating,
                posterUrl, backdropUrl, logoUrl, trailerUrl, thumbnailUrl,
                playable, watchable, hero, type, genres, local, localId, localPosition, source, flagged);
        // Already-normalized fields pass through normalizeUrl again in the copy; that step returns
        // a trimmed non-blank value unchanged.
        copy.externalUrl = url;
        return copy;
    }

    public MediaItem2 withFlag(boolean f) {
        // Always builds a new instance, even when the flag is unchanged, and carries the external
        // URL over by hand.
        MediaItem2 copy = new MediaItem2(tmdbId, title, description, releaseDate, rating,
                posterUrl, backdropUrl, logoUrl, trailerUrl, thumbnailUrl,
                playable, watchable, hero, type, genres, local, localId, localPosition, source, f);
        copy.externalUrl = this.externalUrl;
        return copy;
    }

    public MediaItem2(
            String tmdbId,
            String title,
            String description,
            String releaseDate,
            double rating,
            String posterUrl,
            String backdropUrl,
            String logoUrl,
            String trailerUrl,
            boolean playable,
            ContentType type,
            List genres )
    {
        // Defaults: no thumbnail, watchable true, hero false, not local, and -1 for both local
        // numbers.
        this( tmdbId, title, description, releaseDate, rating, posterUrl, backdropUrl, logoUrl, trailerUrl, null, playable, true, false, type, genres,
              false, -1, -1 );
    }

    public MediaItem2(
            String tmdbId,
            String title,
            String description,
            String releaseDate,
            double rating,
            String posterUrl,
            String backdropUrl,
            String logoUrl,
            String trailerUrl,
            boolean playable,
            boolean watchable,
            boolean hero,
            ContentType type,
            List genres )
    {
        this( tmdbId, title, description, releaseDate, rating, posterUrl, backdropUrl, logoUrl, trailerUrl, null, playable, watchable, hero, type, genres,
              false, -1, -1 );
    }

    public MediaItem2(
            String tmdbId,
            String title,
            String description,
            String releaseDate,
            double rating,
            String posterUrl,
            String backdropUrl,
            String logoUrl,
            String trailerUrl,
            String thumbnailUrl,
            boolean playable,
            boolean watchable,
            boolean hero,
            ContentType type,
            List genres,
            boolean local,
            long localId,
            long localPosition )
    {
        // Items built this way have no source and are not flagged.
        this( tmdbId, title, description, releaseDate, rating, posterUrl, backdropUrl, logoUrl, trailerUrl, thumbnailUrl, playable, watchable, hero, type,
              genres, local, localId, localPosition, null, false );
    }

    public MediaItem2(
            String tmdbId,
            String title,
            String description,
            String releaseDate,
            double rating,
            String posterUrl,
            String backdropUrl,
            String logoUrl,
            String trailerUrl,
            String thumbnailUrl,
            boolean playable,
            boolean watchable,
            boolean hero,
            ContentType type,
            List genres,
            boolean local,
            long localId,
            long localPosition,
            ClampedPercent source,
            boolean flagged )
    {
        // A blank or whitespace-only id is stored as null, so buildKey's TMDB branch only sees
        // non-blank ids.
        this.tmdbId        = ( tmdbId != null ) ? tmdbId.trim().isEmpty() ? null : tmdbId.trim() : null;
        this.title         = title;
        this.description   = description;
        this.releaseDate   = releaseDate;
        this.rating        = rating;
        this.posterUrl     = normalizeUrl( posterUrl );
        this.backdropUrl   = normalizeUrl( backdropUrl );
        this.logoUrl       = normalizeUrl( logoUrl );
        this.trailerUrl    = normalizeUrl( trailerUrl );
        this.thumbnailUrl  = normalizeUrl( thumbnailUrl );
        this.playable      = playable;
        this.watchable     = watchable;
        this.hero          = hero;
        this.type          = type;
        // A null genre list becomes an empty list, so readers can iterate without a null check.
        this.genres        = ( genres != null ) ? genres : Collections.emptyList();
        this.local         = local;
        this.localId       = localId;
        this.localPosition = localPosition;
        this.source        = source;
        this.flagged       = flagged;
    }
}
