package app.epg3;

import com.albevo.wave_iptv.M3ULoadingActivity;

import app.playback.Action;
import app.ui2.DeferredActionTask;
import trakt.sync.ThrowingRunnable;

/**
 * Code 0 runs the count queries only for their side effects and discards the results, then warms
 * the database up (WarmupDao).
 * Any other code posts the TV, video and music counts to the UI thread through DeferredActionTask.
 * SyncImporter.runWithObserver runs it as a ThrowingRunnable.
 */
public final class ChannelCountTask implements Action, ThrowingRunnable {
    public final int code;
    public final M3ULoadingActivity activity;

    public ChannelCountTask(M3ULoadingActivity activity, int code) {
        this.code = code;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (code) {
            case 0:
                activity.database.videoDao().getCount();
                activity.database.musicDao().getCount();
                activity.database.chaineTVDao().getCount();
                activity.database.warmupDao().warmUp();
                break;
            default:
                int video = activity.database.videoDao().getCount();
                int music = activity.database.musicDao().getCount();
                int tv = activity.database.chaineTVDao().getCount();
                activity.runOnUiThread(new DeferredActionTask(activity, tv, video, music, 1));
                break;
        }
    }
}
