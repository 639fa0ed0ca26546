/*
 * Maps the result of an asynchronous step to a follow-up value, with kind choosing one of three
 * unrelated branches and first, id and second holding the context each branch casts to its own
 * types. Kind 0 treats the result as a Throwable, logs timing for id and posts a SerieDetailsTask
 * to the activity's main handler. Kind 1 starts a SyncActionTask on the sync manager's pool. Any
 * other kind checks that the session is unchanged, then searches the merged watchlist snapshot for
 * the title and returns a Flag.
 */
package app.epg3;

import com.albevo.wave_iptv.SerieDetailsActivity;
import com.albevo.wave_iptv.entity.TraktSectionSnapshotEntity;

import app.dao.SimklDeviceCodeState;
import app.dao.SyncActionTask;
import app.dao.SyncManager;
import app.ui.StreamKey;
import trakt.sync.Flag;
import trakt.sync.MediaIds;
import trakt.sync.SectionSnapshot;
import trakt.sync.TraktSyncManager;
import trakt.sync.TraktSyncUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.CompletionException;
import java.util.function.Function;

public final class AsyncResultMapper implements Function {
    /**
     * Read on every apply call: 0 and 1 pick their own cases and every other value reaches the
     * watchlist lookup, so callers must pass the kind that matches the types stored in first and
     * second.
     */
    public final int kind;
    public final Object first;
    public final long id;
    public final Object second;

    public AsyncResultMapper(Object first, long id, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.id = id;
        this.second = second;
    }

    @Override
    public final Object apply(Object result) {
        switch (this.kind) {
            case 0: {
                SerieDetailsActivity targetObj = (SerieDetailsActivity)this.first;
                String episodeId = (String) this.second;
                Throwable error = (Throwable)result;
                SerieDetailsActivity.logTiming(this.id, error);
                // Returns null, so nothing useful is passed on; the follow-up work goes to the
                // main handler with task code 4.
                targetObj.mainHandler.post(new SerieDetailsTask(targetObj, episodeId, 4));
                return null;
            }

            case 1: {
                SyncManager targetObj = (SyncManager)this.first;
                StreamKey actionFactory = (StreamKey)this.second;
                SimklDeviceCodeState response = (SimklDeviceCodeState)result;
                // Returns whatever SyncManager.runAsync gives for a SyncActionTask built from the
                // manager, this id and the StreamKey.
                return SyncManager.runAsync(targetObj.pool, new SyncActionTask(targetObj, this.id, actionFactory));
            }
            default: {
                TraktSyncManager targetObj = (TraktSyncManager)this.first;
                String tmdbIdStr = (String) this.second;
                SectionSnapshot localSnap = (SectionSnapshot)result;
                long revision = localSnap.listId;
                String serverEntities = localSnap.listName;
                // The snapshot's listId and listName are checked against this id; on a mismatch
                // CompletionException wraps the checked IOException so it can leave apply, which
                // cannot declare checked exceptions.
                if (!targetObj.tokenStore.isCurrentSession(this.id, revision, serverEntities)) {
                    throw new CompletionException(new IOException("session_changed"));
                }

                ArrayList merged = localSnap.entities;
                String traktIdKey = MediaIds.validNumericId(null);
                String tmdbIdKey = MediaIds.validNumericId(tmdbIdStr);
                MediaIds.validNumericId(null);
                // Check whether the title is on the merged watchlist
                ArrayList result2 = TraktSyncUtils.mergeWatchlistActions(merged, null);
                int size = result2.size();
                boolean found = false;
                int i = 0;
                // The index is advanced before any continue, so entities outside the WATCHLIST
                // section are skipped without stalling the loop; the first match sets found and
                // breaks.
                while (i < size) {
                    Object element = result2.get(i);
                    i++;
                    TraktSectionSnapshotEntity it = (TraktSectionSnapshotEntity)element;
                    if (!"WATCHLIST".equals(it.sectionKey)) {
                        continue;
                    }
                    String traktId = it.traktId;
                    String slug = it.slug;
                    String imdbId = it.imdbId;
                    String tmdbId = it.tmdbId;
                    String traktIdValue = MediaIds.validNumericId(traktId);
                    String slugValue = MediaIds.nullIfBlank(slug);
                    String imdbIdValue = MediaIds.nullIfBlank(imdbId);
                    String tmdbIdValue = MediaIds.validNumericId(tmdbId);
                    MediaIds.validNumericId(null);

                    // A tmdb or trakt id match against the keys built above is enough: an entity
                    // whose tmdbId passes validNumericId to the same value as tmdbIdStr makes the
                    // result Flag(true).
                    if (TraktSyncUtils.isSameNonEmpty(tmdbIdValue, tmdbIdKey)
                            || TraktSyncUtils.isSameNonEmpty(imdbIdValue, null)
                            || TraktSyncUtils.isSameNonEmpty(traktIdValue, traktIdKey)
                            || TraktSyncUtils.isSameNonEmpty(slugValue, null)) {
                        found = true;
                        break;
                    }
                }

                return new Flag(found);
            }
        }
    }
}
