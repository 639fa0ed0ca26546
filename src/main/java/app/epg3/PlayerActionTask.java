/*
 * Delivers the result of a subtitle action to the video player activity, with the text field
 * choosing the action. Each case first checks that its request still applies, so a late result for
 * an older film or search is ignored. Case 0 fetches subtitles, cases 1 and 2 show the generic
 * error toast, case 3 shows the no-TMDB-id message, and any other value shows the generic error.
 * Cases 3 and the default also close the dialog.
 */
package app.epg3;

import android.text.TextUtils;
import android.widget.Toast;

import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wavetvplayer.R;

import java.util.concurrent.ExecutorService;

public final class PlayerActionTask implements Runnable {
    public final VideoPlayerActivity activity;
    public final int requestId;
    public final int text;
    public final String type;

    /**
     * The parameters come in a different order from the fields: the activity, then the request id,
     * then the type, then the selector stored in text.
     */
    public PlayerActionTask(VideoPlayerActivity videoPlayerActivity, int requestId, String type, int text) {
        this.text = text;
        this.activity = videoPlayerActivity;
        this.requestId = requestId;
        this.type = type;
    }

    @Override
    public final void run() {
        int i = this.requestId;
        String str = this.type;
        int i2 = this.text;
        VideoPlayerActivity videoPlayerActivity = this.activity;
        switch (i2) {
            case 0:
                ExecutorService executorService = VideoPlayerActivity.backgroundExecutor;
                // Fetches only if the request id still belongs to the current film and a player
                // exists; the type string is passed as the fetch argument.
                if (videoPlayerActivity.isCurrentFilm(i) && videoPlayerActivity.player != null) {
                    videoPlayerActivity.fetchSubtitles(str, false);
                    return;
                }
                return;
            case 1:
                ExecutorService executorService2 = VideoPlayerActivity.backgroundExecutor;
                // Here the type string must equal the activity's current content id, so a result
                // for other content shows nothing.
                if (videoPlayerActivity.isModeAvailable(i) && TextUtils.equals(str, videoPlayerActivity.getContentId())) {
                    kotlin.collections.unsigned.CommonHelpers.toastString(videoPlayerActivity, R.string.opensubtitles_error_generic, videoPlayerActivity, 0);
                    return;
                }
                return;
            case 2:
                ExecutorService executorService3 = VideoPlayerActivity.backgroundExecutor;
                if (videoPlayerActivity.isModeAvailable(i) && TextUtils.equals(str, videoPlayerActivity.getContentId())) {
                    kotlin.collections.unsigned.CommonHelpers.toastString(videoPlayerActivity, R.string.opensubtitles_error_generic, videoPlayerActivity, 0);
                    return;
                }
                return;
            case 3:
                ExecutorService executorService4 = VideoPlayerActivity.backgroundExecutor;
                // The request id and type must still identify the active subtitle search before
                // the dialog is closed.
                if (videoPlayerActivity.isActiveSubtitleSearch(i, str)) {
                    videoPlayerActivity.dismissDialog();
                    Toast.makeText(videoPlayerActivity, videoPlayerActivity.getString(R.string.opensubtitles_no_tmdb_id), Toast.LENGTH_SHORT).show();
                    return;
                }
                return;
            default:
                ExecutorService executorService5 = VideoPlayerActivity.backgroundExecutor;
                if (videoPlayerActivity.isActiveSubtitleSearch(i, str)) {
                    videoPlayerActivity.dismissDialog();
                    Toast.makeText(videoPlayerActivity, videoPlayerActivity.getString(R.string.opensubtitles_error_generic), Toast.LENGTH_SHORT).show();
                    return;
                }
                return;
        }
    }
}
