/*
 * Drives cue display for an externally loaded Subtitle by polling the player position on the main
 * thread. updateCues converts the position to microseconds and subtracts the offset. It pushes new
 * cues to the SubtitleView only when the active event index changes or forced updates remain, then
 * reschedules itself through updateRunnable. reset stops the polling, drops the subtitle and
 * clears the view.
 */
package app.subtitle;

import android.os.Handler;
import android.os.Looper;

import androidx.media3.common.Player;
import androidx.media3.extractor.text.Subtitle;
import androidx.media3.ui.SubtitleView;

import java.util.Collections;

import app.playback.TaskRunnable;

public final class SubtitleSyncer {
    /**
     * -1 means no cue event is active yet, so the first real event index triggers an update.
     */
    public int lastCueIndex = -1;
    public long offset;
    /**
     * Number of passes that must push cues even when the index is unchanged. Each push uses one.
     */
    public int forceUpdates;
    public Player player;
    public Subtitle subtitle;
    public SubtitleView subtitleView;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final TaskRunnable updateRunnable = new TaskRunnable(this, 12);

    public final void reset() {
        this.handler.removeCallbacks(this.updateRunnable);
        this.subtitle = null;
        this.lastCueIndex = -1;
        this.forceUpdates = 0;
        if (this.subtitleView != null) {
            this.subtitleView.setCues(Collections.EMPTY_LIST);
        }
    }

    public final void updateCues() {
        Player player2 = this.player;
        SubtitleView subtitleView2 = this.subtitleView;
        Subtitle subtitle2 = this.subtitle;
        if (player2 == null || subtitleView2 == null || subtitle2 == null) {
            return;
        }
        long currentPositionUs = Math.max(0L, player2.getCurrentPosition()) * 1000;
        // The offset is in microseconds. A positive offset delays the subtitles, and results below
        // zero clamp to 0.
        long adjustedTimeUs = Math.max(0L, currentPositionUs - this.offset);
        int eventTimeCount = subtitle2.getEventTimeCount();
        int nextEventTimeIndex = subtitle2.getNextEventTimeIndex(adjustedTimeUs);
        // Index of the last event at or before the time. With 10 events and a next index of 4 it
        // is 3. No next event (-1) gives 9. A next index of 0 means the time is before the first
        // event, which gives -1.
        int index = (eventTimeCount == 0 || nextEventTimeIndex == 0) ? -1 : nextEventTimeIndex == -1 ? eventTimeCount - 1 : nextEventTimeIndex - 1;
        if (index != this.lastCueIndex || this.forceUpdates > 0) {
            subtitleView2.setCues(subtitle2.getCues(adjustedTimeUs));
            this.lastCueIndex = index;
            if (this.forceUpdates > 0) {
                this.forceUpdates--;
            }
        }
        // Keep polling until playback has ended (STATE_ENDED)
        if (player2.getPlaybackState() != Player.STATE_ENDED) {
            // Polls every 80ms while playing and every 200ms otherwise.
            this.handler.postDelayed(this.updateRunnable, player2.isPlaying() ? 80L : 200L);
        }
    }
}
