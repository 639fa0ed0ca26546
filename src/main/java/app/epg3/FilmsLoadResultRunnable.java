/*
 * Applies the outcome of a films load to FilmsActivity, checking in order whether the activity is
 * closing, not in front, superseded, failed, empty or holding data. Most exits clear the
 * hasLoaded, cancelled2 and isActive2 flags; the superseded and empty cases call startLoading
 * again, and a non-null PlaylistStore is passed on to dispatchTask.
 */
package app.epg3;

import com.albevo.wave_iptv.FilmsActivity;

import stalker.PlaylistStore;

public final class FilmsLoadResultRunnable implements Runnable {
    public final FilmsActivity activity;
    public final long requestId;
    public final long activeSourceId;
    public final long activeUserId;
    public final Exception exception;
    public final boolean hasList;
    public final PlaylistStore playlistStore;

    public FilmsLoadResultRunnable(FilmsActivity activity, long requestId, long activeSourceId, long activeUserId, Exception exception, boolean hasList, PlaylistStore playlistStore) {
        this.activity = activity;
        this.requestId = requestId;
        this.activeSourceId = activeSourceId;
        this.activeUserId = activeUserId;
        this.exception = exception;
        this.hasList = hasList;
        this.playlistStore = playlistStore;
    }

    @Override
    public final void run() {
        FilmsActivity activity = this.activity;
        long requestId = this.requestId;
        long activeSourceId = this.activeSourceId;
        long activeUserId = this.activeUserId;
        Exception exception = this.exception;
        boolean hasList = this.hasList;
        PlaylistStore playlistStore = this.playlistStore;
        if (activity.isFinishing() || activity.isDestroyed()) {
            activity.hasLoaded = false;
            activity.cancelled2 = false;
            activity.isActive2 = false;
            return;
        }

        // The only exit that leaves isActive2 set to true, while the other two flags are cleared.
        if (!activity.isResumedAndFocused()) {
            activity.hasLoaded = false;
            activity.cancelled2 = false;
            activity.isActive2 = true;
            return;
        }

        // A newer request or a different user makes this result stale.
        if (requestId != activity.requestCounter4.get() || !activity.isCurrentUser(activeSourceId, activeUserId)) {
            activity.hasLoaded = false;
            activity.cancelled2 = false;
            activity.isActive2 = false;
            // After the flags are cleared a fresh load is started for the current request and
            // user.
            activity.startLoading();
            return;
        }

        if (exception != null) {
            activity.hasLoaded = false;
            activity.cancelled2 = false;
            activity.isActive2 = false;
            return;
        }

        // With no list only hasLoaded is cleared; cancelled2 and isActive2 keep their values when
        // loading restarts.
        if (!hasList) {
            activity.hasLoaded = false;
            activity.startLoading();
            return;
        }

        if (playlistStore != null) {
            // This path leaves all three flags unchanged.
            activity.dispatchTask(playlistStore, activeSourceId, activeUserId);
            return;
        }

        // Reached when a list was reported but no store came with it, handled the same way as a
        // failure.
        activity.hasLoaded = false;
        activity.cancelled2 = false;
        activity.isActive2 = false;
    }
}
