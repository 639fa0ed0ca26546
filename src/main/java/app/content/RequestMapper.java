/*
 * Maps one value to another, choosing the conversion by kind and taking extra fields from options.
 */
package app.content;

import app.ui.MediaItem2;

import java.util.function.Function;

public final class RequestMapper implements Function {
    public final int kind;
    public final MediaItem2 options;

    public RequestMapper(MediaItem2 options, int kind) {
        this.kind = kind;
        this.options = options;
    }

    @Override
    public final Object apply(Object obj) {
        switch (this.kind) {
            case 0:
                return ((ProviderMediaInfo) obj).mergeInto(this.options);
            default:
                MediaItem2 item = (MediaItem2) obj;
                MediaItem2 options = this.options;
                // Any kind but 0 copies the input item field by field, taking only source, flagged
                // and the external URL from options.
                return new MediaItem2(item.tmdbId, item.title, item.description, item.releaseDate, item.rating, item.posterUrl, item.backdropUrl, item.logoUrl, item.trailerUrl, item.thumbnailUrl, item.playable, item.watchable, item.hero, item.type, item.genres, item.local, item.localId, item.localPosition, options.source, options.flagged).withExternalUrl(options.externalUrl);
        }
    }
}
