package app.epg3;

import com.albevo.wave_iptv.FilmsActivity;

/**
 * Posted by FocusSelectListener 300 ms after a group row takes focus: selects that group (by the
 * row's group id, or by its position when the row has no group). Kind 0 is the only kind.
 */
public final class GroupFocusRunnable implements Runnable {
    public final FilmsActivity activity;
    public final int position;
    public final DownloadTask group;

    public GroupFocusRunnable(FilmsActivity activity, int position, DownloadTask group, int kind) {
        this.activity = activity;
        this.position = position;
        this.group = group;
    }

    @Override
    public void run() {
        if (activity.pendingFocusTask == this) {
            activity.pendingFocusTask = null;
        }
        if (group != null) {
            activity.selectGroup(group.id);
        } else {
            activity.selectGroupAt(position);
        }
    }
}
