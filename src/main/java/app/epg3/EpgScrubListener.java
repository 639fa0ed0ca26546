/*
 * Time bar scrub listener that feeds drag positions into the fragment's scrub state and seeks on
 * release. Start and move clamp the position and store it as scrubPosition; start also cancels the
 * pending hide of the controls and sets scrubbing. Stop clears scrubbing and both stored
 * positions. It then either seeks to the clamped position or, when canceled, shows the current
 * playback position again and resumes overlay playback.
 */
package app.epg3;

import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.media3.common.C;
import androidx.media3.ui.TimeBar;

import com.albevo.wave_iptv.EpgFragment;

import app.playback.OverlayHolder;
import app.playback.PlayerOverlayViews;

public final class EpgScrubListener implements TimeBar.OnScrubListener {

    @NonNull
    public final EpgFragment fragment;

    public EpgScrubListener(@NonNull EpgFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onScrubMove(TimeBar timeBar, long position) {
        // Throws NullPointerException when timeBar is null.
        timeBar.getClass();

        final EpgFragment fragment = this.fragment;
        long snapped = fragment.clampScrubPosition(position);
        fragment.scrubPosition = snapped;
        fragment.updateScrubPosition(snapped);
        fragment.updateProgressViews(false);
    }

    @Override
    public final void onScrubStart(TimeBar timeBar, long position) {
        timeBar.getClass();

        final EpgFragment fragment = this.fragment;
        long snapped = fragment.clampScrubPosition(position);
        // Keeps the controls from hiding while the user drags; onScrubStop queues the hide task
        // again.
        fragment.controlsHandler.removeCallbacks(fragment.hideControlsTask);
        fragment.scrubbing = true;
        fragment.scrubPosition = snapped;
        // A new drag overrides any seek still waiting to be applied.
        fragment.pendingSeekPosition = C.TIME_UNSET;
        fragment.updateScrubPosition(snapped);
        fragment.updateProgressViews(false);
    }

    @Override
    public final void onScrubStop(TimeBar timeBar, long position, boolean canceled) {
        timeBar.getClass();

        final EpgFragment fragment = this.fragment;
        final EpgHideTask hideTask = fragment.hideControlsTask;
        final Handler hideHandler = fragment.controlsHandler;

        long snapped = fragment.clampScrubPosition(position);
        fragment.scrubbing = false;
        fragment.scrubPosition = C.TIME_UNSET;
        fragment.pendingSeekPosition = C.TIME_UNSET;

        if (!canceled) {
            fragment.updateScrubPosition(snapped);
            fragment.seekTo(snapped);
        } else {
            OverlayHolder h = fragment.playerOverlay;
            if (h != null) {
                PlayerOverlayViews views = (PlayerOverlayViews) h.overlayHolder;
                if (views != null) {
                    // Stays TIME_UNSET when there is no current playback info.
                    long p = C.TIME_UNSET;

                    PlaybackInfo bundle = fragment.currentPlaybackInfo();
                    if (bundle != null)
                        p = fragment.playbackPositionOf(bundle);

                    OverlayHolder h2 = fragment.playerOverlay;
                    fragment.applySeekPosition(p, h2 != null ? (PlayerOverlayViews) h2.overlayHolder : null);
                    EpgFragment.resumeOverlayPlayback(fragment, views);
                }
            }
        }

        // Removed first so only one hide task stays queued; the controls then hide 1500 ms after
        // the scrub ends, whether it was canceled or not.
        hideHandler.removeCallbacks(hideTask);
        hideHandler.postDelayed(hideTask, 1500L);
        fragment.updateProgressViews(false);
    }
}
