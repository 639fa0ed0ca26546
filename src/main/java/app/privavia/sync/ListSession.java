/*
 * Ties a list name and key to one account item and checks that the repository session and revision
 * are still those it was built for. resolveBinding turns the name and key into a MediaId and
 * prefers a stored DAO binding that adds an IMDb id. notifyIfChanged reports "session_changed"
 * through StalkerCallbackHandler when isSessionValid fails.
 */
package app.privavia.sync;

import android.content.Context;
import android.support.v4.media.session.h_2;

import app.onboarding.callbacks.LatencyCache;

import com.albevo.wave_iptv.privavia.persistence.PrivaViaBindingEntity;

import integration.IntegrationStore;

import stalker.StalkerCallbackHandler;

public final class ListSession {
    public final PrivaViaRepository database;
    public final LatencyCache target;
    public final long itemId;
    public final String listName;
    public final String listKey;
    public final long timestamp;
    public final long revision;

    public ListSession(PrivaViaRepository database, LatencyCache target, long itemId, String listName, String listKey, long timestamp, long revision) {
        this.database = database;
        this.target = target;
        this.itemId = itemId;
        this.listName = listName;
        this.listKey = listKey;
        this.timestamp = timestamp;
        this.revision = revision;
    }

    public final void notifyIfChanged() {
        if (isSessionValid()) {
            return;
        }
        StalkerCallbackHandler.throwFailure("session_changed");
    }

    public final boolean isSessionValid() {
        PrivaViaRepository privaViaRepository = this.database;
        LatencyCache latencyCache = this.target;
        long j = latencyCache.maxSize;
        // The revision read for target.maxSize is compared with the itemId field, so a session
        // built with an older value reports invalid.
        return privaViaRepository.session.isCurrentSession(latencyCache) && h_2.isPrivaViaSettled(privaViaRepository, j) && IntegrationStore.getRevision(privaViaRepository.context, j) == this.itemId;
    }

    public final MediaId resolveBinding() {
        MediaId mediaId;
        String str = this.listName;
        try {
            // If the MediaId constructor rejects the name and key, the candidate is null and any
            // stored binding may be used.
            mediaId = new MediaId(str, this.listKey, (String) null, (Integer) null, (Integer) null, this.timestamp, this.revision);
        } catch (IllegalArgumentException unused) {
            mediaId = null;
        }
        for (PrivaViaBindingEntity privaViaBindingEntity : (java.util.List<PrivaViaBindingEntity>) this.database.getDao().findBindingsForContent(this.target.maxSize, (String) this.target.store, this.target.currentSize, this.timestamp, this.revision, str)) {
            // A binding is taken when there is no candidate, when the binding has an empty tmdbId,
            // or when its tmdbId matches the candidate's. The first one that builds a valid
            // MediaId wins, and it keeps the candidate's tmdbId when there is one.
            if (mediaId == null || privaViaBindingEntity.tmdbId.isEmpty() || mediaId.tmdbId.equals(privaViaBindingEntity.tmdbId)) {
                try {
                    String str2 = mediaId != null ? mediaId.tmdbId : privaViaBindingEntity.tmdbId;
                    String str3 = privaViaBindingEntity.imdbId;
                    return new MediaId(str, str2, str3, (Integer) null, (Integer) null, this.timestamp, this.revision);
                } catch (IllegalArgumentException unused2) {
                }
            }
        }
        // Without a usable binding the candidate is returned as it is, which may be null.
        return mediaId;
    }
}
