/*
 * Reconciles a finished section load with the retry state that FilmsActivity shares through two
 * ConcurrentHashMaps: retryAttempts counts attempts per request key, and pendingRetries holds at
 * most one scheduled GroupReloadTask per key, posted on mainHandler. A sync token that no longer
 * matches the SessionManager's cancels all retry state for the key. A failure (error set)
 * schedules the next retry using FilmsActivity.RETRY_DELAYS_MS. A success clears the counters,
 * drops the section's cached data and, when the matching tab is visible, posts a
 * DeferredReloadTask after 300 ms.
 */
package app.epg3;

import android.os.Handler;

import com.albevo.wave_iptv.FilmsActivity;

import java.util.concurrent.ConcurrentHashMap;

import account.SessionManager;

import app.prefs.Prefs;

/**
 * Handles the outcome of a section load: schedules retries after a failure
 * and refreshes the visible section after a success.
 */
public final class LoadRetryTask implements Runnable {
    public final FilmsActivity activity;
    public final long syncToken;
    public final String requestKey;
    public final Throwable error;
    public final long profileId;
    public final String category;
    public final String contentType;
    /**
     * Only Boolean.TRUE triggers the refresh; null or FALSE without an error only clears the retry
     * state.
     */
    public final Boolean succeeded;

    public LoadRetryTask(FilmsActivity activity, long syncToken, String requestKey, Throwable error, long profileId, String category, String contentType, Boolean succeeded) {
        this.activity = activity;
        this.syncToken = syncToken;
        this.requestKey = requestKey;
        this.error = error;
        this.profileId = profileId;
        this.category = category;
        this.contentType = contentType;
        this.succeeded = succeeded;
    }

    @Override
    public final void run() {
        FilmsActivity activity = this.activity;
        ConcurrentHashMap retryAttempts = activity.retryAttempts;
        ConcurrentHashMap pendingRetries = activity.pendingRetries;
        // Once the activity is finishing or destroyed nothing is done, and any pending retry for
        // the key is left as it is.
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            SessionManager manager = activity.profileManager;
            // Falls back to SessionManager.getInstance when the activity has no manager of its
            // own.
            SessionManager profiles = manager == null ? SessionManager.getInstance(activity.getApplicationContext()) : manager;
            long currentToken = profiles.getSyncToken();
            long syncToken = this.syncToken;
            String requestKey = this.requestKey;
            // The sync state changed since this load started: drop any pending retry.
            if (currentToken != syncToken) {
                // Both the map entry and the posted callback are removed, so the stale retry
                // neither runs nor blocks a future retry for this key through the containsKey
                // check below.
                Runnable runnable = (Runnable) pendingRetries.remove(requestKey);
                if (runnable != null) {
                    Handler handler = activity.mainHandler;
                    if (handler != null) {
                        handler.removeCallbacks(runnable);
                    }
                }
                retryAttempts.remove(requestKey);
                return;
            }
            Throwable error = this.error;
            long profileId = this.profileId;
            String contentType = this.contentType;
            if (error != null) {
                // A retry already queued for this key absorbs the failure, so the attempt counter
                // is not advanced twice.
                if (!pendingRetries.containsKey(requestKey)) {
                    int attempt = (Integer) retryAttempts.getOrDefault(requestKey, 0);
                    long[] delays = FilmsActivity.RETRY_DELAYS_MS;
                    // Example: if RETRY_DELAYS_MS had three entries, failures with attempt 0, 1
                    // and 2 schedule retries after delays[0], delays[1] and delays[2]; the next
                    // failure sees attempt 3, removes the counter and schedules nothing, so a
                    // later failure starts again from delays[0].
                    if (attempt >= delays.length) {
                        retryAttempts.remove(requestKey);
                    } else {
                        long delay = delays[attempt];
                        retryAttempts.put(requestKey, attempt + 1);
                        GroupReloadTask retry = new GroupReloadTask(profileId, syncToken, activity, requestKey, contentType, category);
                        // putIfAbsent covers another thread inserting a retry for the same key
                        // after the containsKey check; only the entry that wins is posted.
                        if ((Runnable) pendingRetries.putIfAbsent(requestKey, retry) == null) {
                            activity.mainHandler.postDelayed(retry, delay);
                        }
                    }
                }
                // A failure for the visible tab's content type also flags a reload: playlist
                // grouping always sets pendingPlaylistReload, otherwise pendingProfileReload is
                // set only when the load was for the active profile.
                if (activity.screenActive && contentType.equalsIgnoreCase(FilmsActivity.contentTypeForTab(activity.selectedTab))) {
                    if ("grouped_by_playlist".equals(Prefs.groupingMode(activity))) {
                        activity.pendingPlaylistReload = true;
                        return;
                    }
                    if (profiles.getActiveProfileId() == profileId) {
                        activity.pendingProfileReload = true;
                        return;
                    }
                }
            } else {
                // Any load without an error clears the key's retry bookkeeping the same way the
                // stale-token path does.
                Runnable runnable = (Runnable) pendingRetries.remove(requestKey);
                if (runnable != null) {
                    Handler handler = activity.mainHandler;
                    if (handler != null) {
                        handler.removeCallbacks(runnable);
                    }
                }
                retryAttempts.remove(requestKey);
                if (Boolean.TRUE.equals(this.succeeded)) {
                    // Any content type other than series, compared case-insensitively, maps to the
                    // films section; "SERIES" gives "series" and "movie" gives "films".
                    String section = !"series".equalsIgnoreCase(contentType) ? "films" : "series";
                    // Both caches are dropped even when the tab is not on screen, so the section
                    // counts as unloaded either way.
                    activity.loadedSections.remove(section);
                    FilmsActivity.invalidateCatalogCache();
                    if (activity.screenActive && contentType.equalsIgnoreCase(FilmsActivity.contentTypeForTab(activity.selectedTab))) {
                        boolean groupedByPlaylist = "grouped_by_playlist".equals(Prefs.groupingMode(activity));
                        SessionManager currentManager = activity.profileManager;
                        SessionManager currentProfiles = currentManager == null ? SessionManager.getInstance(activity.getApplicationContext()) : currentManager;
                        // In playlist grouping mode the reload is scheduled for any profile;
                        // otherwise only when the load belonged to the active profile.
                        if (groupedByPlaylist || currentProfiles.getActiveProfileId() == profileId) {
                            if (groupedByPlaylist) {
                                activity.pendingPlaylistReload = true;
                            } else {
                                activity.pendingProfileReload = true;
                            }
                            // Incrementing reloadGeneration first gives this reload a number above
                            // that of any reload posted earlier, and the number is passed to
                            // DeferredReloadTask with the sync token.
                            long generation = activity.reloadGeneration.incrementAndGet();
                            activity.mainHandler.postDelayed(new DeferredReloadTask(activity, generation, syncToken, contentType, profileId, 3), 300L);
                        }
                    }
                }
            }
        }
    }
}
