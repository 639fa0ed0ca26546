/*
 * Removes one favorite record and spreads the removal. It deletes the database row, trims the
 * owner's in-memory id set when that set holds the same key pair, clears the owner's per-item
 * favorite state and requests a sync for that key pair. The kind picks the table: 0 for movies, 1
 * for channels, and any other value for series. Nothing is written unless the entry is valid.
 */
package app.epg3;

import android.content.Context;

import app.groupmenu.Revision;
import app.sync3.SyncManager;

import com.albevo.wave_iptv.AppDatabase;

public final class DeleteRecordTask implements Runnable {
    public final int kind;
    public final FavoritesManager owner;
    public final Revision entry;
    public final int id;

    /**
     * Argument order differs from field order: the record id comes before its kind.
     */
    public DeleteRecordTask(FavoritesManager favoritesManager, Revision entry, int recordId, int recordKind) {
        this.kind = recordKind;
        this.owner = favoritesManager;
        this.entry = entry;
        this.id = recordId;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                Revision entry = this.entry;
                int id = this.id;
                FavoritesManager owner = this.owner;
                Context context = owner.context;
                try {
                    AppDatabase database = AppDatabase.getInstance(context);
                    long countRevision = entry.countRevision;
                    long groupRevision = entry.groupRevision;
                    // Both revision values are read before the validity check, but every write
                    // waits until isValid passes.
                    if (entry.isValid()) {
                        database.movieFavoriteDao().removeFavorite(id, countRevision, groupRevision);
                        // The cached id set is touched only when its key pair equals the entry's,
                        // so a delete for another pair leaves it unchanged.
                        if (owner.cachedFirstKey == countRevision && owner.cachedSecondKey == groupRevision) {
                            owner.favoriteMovieIds.remove(id);
                        }
                        // The owner is told only after the row is deleted; if the delete throws,
                        // neither owner call nor the sync request happens.
                        owner.setMovieFavorite(countRevision, id, groupRevision, false);
                        owner.updateMovieFavorite(countRevision, id, groupRevision, false);
                        // The sync request carries the same key pair that scoped the delete.
                        SyncManager.getInstance(context).requestSync(countRevision, groupRevision);
                        return;
                    }
                    return;
                } catch (Exception unused) {
                    return;
                }
            case 1:
                Revision entry2 = this.entry;
                int id2 = this.id;
                FavoritesManager owner2 = this.owner;
                Context context2 = owner2.context;
                try {
                    AppDatabase database2 = AppDatabase.getInstance(context2);
                    long countRevision2 = entry2.countRevision;
                    long groupRevision2 = entry2.groupRevision;
                    if (entry2.isValid()) {
                        database2.chaineFavoriteDao().deleteFavorite(id2, countRevision2, groupRevision2);
                        if (owner2.cachedFirstKey == countRevision2 && owner2.cachedSecondKey == groupRevision2) {
                            owner2.favoriteChannelIds.remove(id2);
                        }
                        // The channel branch has no second owner callback; only setChannelFavorite
                        // is called.
                        owner2.setChannelFavorite(countRevision2, id2, groupRevision2, false);
                        SyncManager.getInstance(context2).requestSync(countRevision2, groupRevision2);
                        return;
                    }
                    return;
                } catch (Exception unused2) {
                    return;
                }
            default:
                Revision entry3 = this.entry;
                int id3 = this.id;
                FavoritesManager owner3 = this.owner;
                Context context3 = owner3.context;
                try {
                    AppDatabase database3 = AppDatabase.getInstance(context3);
                    long countRevision3 = entry3.countRevision;
                    long groupRevision3 = entry3.groupRevision;
                    if (entry3.isValid()) {
                        database3.serieFavoriteDao().removeFavorite(id3, countRevision3, groupRevision3);
                        if (owner3.cachedFirstKey == countRevision3 && owner3.cachedSecondKey == groupRevision3) {
                            owner3.favoriteSerieIds.remove(id3);
                        }
                        // Series removal pairs setSerieFavorite with updateTvFavorite, as the
                        // movie branch pairs its two calls.
                        owner3.setSerieFavorite(countRevision3, id3, groupRevision3, false);
                        owner3.updateTvFavorite(countRevision3, id3, groupRevision3, false);
                        SyncManager.getInstance(context3).requestSync(countRevision3, groupRevision3);
                        return;
                    }
                    return;
                } catch (Exception unused3) {
                    return;
                }
        }
    }
}
