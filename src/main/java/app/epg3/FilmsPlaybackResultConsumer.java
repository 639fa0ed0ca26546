/*
 * Completion callback that receives either a Playlist or a Throwable and routes the outcome to
 * FilmsActivity's main handler. The request's time, title, timing, channel and session values are
 * captured at construction and forwarded unchanged to whichever follow-up task is posted: a
 * LoadRunnable on failure or rejection, or a FilmsResultApplyTask carrying the built sections.
 */
package app.epg3;

import android.os.Handler;

import com.albevo.wave_iptv.FilmsActivity;

import app.groupmenu.GroupMenuCache;
import app.groupmenu.Playlist;
import app.sports.IdFilter;

import java.util.function.BiConsumer;

public final class FilmsPlaybackResultConsumer implements BiConsumer {
    public final FilmsActivity activity;
    public final boolean isLive;
    public final GroupMenuCache callback;
    public final long channelId;
    public final long durationMs;
    public final long endTime;
    public final ActivityTask task;
    public final IdFilter session;
    public final String title;
    public final long requestTime;
    public final long startOffset;
    public final long stopOffset;
    public final boolean retryable;

    public FilmsPlaybackResultConsumer(FilmsActivity filmsActivity, long j, String str, long j2, long j3, long j4, boolean z, long j5, long j6, ActivityTask activityTask, IdFilter idFilter, boolean z2, GroupMenuCache groupMenuCache) {
        this.activity = filmsActivity;
        this.requestTime = j;
        this.title = str;
        this.durationMs = j2;
        this.endTime = j3;
        this.channelId = j4;
        this.isLive = z;
        this.startOffset = j5;
        this.stopOffset = j6;
        this.task = activityTask;
        this.session = idFilter;
        this.retryable = z2;
        this.callback = groupMenuCache;
    }

    @Override
    public final void accept(Object obj, Object obj2) {
        Playlist playlist = (Playlist) obj;
        Throwable th = (Throwable) obj2;
        FilmsActivity filmsActivity = this.activity;
        long j3 = this.requestTime;
        String str = this.title;
        long j4 = this.durationMs;
        long j5 = this.endTime;
        long j6 = this.channelId;
        boolean z = this.isLive;
        long j7 = this.startOffset;
        long j8 = this.stopOffset;
        ActivityTask activityTask = this.task;
        // A Throwable, or a playlist that isPlaybackReady rejects for this request time and title,
        // posts a LoadRunnable with the same values plus session and retryable; the playlist and
        // callback are not passed on this path.
        if (th != null || !FilmsActivity.isPlaybackReady(playlist, j3, str)) {
            filmsActivity.mainHandler.post(new LoadRunnable(filmsActivity, j3, j4, j5, j6, z, j7, j8, str, activityTask, this.session, this.retryable));
            return;
        }
        // buildSections runs on the thread calling accept, before posting, so only the finished
        // GroupSnapshot reaches the main handler.
        GroupSnapshot buildSections = filmsActivity.buildSections(playlist, str);
        Handler handler = filmsActivity.mainHandler;
        // The argument order differs from the constructor: channelId comes before endTime, and
        // isLive sits between startOffset and stopOffset.
        handler.post(new FilmsResultApplyTask(filmsActivity, j3, j4, buildSections, str, j6, j5, j7, z, j8, activityTask, playlist, this.callback));
    }
}
