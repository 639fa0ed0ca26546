/*
 * Handles left and right DPAD keys as a scrub. The first press pauses playback and records where
 * scrubbing started. Each key-down event, repeats included, moves a target position by a step that
 * grows the longer the key is held. Release either resumes playback, when the target barely moved,
 * or posts delayedSeekTask after 90 ms. While a key is held or that task is pending, getPosition
 * reports the target, and notifyScrubState tells the hosting activity whenever that state flips;
 * setPlayer must be called before keys are handled.
 */
package app.diagnostics;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;

import androidx.media3.common.C;
import androidx.media3.common.Player;

import com.albevo.wave_iptv.VideoPlayerActivity;

import app.dispatch3.TaskDispatcher;

import app.epg3.HevcDecoderSelector;

/**
 * Custom DPAD key handler that scrubs through the position with adaptive
 * speeds (short presses give small seeks, long presses accelerate quickly).
 */
public final class SeekKeyHandler implements View.OnKeyListener {

    /**
     * Main-looper handler used to post and cancel delayedSeekTask.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final TaskDispatcher delayedSeekTask = new TaskDispatcher(this, 13);

    public Player player;
    public HevcDecoderSelector activityHost;
    public boolean lastActive;
    public boolean keyPressed;
    public boolean seekPending;
    public boolean wasPlaying;
    /**
     * Target position in ms while scrubbing; anchorPosition is where the scrub started and is
     * TIME_UNSET when there is no player.
     */
    public long seekPosition;
    public long lastKeyTime = C.TIME_UNSET;
    public long anchorPosition = C.TIME_UNSET;

    public static long getEventTime(KeyEvent event) {
        long t = event.getEventTime();
        return t > 0 ? t : SystemClock.uptimeMillis();
    }

    /**
     * Forwards to the activity only on a change, so repeated calls with the same state do nothing.
     */
    public void notifyScrubState() {
        boolean active = isScrubbing();
        if (lastActive == active) return;
        lastActive = active;
        HevcDecoderSelector h = activityHost;
        if (h != null) {
            VideoPlayerActivity activity = h.activity;
            activity.updateControllerAutoShow(active);
        }
    }

    public static long computeSeekStep(KeyEvent event, long duration, long lastKeyTime) {
        // A first press, with no repeats yet, always steps 10 seconds.
        if (event.getRepeatCount() <= 0) return 10000;
        long eventTime = getEventTime(event);
        // Time since the previous repeat, or since the key went down, clamped to 40–500 ms so one
        // late or bunched event cannot cause a huge or tiny jump.
        long elapsedMs = eventTime - ((lastKeyTime != C.TIME_UNSET && lastKeyTime > 0) ? lastKeyTime : event.getDownTime());
        long eventDeltaMs = Math.max(40, Math.min(elapsedMs, 500));
        long holdDurationMs = Math.max(0, eventTime - event.getDownTime());
        // durRateMs is the fastest scrub rate in ms of media per second, a twelfth of the duration
        // held to 180,000–900,000, while 45,000 is the slowest.
        int minRateMs = 45000; long durRateMs = (duration > 0) ? (duration / 12) : minRateMs;
        long maxRateMs = 900000;
        durRateMs = Math.max(180000, Math.min(durRateMs, maxRateMs));
        double pressRatio = Math.min(1.0, Math.max(0.0, holdDurationMs / 5500.0));
        // Smoothstep of hold time over 5.5 s: 0 at press, 0.5 at 2.75 s, 1 from 5.5 s on. For a
        // one-hour item durRateMs is 300,000, so at 2.75 s the rate is 255,000 * 0.5 + 45,000 =
        // 172,500, and a 50 ms repeat steps 8,625 ms.
        double accelFrac = (pressRatio * pressRatio) * (3.0 - (2.0 * pressRatio));
        long perSecRateMs = Math.round((durRateMs - minRateMs) * accelFrac + (double) minRateMs);
        long rawStepMs = Math.round(perSecRateMs * (eventDeltaMs / 1000.0));
        // The step is capped at a sixteenth of the duration within 10,000–300,000 and never drops
        // below 5,000; 8,625 against a one-hour cap of 225,000 stays 8,625.
        long maxStepMs = 300000; if (duration > 0) maxStepMs = Math.min(300000, Math.max(10000, duration / 16));
        return Math.max(5000, Math.min(rawStepMs, maxStepMs));
    }

    public long getPosition() {
        // While scrubbing, callers see the target rather than the player's position.
        if (keyPressed || seekPending) return Math.max(0, seekPosition);
        Player p = player;
        return p != null ? Math.max(0, p.getCurrentPosition()) : -9223372036854775807L;
    }

    public void finishScrub() {
        if (!keyPressed) return;
        keyPressed = false;
        lastKeyTime = C.TIME_UNSET;
        // A net move under 400 ms from the anchor counts as no seek: pending work is cancelled,
        // playback resumes if the scrub paused it, and notifyScrubState runs even if play()
        // throws. Otherwise seekPending is set and any earlier delayed task is replaced by a new
        // one 90 ms out.
        if (anchorPosition != C.TIME_UNSET && Math.abs(seekPosition - anchorPosition) < 400) {
            seekPending = false; handler.removeCallbacks(delayedSeekTask);
            try { Player p = player; if (p != null && wasPlaying && p.isCommandAvailable(1)) { wasPlaying = false; p.play(); } }
            finally { notifyScrubState(); }
        } else { seekPending = true; handler.removeCallbacks(delayedSeekTask); handler.postDelayed(delayedSeekTask, 90); }
    }

    public boolean isScrubbing() { return keyPressed || seekPending; }

    public void setPlayer(Player p) {
        // Switching players discards any scrub in progress and reanchors at the new player's
        // position.
        seekPending = false; handler.removeCallbacks(delayedSeekTask); player = p; keyPressed = false; wasPlaying = false; lastKeyTime = C.TIME_UNSET;
        if (p == null) { anchorPosition = C.TIME_UNSET; notifyScrubState(); return; }
        anchorPosition = seekPosition = Math.max(0, p.getCurrentPosition()); notifyScrubState();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        Player player = this.player;
        if (player == null) return false;
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            // Key release ends the scrub before the seek-availability and duration checks, so a
            // scrub can always finish.
            if (event.getAction() == KeyEvent.ACTION_UP && keyPressed) { finishScrub(); return true; }
            if (!player.isCommandAvailable(5)) return false;
            // A known positive duration is required because it bounds the target.
            long dur = player.getDuration(); if (dur == C.TIME_UNSET || dur <= 0) return false;
            int action = event.getAction();
            if (action == 0) {
                boolean isFwd = keyCode == KeyEvent.KEYCODE_DPAD_RIGHT;
                if (!keyPressed) {
                    // Pressing again before the delayed task fires continues from the pending
                    // target and keeps the original anchor.
                    boolean resumePending = seekPending;
                    seekPending = false;
                    handler.removeCallbacks(delayedSeekTask);
                    keyPressed = true;
                    seekPosition = resumePending ? seekPosition : Math.max(0, player.getCurrentPosition());
                    if (!resumePending || anchorPosition == C.TIME_UNSET) anchorPosition = seekPosition;
                    boolean canPause = player.isCommandAvailable(1);
                    boolean isPlaying = player.getPlayWhenReady() && canPause;
                    // OR-ed so a pause made by an earlier, unresumed scrub is still remembered.
                    wasPlaying = wasPlaying || isPlaying;
                    notifyScrubState();
                    if (isPlaying) player.pause();
                }
                long step = computeSeekStep(event, dur, lastKeyTime);
                // Stored after computing the step, so the next repeat measures its gap from this
                // event.
                lastKeyTime = getEventTime(event);
                long delta = isFwd ? step : -step;
                // The target is clamped to the range 0 to duration.
                if (delta >= 0) seekPosition = Math.min(seekPosition + delta, dur);
                else seekPosition = Math.max(0, seekPosition + delta);
                return true;
            }
            if (action == 1) { finishScrub(); return true; }
            return false;
        }
        // Any other key pressed mid-scrub ends the scrub but is not consumed, so other handlers
        // still receive it.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyPressed) { finishScrub(); return false; }
        return false;
    }
}
