// The fragmentHolder field of DolbyVisionChecker (the guide callbacks class app.epg3.EpgFragmentCallbacks, built now by EpgFragmentAction kind 4, though not for this class), the constructor as recovered, the only
// one that sets it and the owner field, and checkDolbyVisionFormat, the one member that reads it (nothing calls it).
// Nothing in this tree constructs DolbyVisionChecker: EpgFragment.dolbyVisionChecker is a field nothing sets, and its
// readers (app.framerate.PlaybackAnalyticsListener.onRenderedFirstFrame, on a listener nothing constructs, and
// DeferredTargetRunnable kind 28, set apart in DeferredTargetRunnableUnbuiltKinds) use only the fields and cancelPendingHide that
// stay. They stand here as they are, out of the build.
package app.playback;

import android.text.TextUtils;

import androidx.media3.common.Format;
import androidx.media3.exoplayer.ExoPlayer;

import com.albevo.wave_iptv.EpgFragment;

import app.epg3.DeferredTargetRunnable;
import app.epg3.EpgFragmentCallbacks;

final class DolbyVisionCheckerUnbuiltKinds {
    // DolbyVisionChecker's fields, constructor and member, as recovered (its other fields are DolbyVisionChecker's).
    public final EpgFragmentCallbacks fragmentHolder;
    public final ChannelRow owner;

    public DolbyVisionCheckerUnbuiltKinds(ChannelRow owner, EpgFragmentCallbacks epgCallbacks) {
        this.owner = owner;
        this.fragmentHolder = epgCallbacks;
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
                this.pendingHide = new DeferredTargetRunnable(this, 28);
                this.handler.postDelayed(this.pendingHide, 3200L);
            }
        }
    }
}
