/*
 * Handles left and right D-pad keys on the EPG player overlay's focused program progress bar.
 * Seeking happens on that timeline, and the fragment holds all seek state: isSeeking,
 * seekPositionMs and lastSeekEventTime. Each key down moves a pending position, clamped to the
 * timeline's seekable window. The matching key up commits it with seekTo and reschedules the
 * fragment's seekCommitRunnable. If timeshift is off, the keys are consumed and a "not available"
 * message is shown on release. Forward seeks near the live edge of a program airing now snap to
 * the end instead.
 */
package app.epg3;

import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;

import app.core.TimeFormatUtils;
import app.diagnostics.SeekKeyHandler;
import app.playback.PlaybackParams;
import app.playback.PlayerOverlayViews;

import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wavetvplayer.R;

import kotlin.ranges.RangesKt;
import kotlin.text.Regex;
import org.threeten.bp.format.DateTimeFormatter;

public final class EpgSeekKeyListener implements View.OnKeyListener {
    public final EpgFragment fragment;
    public final PlayerOverlayViews channelItem;
    public final boolean timeshiftEnabled;

    public EpgSeekKeyListener(EpgFragment fragment, PlayerOverlayViews channelItem, boolean timeshiftEnabled) {
        this.fragment = fragment;
        this.channelItem = channelItem;
        this.timeshiftEnabled = timeshiftEnabled;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        Regex textPattern = EpgFragment.TEXT_PATTERN;
        EpgFragment fragment2 = this.fragment;
        PlayerOverlayViews playerOverlayViews = this.channelItem;
        // Every key down is reported to the fragment before any filtering, so other keys and
        // unfocused states still notify it.
        if (event.getAction() == 0) {
            fragment2.onChannelItemKeyDown(playerOverlayViews);
        }
        EpgFragmentTask runnable = fragment2.seekCommitRunnable;
        Handler handler = fragment2.seekHandler;
        View programProgressBar;
        // Only DPAD_LEFT (21) and DPAD_RIGHT (22) are handled. The overlay must exist, have a
        // progress view, and that view must hold focus; otherwise the key passes through.
        if ((keyCode != 21 && keyCode != 22) || playerOverlayViews == null || (programProgressBar = playerOverlayViews.programProgress) == null) {
            return false;
        }
        if (!programProgressBar.hasFocus()) {
            return false;
        }
        // With timeshift disabled, seek state is reset to the unset sentinel. Down and up events
        // are consumed, so focus does not move, and only the release shows the message.
        if (!this.timeshiftEnabled) {
            fragment2.isSeeking = false;
            fragment2.seekPositionMs = -9223372036854775807L;
            fragment2.lastSeekEventTime = -9223372036854775807L;
            if (event.getAction() == 1) {
                fragment2.showMessage(R.string.dialog_timeshift_non_disponible);
                fragment2.refreshOverlay(false);
            }
            if (event.getAction() != 0 && event.getAction() != 1) {
                return false;
            }
            return true;
        }
        IntegratedProgramPlaybackTimeline playbackTimeline = fragment2.getPlaybackTimeline();
        if (playbackTimeline == null) {
            return false;
        }
        long durationValue = playbackTimeline.durationMillis();
        Long duration = Long.valueOf(durationValue);
        // A duration that is unset or zero or less means there is no usable range, so the key is
        // not consumed.
        if (durationValue == -9223372036854775807L || durationValue <= 0) {
            duration = null;
        }
        if (duration == null) {
            return false;
        }
        long durationMs = duration.longValue();
        long maxSeekValue = EpgFragment.getMaxSeekPosition(playbackTimeline);
        Long maxSeek = Long.valueOf(maxSeekValue);
        if (maxSeekValue == -9223372036854775807L || maxSeekValue < 0) {
            maxSeek = null;
        }
        // The upper bound is the timeline's max seek position when it is set and non-negative,
        // else the full duration.
        long seekEnd = maxSeek != null ? maxSeek.longValue() : durationMs;
        // The lower bound is capped at seekEnd so coerceIn never gets min greater than max, which
        // it rejects with an exception.
        long coerceAtMost = RangesKt.coerceAtMost(fragment2.getMinSeekPosition(playbackTimeline), seekEnd);
        int action = event.getAction();
        if (action != 0) {
            if (action != 1) {
                return false;
            }
            // Key up commits the clamped pending position. It resets the session first, then seeks
            // and restarts the 1500 ms commit runnable. A release with no active seek is still
            // consumed.
            if (fragment2.isSeeking) {
                long coerceIn = RangesKt.coerceIn(fragment2.seekPositionMs, coerceAtMost, seekEnd);
                fragment2.isSeeking = false;
                fragment2.seekPositionMs = -9223372036854775807L;
                fragment2.lastSeekEventTime = -9223372036854775807L;
                fragment2.showSeekPosition(coerceIn);
                fragment2.seekTo(coerceIn);
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, 1500);
                fragment2.refreshOverlay(false);
                return true;
            }
            return true;
        }
        // A new seek session starts on the first key down, or any down with repeat count 0. It is
        // seeded from the current position, with the event time cleared so step timing starts
        // fresh.
        if (!fragment2.isSeeking || event.getRepeatCount() == 0) {
            fragment2.isSeeking = true;
            fragment2.seekPositionMs = fragment2.getCurrentSeekPosition(playbackTimeline);
            fragment2.lastSeekEventTime = -9223372036854775807L;
        }
        long seekPosition = fragment2.seekPositionMs;
        if (keyCode == 22) {
            PlaybackParams playbackParams = (PlaybackParams) fragment2.getViewModel().playbackParams.getValue();
            if (playbackParams != null) {
                if (fragment2.isLiveBroadcast(playbackParams)) {
                    DateTimeFormatter clock = TimeFormatUtils.formatter;
                    long currentTime = System.currentTimeMillis();
                    if (TimeFormatUtils.isInRange(playbackTimeline.programStartUtcMillis, playbackTimeline.programEndUtcMillis, currentTime)) {
                        Long pendingPosition = null;
                        if (seekPosition != -9223372036854775807L) {
                            pendingPosition = seekPosition;
                        }
                        // Seeking forward close to the live edge snaps to the end.
                        if ((pendingPosition != null ? pendingPosition.longValue() : fragment2.getCurrentSeekPosition(playbackTimeline)) >= seekEnd - 1000L) {
                            fragment2.isSeeking = false;
                            fragment2.seekPositionMs = -9223372036854775807L;
                            fragment2.lastSeekEventTime = -9223372036854775807L;
                            fragment2.showSeekPosition(seekEnd);
                            fragment2.refreshOverlay(false);
                            return true;
                        }
                    }
                }
            }
        }
        long direction = keyCode == 22 ? 1 : -1;
        // The step comes from the key event, the duration and the previous event time. Example:
        // position 60,000, step 10,000, LEFT gives 50,000; with a lower bound of 55,000 it clamps
        // to 55,000. Only key up actually seeks.
        long computeSeekStep = SeekKeyHandler.computeSeekStep(event, durationMs, fragment2.lastSeekEventTime);
        fragment2.lastSeekEventTime = SeekKeyHandler.getEventTime(event);
        long newPosition = RangesKt.coerceIn((direction * computeSeekStep) + fragment2.seekPositionMs, coerceAtMost, seekEnd);
        fragment2.seekPositionMs = newPosition;
        fragment2.showSeekPosition(newPosition);
        fragment2.refreshOverlay(false);
        return true;
    }
}
