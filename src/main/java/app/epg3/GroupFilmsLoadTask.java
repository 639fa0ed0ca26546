/*
 * Carries the arguments of one FilmsActivity.loadFilms call so the call can run later as a
 * Runnable. The constructor stores the values in the same order loadFilms takes them. Both
 * branches pass those stored values unchanged. The variant only decides the final boolean
 * argument: false for 0 and true for any other value.
 */
package app.epg3;

import android.view.animation.DecelerateInterpolator;

import com.albevo.wave_iptv.FilmsActivity;
import app.core.PlaylistCloner;

public final class GroupFilmsLoadTask implements Runnable {

    public final int variant;

    public final FilmsActivity activity;

    public final String groupKey;

    public final long startId;

    public final long endId;

    public final String title;

    public final long offset;

    public final long requestId;

    public final PlaylistCloner cloner;

    public GroupFilmsLoadTask(FilmsActivity activity, String str, long j, long j2, String str2, long j3, long j4, PlaylistCloner playlistCloner, int i) {
        this.variant = i;
        this.activity = activity;
        this.groupKey = str;
        this.startId = j;
        this.endId = j2;
        this.title = str2;
        this.offset = j3;
        this.requestId = j4;
        this.cloner = playlistCloner;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Example: variant 0 calls loadFilms(..., cloner, false), while variant 1 or 7 calls
        // loadFilms(..., cloner, true).
        switch (this.variant) {
            case 0: {
                DecelerateInterpolator interpolator = FilmsActivity.DECELERATE_INTERPOLATOR;
                this.activity.loadFilms(this.groupKey, this.startId, this.endId, this.title, this.offset, this.requestId, this.cloner, false);
                return;
            }
            default: {
                DecelerateInterpolator interpolator = FilmsActivity.DECELERATE_INTERPOLATOR;
                this.activity.loadFilms(this.groupKey, this.startId, this.endId, this.title, this.offset, this.requestId, this.cloner, true);
                return;
            }
        }
    }
}
