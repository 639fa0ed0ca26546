/*
 * Turns fetched watchlist entries into WATCHLIST snapshot rows for one user and content type, each
 * marked inWatchlist. Only the ids and item key are copied, so title and other display fields stay
 * unset. The rows and the pending watchlist actions go to TraktSyncUtils.mergeWatchlistActions,
 * whose result becomes entities; listId and listName are kept as given.
 */
package trakt.sync;

import app.ui.ContentType;

import com.albevo.wave_iptv.entity.TraktSectionSnapshotEntity;

import java.util.ArrayList;
import java.util.List;

public final class SectionSnapshot {
    public final long listId;
    public final String listName;
    public final ArrayList entities;

    public SectionSnapshot(long userId, ContentType contentType, long listId, String listName,
                    ArrayList items, List watchlistActions) {
        this.listId = listId;
        this.listName = listName;
        ArrayList entities = new ArrayList();
        for (Object itemObject : items) {
            ProgressEntry item = (ProgressEntry) itemObject;
            TraktSectionSnapshotEntity entity = new TraktSectionSnapshotEntity();
            entity.userId = userId;
            entity.contentType = contentType.name();
            entity.sectionKey = "WATCHLIST";
            entity.itemKey = item.account.getKey();
            entity.tmdbId = item.account.tmdb;
            entity.traktId = item.account.trakt;
            entity.imdbId = item.account.imdb;
            entity.slug = item.account.slug;
            entity.inWatchlist = true;
            entities.add(entity);
        }
        this.entities = TraktSyncUtils.mergeWatchlistActions(entities, watchlistActions);
    }
}
