package app.epg3;

import android.view.View;
import android.widget.ImageView;

import java.util.function.Consumer;

/**
 * Receives a favourite-status answer from FavoritesManager (on the main thread) and shows it on
 * the row that asked. The kind is the content type of the query (0 film, 1 serie, 2 channel);
 * every kind shows the answer the same way.
 */
public final class FavoriteStatusCallback implements Consumer<Boolean> {

    public final int kind;

    /** Search result row that asked; null for a film grid row. */
    public final SearchResultViewHolder resultHolder;

    /** Key and id the search row was bound to when the query started. */
    public final String boundKey;
    public final long boundId;

    /** Film grid row that asked, and the film or serie it showed; null for a search row. */
    public final FilmViewHolder filmHolder;
    public final Object item;

    public FavoriteStatusCallback(SearchResultViewHolder holder, String boundKey, long boundId, int kind) {
        this.kind = kind;
        this.resultHolder = holder;
        this.boundKey = boundKey;
        this.boundId = boundId;
        this.filmHolder = null;
        this.item = null;
    }

    public FavoriteStatusCallback(FilmViewHolder holder, Object item, int kind) {
        this.kind = kind;
        this.resultHolder = null;
        this.boundKey = null;
        this.boundId = 0L;
        this.filmHolder = holder;
        this.item = item;
    }

    @Override
    public final void accept(Boolean isFavorite) {
        boolean favorite = Boolean.TRUE.equals(isFavorite);
        if (this.resultHolder != null) {
            // A holder rebound to another result since the query started ignores the answer.
            if (this.resultHolder.matchesKey(this.boundId, this.boundKey)) {
                this.resultHolder.setFavorite(favorite);
            }
            return;
        }
        if (this.filmHolder != null) {
            ImageView icon = this.filmHolder.favoriteIcon;
            if (icon != null) {
                icon.setVisibility(favorite ? View.VISIBLE : View.GONE);
            }
        }
    }
}
