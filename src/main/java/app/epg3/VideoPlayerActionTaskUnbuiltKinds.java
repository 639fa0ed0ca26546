// Kinds of VideoPlayerActionTask that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.epg3;

import android.text.TextUtils;

import app.subtitle.SubtitleAppearanceHelper;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.SerieEntity;

import java.util.concurrent.ExecutorService;
import com.albevo.wave_iptv.VideoPlayerActivity;

/**
 * Runs one of two player-screen actions chosen by the action code passed at construction; any code
 * other than 5 or 13 does nothing.
 */
public final class VideoPlayerActionTaskUnbuiltKinds implements Runnable {
    public final int action;
    public final VideoPlayerActivity activity;

    public VideoPlayerActionTaskUnbuiltKinds(VideoPlayerActivity videoPlayerActivity, int i) {
        this.action = i;
        this.activity = videoPlayerActivity;
    }

    @Override
    public final void run() {
        int i = this.action;
        VideoPlayerActivity videoPlayerActivity = this.activity;
        // str starts as null, so a missing series reaches the isEmpty check below as empty and
        // nothing changes.
        String str = null;
        switch (i) {
            case 5:
                // The two callbacks handed to the dialog are VideoPlayerActionTask kinds 18 and 7;
                // a delayed refresh with argument 3 is posted only when the call returns null and
                // the activity is neither finishing nor destroyed.
                if (SubtitleAppearanceHelper.showAppearanceDialog(videoPlayerActivity, videoPlayerActivity.subtitleView, new VideoPlayerActionTask(videoPlayerActivity, 18), new VideoPlayerActionTask(videoPlayerActivity, 7)) == null && !videoPlayerActivity.isFinishing() && !videoPlayerActivity.isDestroyed()) {
                    videoPlayerActivity.postDelayedRefresh(3);
                    return;
                }
                return;
            case 13:
                ExecutorService executorService10 = VideoPlayerActivity.backgroundExecutor;
                try {
                    AppDatabase database = AppDatabase.getInstance(videoPlayerActivity.getApplicationContext());
                    // The series is looked up by the current episode's series, source and profile
                    // ids together.
                    SerieEntity serie = videoPlayerActivity.findSerie(database, videoPlayerActivity.currentEpisode.seriesId, videoPlayerActivity.currentEpisode.sourceId, videoPlayerActivity.currentEpisode.profileId);
                    if (serie != null) {
                        str = serie.backdropUrl;
                    }
                    if (!TextUtils.isEmpty(str)) {
                        videoPlayerActivity.seriesTitle = str;
                        // The same backdrop URL is stored in seriesTitle and handed to the posted
                        // VideoPlaybackTask of kind 3.
                        videoPlayerActivity.postIfAlive(new VideoPlaybackTask(videoPlayerActivity, str, 3));
                        return;
                    }
                    return;
                } catch (Exception unused5) {
                    return;
                }
        }
    }
}
