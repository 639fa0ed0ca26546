/*
 * Finishes opening a group after its data has loaded, doing nothing if the load is stale. The
 * constructor sets mode: the one taking title before groupKey gives 0, and the one taking groupKey
 * before title gives 1, which runs the default branch. Each branch first checks requestId and
 * expectedId against the activity's current counters, so results from an earlier request are
 * dropped. A null group then takes a fallback; otherwise the group goes to checkGroupAndRun along
 * with two follow-up tasks.
 */
package app.epg3;

import android.view.animation.DecelerateInterpolator;

import app.database.dao.DispatchRunnable;

import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.entity.GroupEntity;

public final class LoadedGroupOpenTask implements Runnable {
    public final int mode;
    public final FilmsActivity activity;
    public final long requestId;
    public final long expectedId;
    public final GroupEntity group;
    public final String title;
    public final long groupKey;

    public LoadedGroupOpenTask(FilmsActivity activity, long requestId, long expectedId, GroupEntity group, String title, long groupKey) {
        this.mode = 0;
        this.activity = activity;
        this.requestId = requestId;
        this.expectedId = expectedId;
        this.group = group;
        this.title = title;
        this.groupKey = groupKey;
    }

    public LoadedGroupOpenTask(FilmsActivity activity, long requestId, long expectedId, GroupEntity group, long groupKey, String title) {
        this.mode = 1;
        this.activity = activity;
        this.requestId = requestId;
        this.expectedId = expectedId;
        this.group = group;
        this.groupKey = groupKey;
        this.title = title;
    }

    @Override
    public final void run() {
        GroupEntity group;
        switch (this.mode) {
            case 0:
                FilmsActivity activity = this.activity;
                DecelerateInterpolator DECELERATE_INTERPOLATOR = FilmsActivity.DECELERATE_INTERPOLATOR;
                // Mode 0 proceeds only while a cloud load is pending, the clock still treats
                // requestId as current, and the playlist id still equals expectedId. A null group
                // resets the activity's state.
                if (activity.isCloudPending() && activity.clock.isCurrent(this.requestId) && this.activity.currentPlaylistId == this.expectedId) {
                    if (this.group == null) {
                        this.activity.resetState();
                        return;
                    }
                    group = this.group;
                    FilmsActivity activity2 = this.activity;
                    activity2.checkGroupAndRun(group, false, null, new FilmsGroupClickTask((FilmsActivity) activity2, this.expectedId, (GroupEntity) group, this.title, this.groupKey), new FilmsGroupActionTask(activity2, group, 1));
                    return;
                }
                return;
            default:
                FilmsActivity activity3 = this.activity;
                // Mode 1 needs a pending load, requestCounter2 equal to requestId and pageSequence
                // equal to expectedId.
                if (activity3.hasPendingLoad && this.requestId == activity3.requestCounter2.get() && this.expectedId == this.activity.pageSequence.get()) {
                    if (this.group == null) {
                        FilmsActivity activity4 = this.activity;
                        String contentType = activity4.contentType;
                        long groupKey = this.groupKey;
                        // Without a group entity, the content is loaded directly by groupKey,
                        // using the playlist id resolved for that key.
                        activity4.loadContent(groupKey, activity4.resolveEntityPlaylistId(groupKey), this.title, contentType);
                        return;
                    }
                    group = this.group;
                    // The display name is the custom name when one is set, otherwise the original
                    // name.
                    String customName = group.getCustomName() != null ? group.getCustomName() : group.getOriginalName();
                    String filterName = FilmsActivity.toFilterName(group.getType());
                    FilmsActivity activity5 = this.activity;
                    activity5.checkGroupAndRun(group, true, null, new DispatchRunnable(29, activity5, group, customName, filterName), new FilmsUiTask(activity5, 8));
                    return;
                }
                return;
        }
    }
}
