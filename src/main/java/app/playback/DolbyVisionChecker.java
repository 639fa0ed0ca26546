package app.playback;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.media3.common.Format;
import androidx.media3.exoplayer.ExoPlayer;

import com.albevo.wave_iptv.EpgFragment;

import app.epg3.DispatchRunnable2;
import app.epg3.EpgFragmentCallbacks;

/**
 * Schedules a delayed task while the preview plays Dolby Vision video. All work runs on the main
 * looper.
 */
public final class DolbyVisionChecker {
    public final EpgFragmentCallbacks fragmentHolder;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ChannelRow owner;
    public DispatchRunnable2 pendingHide;
    public boolean paused;
    public boolean blocked;

    public DolbyVisionChecker(ChannelRow owner, EpgFragmentCallbacks epgCallbacks) {
        this.owner = owner;
        this.fragmentHolder = epgCallbacks;
    }

    public final void cancelPendingHide() {
        if (this.pendingHide != null) {
            this.handler.removeCallbacks(this.pendingHide);
            this.pendingHide = null;
        }
    }

    /**
     * Does nothing unless the preview overlay is visible with a player, and does nothing while
     * paused. A Dolby Vision mime type restarts the 3.2 s timer unless blocked. Any other format,
     * or no format, cancels it.
     */
    public final void checkDolbyVisionFormat() {
        ExoPlayer player;
        EpgFragment epgFragment = this.fragmentHolder.fragment;
        ExoPlayer player2 = (epgFragment.previewOverlay == null || !epgFragment.previewOverlay.visible) ? null : epgFragment.exoPlayer;
        if (player2 == null) {
            return;
        }
        boolean paused = this.paused;
        Format videoFormat = null;
        if (!paused) {
            if (epgFragment.previewOverlay != null && epgFragment.previewOverlay.visible && (player = epgFragment.exoPlayer) != null) {
                videoFormat = player.getVideoFormat();
            }
            boolean isPlainPlayback = videoFormat == null
                    || TextUtils.isEmpty(videoFormat.sampleMimeType)
                    || !videoFormat.sampleMimeType.startsWith("video/dolby-vision");
            if (isPlainPlayback) {
                cancelPendingHide();
            } else {
                if (this.blocked) {
                    cancelPendingHide();
                    return;
                }
                // Cancelling first keeps at most one task pending.
                cancelPendingHide();
                this.pendingHide = new DispatchRunnable2(this, 28);
                this.handler.postDelayed(this.pendingHide, 3200L);
            }
        }
    }
}
