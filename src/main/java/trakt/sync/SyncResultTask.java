/*
 * Publishes a freshly fetched watchlist as the stored section for a profile, then builds a
 * SectionSnapshot from it and the profile's queued Trakt actions for that content type. The task
 * commits only if nothing has moved: the presentation revision and the stored last_sync_at must
 * both still equal the values captured at construction. On success it saves the section, bumps the
 * revision and writes the snapshot into slot 0 of the shared resultHolder array, so a caller that
 * finds that slot unchanged knows the commit was skipped.
 */
package trakt.sync;

import android.content.SharedPreferences;

import app.ui.ContentType;

import java.util.ArrayList;

/** Publishes a watchlist snapshot only while the same profile and revision remain active. */
public final class SyncResultTask implements Runnable {
    @Override
    public final void run() {
        TraktSyncManager manager = owner;
        TraktSyncCache p = manager.syncSettings;
        long currentRevision = p.getPresentationRevision(accountId);
        if (revision != currentRevision) return;
        // The snapshot is only published if no newer sync has been recorded meanwhile.
        long storedLastSyncAt = ((SharedPreferences) manager.syncSettings.prefs).getLong(
                TraktSyncCache.userKey(accountId, "last_sync_at"), 0L);
        if (lastSyncAt != storedLastSyncAt) return;

        ListType section = ListType.WATCHLIST;
        ContentType type = mediaType;
        ArrayList watchlist = items;
        manager.saveSection(accountId,
                type, section, watchlist);
        TraktSyncUtils.bumpPresentationRevision(manager, accountId);

        ArrayList history = manager.database.traktActionQueueDao()
                .findByContentType(accountId, type.name());
        resultHolder[0] = new SectionSnapshot(accountId, type, timestamp, label, watchlist, history);
    }

    /**
     * The jobId argument is stored as revision, and the revision argument is stored as timestamp.
     */
    public SyncResultTask(long jobId, TraktSyncManager controller, long profileId, long modifiedAt, ContentType type, ArrayList items, SectionSnapshot[] namedResult, long revision, String profileName) {
        this.revision = jobId;
        this.owner = controller;
        this.accountId = profileId;
        this.lastSyncAt = modifiedAt;
        this.mediaType = type;
        this.items = items;
        this.resultHolder = namedResult;
        this.timestamp = revision;
        this.label = profileName;
    }

    public final long revision;
    public final TraktSyncManager owner;
    public final long accountId;
    public final long lastSyncAt;
    public final ContentType mediaType;
    public final ArrayList items;
    public final SectionSnapshot[] resultHolder;
    public final long timestamp;
    public final String label;
}
