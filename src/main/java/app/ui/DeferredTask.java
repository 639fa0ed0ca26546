/*
 * Runs one of three deferred steps chosen by kind, which each constructor sets: 0 publishes a sync
 * result, 1 retries focusing a view, and any other kind re-sticks a child view in a list. The
 * remaining fields carry that step's arguments, so one Runnable class serves all three. Instances
 * are immutable and can be posted or scheduled, then run.
 */
package app.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.albevo.wave_iptv.PlaylistSettingsFragment;
import com.albevo.wave_iptv.utils.StickyLinearLayoutManager;
import com.albevo.wavetvplayer.R;

public final class DeferredTask implements Runnable {
    public final int kind;
    public final Object owner;
    public final Object target;
    public final int code;
    public final int index;
    public final boolean flag;

    public DeferredTask(SyncRepository owner, PendingTask target, int code, int index, boolean flag) {
        kind = 0;
        this.owner = owner;
        this.target = target;
        this.code = code;
        this.index = index;
        this.flag = flag;
    }

    public DeferredTask(PlaylistSettingsFragment owner, View target, boolean flag, int code, int index) {
        kind = 1;
        this.owner = owner;
        this.target = target;
        this.flag = flag;
        this.code = code;
        this.index = index;
    }

    public DeferredTask(StickyLinearLayoutManager owner, int code, int index, RecyclerView target, boolean flag) {
        kind = 2;
        this.owner = owner;
        this.code = code;
        this.index = index;
        this.target = target;
        this.flag = flag;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                SyncRepository repo = (SyncRepository) owner;
                PendingTask task = (PendingTask) target;
                // remove(key, value) succeeds only while this exact task is still cached under its
                // key. A newer task stored under the same key, or a second run of this one, makes
                // this run do nothing.
                if (repo.itemCache.remove(task.cacheKey, task)) {
                    // A task that is no longer current publishes state 1 only if the live state
                    // still matches the task's three values; otherwise nothing is published.
                    if (!repo.isStillCurrent(task)) {
                        androidx.lifecycle.MutableLiveData liveData = (androidx.lifecycle.MutableLiveData) repo.syncState;
                        PlaybackState state = (PlaybackState) liveData.getValue();
                        if (state != null && state.playlistId == task.groupId && state.position == task.mode && state.seriesId == task.startTime) {
                            repo.publishState(task, 1, 0, false);
                        }
                    } else if (!repo.isSignedIn()) {
                        // A signed-out user gets state 4 with the premium message instead of the
                        // requested result.
                        repo.publishState(task, 4, R.string.my_wave_integrations_premium_message, false);
                    } else {
                        // For code 3, a failed API task becomes state 4 with the generic error. A
                        // missing task, or one that succeeded, publishes as requested.
                        if (code == 3) {
                            Task apiTask = task.pendingTask;
                            if (apiTask != null && !apiTask.isSuccessful()) {
                                repo.publishState(task, 4, R.string.cloud_sync_error_generic, false);
                                return;
                            }
                        }
                        repo.publishState(task, code, index, flag);
                    }
                }
                return;
            }
            case 1: {
                PlaylistSettingsFragment fragment = (PlaylistSettingsFragment) owner;
                View view = (View) target;
                // Each retry passes an attempt count one higher, so attempt 2 schedules attempt 3.
                int nextAttempt = index + 1;
                fragment.requestFocusWithRetry(view, flag, code, nextAttempt);
                return;
            }
            default: {
                StickyLinearLayoutManager lm = (StickyLinearLayoutManager) owner;
                RecyclerView recyclerView = (RecyclerView) target;
                // If the layout manager's request id has changed since this task was built, the
                // task does nothing.
                if (code != lm.scrollRequestId) return;
                View view2 = lm.findViewByPosition(index);
                // If no view is laid out at the position, nothing happens.
                if (view2 != null) {
                    lm.stickChildInPlace(recyclerView, view2, flag);
                    return;
                }
                return;
            }
        }
    }
}
