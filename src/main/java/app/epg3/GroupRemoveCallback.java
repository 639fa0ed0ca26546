/*
 * Handles the two answers of a dialog about a group change in FilmsActivity, acting only while the
 * request is still current. Both callbacks first check activity.clock.isCurrent(token), then
 * isStateChanged with the stored range, parent, series and group ids. A cancel on a current
 * request shows the group as locked through showLockedGroup and runs onDone. A backup choice hides
 * the overlay, applies the change through clock.applyGroupChange, and always runs the given
 * dispatcher.
 */
package app.epg3;

import android.widget.Button;

import app.callbacks2.DispatchRunnable;
import app.ui2.BackupChoiceCallback;
import app.ui2.CancelCallback;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.entity.GroupEntity;

public final class GroupRemoveCallback implements BackupChoiceCallback, CancelCallback {
    public final FilmsActivity activity;
    /**
     * token is checked against activity.clock so that an answer arriving after a newer request is
     * ignored.
     */
    public final long token;
    public final long rangeStart;
    public final long rangeEnd;
    public final Long parentId;
    public final long seriesId;
    public final GroupEntity group;
    /**
     * onDone may be null; it runs after a cancel that still applies, or after a change that
     * applyGroupChange accepted.
     */
    public final Runnable onDone;

    public GroupRemoveCallback(FilmsActivity activity, long token, long rangeStart, long rangeEnd, Long parentId, long seriesId, GroupEntity group, Runnable onDone) {
        this.activity = activity;
        this.token = token;
        this.rangeStart = rangeStart;
        this.rangeEnd = rangeEnd;
        this.parentId = parentId;
        this.seriesId = seriesId;
        this.group = group;
        this.onDone = onDone;
    }

    @Override
    public final void onCancelled() {
        FilmsActivity activity = this.activity;
        if (activity.clock.isCurrent(this.token)) {
            long groupId = this.group.getId();
            if (!activity.isStateChanged(this.rangeStart, this.rangeEnd, this.parentId, this.seriesId, groupId)) {
                activity.showLockedGroup(activity.groupDisplayName(this.group));
                Runnable runnable = this.onDone;
                if (runnable != null) {
                    runnable.run();
                }
            }
        }
    }

    @Override
    public final void onBackupChoice(DispatchRunnable dispatchRunnable, Button button) {
        FilmsActivity activity = this.activity;
        if (activity.clock.isCurrent(this.token)) {
            long groupId = this.group.getId();
            if (!activity.isStateChanged(this.rangeStart, this.rangeEnd, this.parentId, this.seriesId, groupId)) {
                activity.hideOverlay();
                // dispatchRunnable runs on every path, whether the change applied, was rejected,
                // or the request was stale; onDone runs only after applyGroupChange returns true.
                if (!activity.clock.applyGroupChange(this.token, this.rangeStart, this.seriesId, this.group.getId())) {
                    dispatchRunnable.run();
                    return;
                }
                dispatchRunnable.run();
                if (this.onDone != null) {
                    this.onDone.run();
                }
                return;
            }
        }
        dispatchRunnable.run();
    }

}
