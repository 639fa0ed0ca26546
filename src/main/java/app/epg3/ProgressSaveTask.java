/*
 * Saves playback progress for one stream to the database, off the UI thread. Position and duration
 * are always written, and the completed flag only when completed is true and skipSave is false.
 */
package app.epg3;

import android.content.Context;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.VideoPlayerActivity;

import java.util.concurrent.ExecutorService;

public final class ProgressSaveTask implements Runnable {
    public final Context context;
    public final boolean completed;
    public final long durationMs;
    public final int mediaType;
    public final long playlistId;
    public final long positionMs;
    public final boolean skipSave;
    public final long streamId;

    /**
     * j is the playlist id, j2 the stream id, i the media type, j3 the position and j4 the
     * duration in ms. z marks completion, and z2 suppresses the completed write.
     */
    public ProgressSaveTask(Context context, long j, long j2, int i, long j3, long j4, boolean z, boolean z2, long j5) {
        this.context = context;
        this.playlistId = j;
        this.streamId = j2;
        this.mediaType = i;
        this.positionMs = j3;
        this.durationMs = j4;
        this.completed = z;
        this.skipSave = z2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Context context = this.context;
        long j = this.playlistId;
        long j2 = this.streamId;
        int i = this.mediaType;
        long j3 = this.positionMs;
        long j4 = this.durationMs;
        ExecutorService executorService = VideoPlayerActivity.backgroundExecutor;
        // Any database error ends the task silently. A failure in setCompleted alone keeps the
        // position and duration already written.
        try {
            AppDatabase database = AppDatabase.getInstance(context);
            database.playbackDao().savePosition(j, j2, j3, i);
            database.playbackDao().saveDuration(j, j2, j4, i);
            if (this.completed && !this.skipSave) {
                try {
                    // setCompleted takes the media type before the stream id, unlike the two save
                    // calls above.
                    database.playbackDao().setCompleted(j, i, j2, true);
                } catch (Exception unused) {
                }
            }
        } catch (Exception unused2) {
        }
    }
}
