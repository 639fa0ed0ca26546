/*
 * Runs one queued action in update-only mode or in replay mode, writing the int returned by
 * markFailed into result[0]. The constructor chosen fixes the mode: (int[], manager, entity) gives
 * mode 0, which only calls markFailed, while (manager, entity, int[]) gives mode 1. Mode 1 replays
 * the action only if the row stored under its dedupe key is still the same action. It then uses
 * the snapshots of the same user and content type to fill gaps in watchlist rows and to align
 * other rows' inWatchlist flag with the action, and finally calls markFailed.
 */
package trakt.sync;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.entity.TraktActionQueueEntity;
import com.albevo.wave_iptv.entity.TraktSectionSnapshotEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import app.sports.WatchSyncHelper;
import org.json.JSONObject;

public final class QueueActionTask implements Runnable {
    public final int mode;
    public final TraktSyncManager owner;
    public final TraktActionQueueEntity action;
    /**
     * One-slot array supplied by the caller to receive the count; in mode 1 it is left untouched
     * when the stored row no longer matches or the replay throws.
     */
    public final int[] result;

    @Override
    public void run() {
        if (this.mode == 0) {
            // Only update the queued row, without replaying it
            TraktActionQueueEntity queueItem = this.action;
            this.result[0] = this.owner.database.traktActionQueueDao().markFailed(queueItem.userId, queueItem.dedupeKey, queueItem.actionType, queueItem.createdAt, queueItem.payloadJson);
            return;
        }
        TraktSyncManager traktSyncManager = this.owner;
        AppDatabase database = traktSyncManager.database;
        TraktActionQueueEntity queueItem = this.action;
        // When the row under this dedupe key is no longer the same action, nothing is replayed,
        // patched or marked.
        if (TraktSyncUtils.isSameAction(database.traktActionQueueDao().findByDedupeKey(queueItem.userId, queueItem.dedupeKey), queueItem)) {
            // Loaded before the replay; when it is empty both patch steps below are skipped and
            // only markFailed runs.
            List<TraktSectionSnapshotEntity> oppositeWatchlistCandidates = database.traktSectionSnapshotDao().findByType(queueItem.userId, queueItem.contentType);
            try {
                new WatchSyncHelper(traktSyncManager).replayQueuedAction(queueItem);
            } catch (JSONException e) {
                // Runnable allows only unchecked exceptions, so the checked JSONException is
                // rethrown wrapped, and markFailed is then not reached.
                throw new TraktJsonException(e);
            }
            {
                String str;
                if (!oppositeWatchlistCandidates.isEmpty()) {
                    // Each watchlist row is compared with every row of the earlier list, so the
                    // cost grows with the product of both sizes.
                    List<TraktSectionSnapshotEntity> oldWatchlistRows = database.traktSectionSnapshotDao().findSnapshots(queueItem.userId, queueItem.contentType, "WATCHLIST");
                    ArrayList arrayList = new ArrayList();

                    // Copy artwork and ratings from matching snapshot rows into the watchlist rows
                    for (TraktSectionSnapshotEntity snapshotEntity : oldWatchlistRows) {
                        List<TraktSectionSnapshotEntity> traktSectionSnapshotEntities2 = oppositeWatchlistCandidates;
                        String traktIdOfWatchlistItem = snapshotEntity.traktId;
                        str = snapshotEntity.slug;
                        String imdbIdOfWatchlistItem = snapshotEntity.imdbId;
                        String tmdbIdOfWatchlistItem = snapshotEntity.tmdbId;
                        // Normalized as in MediaIds, so blank, "null", non-numeric or non-positive
                        // ids become null before matching.
                        traktIdOfWatchlistItem = MediaIds.validNumericId(traktIdOfWatchlistItem);
                        str = MediaIds.nullIfBlank(str);
                        imdbIdOfWatchlistItem = MediaIds.nullIfBlank(imdbIdOfWatchlistItem);
                        tmdbIdOfWatchlistItem = MediaIds.validNumericId(tmdbIdOfWatchlistItem);
                        MediaIds.validNumericId(null);
                        for (TraktSectionSnapshotEntity candidate : traktSectionSnapshotEntities2) {
                            String candidateTraktId = candidate.traktId;
                            String traktSlug = candidate.slug;
                            String traktImdbId = candidate.imdbId;
                            String traktTmdbId2 = candidate.tmdbId;
                            candidateTraktId = MediaIds.validNumericId(candidateTraktId);
                            traktSlug = MediaIds.nullIfBlank(traktSlug);
                            traktImdbId = MediaIds.nullIfBlank(traktImdbId);
                            traktTmdbId2 = MediaIds.validNumericId(traktTmdbId2);
                            MediaIds.validNumericId(null);
                            // One agreeing id pair is enough, checked tmdb, imdb, trakt id, then
                            // slug, so a row sharing only the imdb id still matches.
                            boolean hasMatchInWatchlistDeleteReplacementCandidates = TraktSyncUtils.isSameNonEmpty(traktTmdbId2, tmdbIdOfWatchlistItem) || TraktSyncUtils.isSameNonEmpty(traktImdbId, imdbIdOfWatchlistItem) || TraktSyncUtils.isSameNonEmpty(candidateTraktId, traktIdOfWatchlistItem) || TraktSyncUtils.isSameNonEmpty(traktSlug, str);
                            if (hasMatchInWatchlistDeleteReplacementCandidates) {
                                // The watchlist row's own value is passed first, and ratings are
                                // copied only while still null, so with several matches the first
                                // candidate that supplies a rating keeps it.
                                snapshotEntity.posterUrl = TraktSyncUtils.firstNonEmpty(snapshotEntity.posterUrl, candidate.posterUrl);
                                snapshotEntity.backdropUrl = TraktSyncUtils.firstNonEmpty(snapshotEntity.backdropUrl, candidate.backdropUrl);
                                snapshotEntity.titleLogoUrl = TraktSyncUtils.firstNonEmpty(snapshotEntity.titleLogoUrl, candidate.titleLogoUrl);
                                if (snapshotEntity.imdbRating == null) {
                                    snapshotEntity.imdbRating = candidate.imdbRating;
                                }
                                if (snapshotEntity.rottenRating == null) {
                                    snapshotEntity.rottenRating = candidate.rottenRating;
                                }
                            }
                        }

                        // Every watchlist row is added whether or not it matched, so saveAll
                        // writes back the whole section.
                        arrayList.add(snapshotEntity);
                    }

                    // Empty only when the watchlist section itself is empty, since every row is
                    // added above.
                    if (!arrayList.isEmpty()) {
                        database.traktSectionSnapshotDao().saveAll(arrayList);
                    }
                }

                // A payload that fails to parse skips only this step; the exception is ignored and
                // markFailed still runs.
                if (!oppositeWatchlistCandidates.isEmpty()) {
                    try {
                        MediaIds mediaIdsOfWatchlistAction = TraktSyncUtils.idsFromJson(new JSONObject(queueItem.payloadJson));
                        str = queueItem.actionType;
                        // Any action type other than ADD_WATCHLIST counts as a removal, so
                        // matching rows get inWatchlist set to false.
                        boolean isAddWatchlistAction = "ADD_WATCHLIST".equals(str);
                        List<TraktSectionSnapshotEntity> oppositeWatchlistRows = new ArrayList();

                        for (TraktSectionSnapshotEntity candidate : oppositeWatchlistCandidates) {
                            if (!"WATCHLIST".equals(candidate.sectionKey)) {
                                // Watchlist-section rows are skipped here, and only rows whose
                                // flag actually changes are saved: e.g. an add leaves rows that
                                // are already true untouched.
                                boolean shouldSetOppositeWatchlistValue = candidate.inWatchlist != isAddWatchlistAction;
                                if (shouldSetOppositeWatchlistValue && TraktSyncUtils.matchesIds(candidate, mediaIdsOfWatchlistAction)) {
                                    candidate.inWatchlist = isAddWatchlistAction;
                                    oppositeWatchlistRows.add(candidate);
                                }
                            }
                        }

                        if (!oppositeWatchlistRows.isEmpty()) {
                            database.traktSectionSnapshotDao().saveAll(oppositeWatchlistRows);
                        }
                    } catch (JSONException ignored) {
                    }
                }

                // Reached after both patch steps have run or been skipped.
                this.result[0] = database.traktActionQueueDao().markFailed(queueItem.userId, queueItem.dedupeKey, queueItem.actionType, queueItem.createdAt, queueItem.payloadJson);
            }
        }

    }

    /**
     * Replay constructor, mode 1.
     */
    public QueueActionTask(TraktSyncManager traktSyncManager, TraktActionQueueEntity traktActionQueueEntity, int[] result) {
        this.mode = 1;
        this.owner = traktSyncManager;
        this.action = traktActionQueueEntity;
        this.result = result;
    }

    /**
     * Update-only constructor, mode 0; only the argument order tells it apart from the replay
     * constructor.
     */
    public QueueActionTask(int[] result, TraktSyncManager traktSyncManager, TraktActionQueueEntity traktActionQueueEntity) {
        this.mode = 0;
        this.result = result;
        this.owner = traktSyncManager;
        this.action = traktActionQueueEntity;
    }
}
