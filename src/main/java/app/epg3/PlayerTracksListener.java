/*
 * Keeps an open track-selection dialog in step with the ExoPlayer it was built for. On each change
 * of tracks, while that player is still the activity's current one, is not released and the
 * activity is neither finishing nor destroyed, it refreshes the option adapter with the selector's
 * exceedRendererCapabilitiesIfNecessary flag and logs the tracks. Otherwise, and on every media
 * item transition, it dismisses the dialog.
 */
package app.epg3;

import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.common.Tracks;
import androidx.media3.exoplayer.ExoPlayer;

import com.albevo.wave_iptv.VideoPlayerActivity;

import androidx.appcompat.app.AlertDialog;
import app.player.AudioTrackSelector;
import app.player.TrackOptionAdapter;

public final class PlayerTracksListener implements Player.Listener {
    public final VideoPlayerActivity activity;

    public final ExoPlayer player;

    public final AlertDialog dialog;

    public final TrackOptionAdapter trackUpdater;
    public final AudioTrackSelector selector;

    public PlayerTracksListener(VideoPlayerActivity activity, ExoPlayer player, AlertDialog dialog,
                                        TrackOptionAdapter trackUpdater, AudioTrackSelector selector) {
        this.activity = activity;
        this.player = player;
        this.dialog = dialog;
        this.trackUpdater = trackUpdater;
        this.selector = selector;
    }

    @Override
    public final void onMediaItemTransition(MediaItem mediaItem, int reason) {
        dialog.dismiss();
    }

    @Override
    public final void onTracksChanged(Tracks tracks) {
        if (activity.player == player && !player.isReleased() && !activity.isFinishing() && !activity.isDestroyed()) {
            trackUpdater.setTracks(tracks, selector.getParameters().exceedRendererCapabilitiesIfNecessary);
            activity.logTracks(tracks);
        } else {
            dialog.dismiss();
        }
    }
}
