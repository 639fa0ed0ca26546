package app.details;

import com.albevo.wave_iptv.SerieDetailsActivity;

/**
 * Told by the series page's scroll view when focus lands outside the header area (seasons,
 * episodes, the spotlight panel): the user has moved on, so a pending return of focus to the
 * header's actions (after the player, or on the next bind of the play button) is dropped and a
 * later bind does not pull focus back up.
 */
public final class HeaderFocusWatcher {
    public final SerieDetailsActivity activity;

    public HeaderFocusWatcher(SerieDetailsActivity activity) {
        this.activity = activity;
    }

    public void onFocusLeft() {
        activity.focusRestoreNeeded = false;
        activity.navigatingToPlayer = false;
    }
}
