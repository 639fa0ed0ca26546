/*
 * Listener for a yes/no result that forwards it, with the context captured at construction, to a
 * GroupUnlockTask run on the FilmsActivity UI thread. The callback makes no decision of its own.
 * The boolean, the refresh flag and both runnables are handed on unchanged, so GroupUnlockTask
 * decides what runs next.
 */
package app.epg3;

import android.view.animation.DecelerateInterpolator;

import account.ResultListener;

import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.entity.GroupEntity;

public final class FilmsResultCallback implements ResultListener {

    public final FilmsActivity activity;
    public final long playlistId;
    public final long groupId;
    public final long filmId;
    /**
     * A boxed Long, so it may be null; it is only passed on.
     */
    public final Long parentGroupId;
    public final long requestId;
    public final GroupEntity group;
    public final Runnable onUnlocked;
    public final boolean shouldRefresh;
    public final Runnable onDenied;

    public FilmsResultCallback(FilmsActivity filmsActivity, long playlistId, long groupId, long filmId, Long parentGroupId, long requestId, GroupEntity groupEntity, Runnable onUnlocked, boolean shouldRefresh, Runnable onDenied) {
        this.activity = filmsActivity;
        this.playlistId = playlistId;
        this.groupId = groupId;
        this.filmId = filmId;
        this.parentGroupId = parentGroupId;
        this.requestId = requestId;
        this.group = groupEntity;
        this.onUnlocked = onUnlocked;
        this.shouldRefresh = shouldRefresh;
        this.onDenied = onDenied;
    }

    @Override // account.ResultListener
    public final void onResult(boolean result) {
        DecelerateInterpolator decelerateInterpolator = FilmsActivity.DECELERATE_INTERPOLATOR;
        // The argument order must match the GroupUnlockTask constructor, with result placed
        // between the group and the two runnables.
        this.activity.runOnUiThread(new GroupUnlockTask(this.activity, this.playlistId, this.groupId, this.filmId, this.parentGroupId, this.requestId, this.group, result, this.onUnlocked, this.shouldRefresh, this.onDenied));
    }
}
