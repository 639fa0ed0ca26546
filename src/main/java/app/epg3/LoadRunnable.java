/*
 * Posted step of the FilmsActivity content-loading chain. It first reports the sync outcome, then
 * drops itself if any newer request, profile or lifecycle change made it stale. Otherwise it
 * either applies the load now, when the page version matches and the screen is resumed and
 * focused, or hands it to queueLoad for later.
 */
package app.epg3;

import android.view.animation.DecelerateInterpolator;

import com.albevo.wave_iptv.FilmsActivity;

import app.sports.IdFilter;

public final class LoadRunnable implements Runnable {
    public final FilmsActivity activity;
    public final String query;
    public final IdFilter idFilter;
    public final long itemId;
    public final long position;
    public final long generation;
    public final long token;
    public final long delayMs;
    public final ActivityTask callback;
    public final boolean silent;
    public final boolean forceReload;
    public final long version;

    public LoadRunnable(FilmsActivity activity, long itemId, long delayMs, long generation, long position, boolean forceReload, long token, long version, String query, ActivityTask callback, IdFilter idFilter, boolean silent) {
        this.activity = activity;
        this.itemId = itemId;
        this.query = query;
        this.idFilter = idFilter;
        this.position = position;
        this.generation = generation;
        this.token = token;
        this.delayMs = delayMs;
        this.forceReload = forceReload;
        this.version = version;
        this.silent = silent;
        this.callback = callback;
    }

    @Override // java.lang.Runnable
    public final void run() {
        DecelerateInterpolator decelerateInterpolator = FilmsActivity.DECELERATE_INTERPOLATOR;
        FilmsActivity activity = this.activity;
        // Runs before every staleness check, so the sync result is recorded even when this load is
        // then dropped.
        activity.handleSyncResult(this.itemId, this.delayMs, false);
        // Stale when the static requestSequence no longer equals generation, the activity is
        // closing, or the item and position no longer match the current profile.
        if (FilmsActivity.requestSequence.get() != this.generation || activity.isFinishing() || activity.isDestroyed() || !activity.matchesCurrentProfile(this.itemId, this.position)) {
            return;
        }
        boolean forceReload = this.forceReload;
        long token = this.token;
        // Only forced reloads are pinned to activeRequestId; a non-forced load skips this check.
        if (forceReload && activity.activeRequestId.get() != token) {
            return;
        }
        String query = this.query;
        ActivityTask callback = this.callback;
        if (this.version == activity.pageSequence.get() && activity.isResumedAndFocused()) {
            activity.toggleItemState(query, this.idFilter);
            // The empty snapshot is applied only for non-silent, undelayed loads; delayMs of 500
            // skips it.
            if (!this.silent && this.delayMs <= 0) {
                activity.tryApplyResult(GroupSnapshot.empty(), query, this.itemId, this.position, this.generation, token, forceReload, this.version, callback);
            }
        } else {
            // Deferred when the page sequence moved past version or the screen lacks focus; query,
            // token, forceReload and callback travel with it.
            activity.queueLoad(query, token, forceReload, callback);
        }
    }
}
