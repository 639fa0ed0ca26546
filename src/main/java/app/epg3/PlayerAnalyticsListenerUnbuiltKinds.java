// A statement of PlayerAnalyticsListener.onAudioTrackInitialized that cannot compile here: the runnable it posts,
// androidx.core.app.AudioOffloadRunnable(activity, player, false, 16), exists nowhere in the tree, and nothing shows what
// its kind 16 does. It stands here as it is, with the check that guards it (offload active, i.e. a non-PCM track), out
// of the build; the staying listener cancels a queued runnable and clears the field as before, and posts none.
package app.epg3;

import androidx.core.app.AudioOffloadRunnable;
import androidx.media3.exoplayer.ExoPlayer;

import com.albevo.wave_iptv.VideoPlayerActivity;

final class PlayerAnalyticsListenerUnbuiltKinds {
    // In onAudioTrackInitialized, after audioFocusHelper is cleared and before loadSubtitles(true).
    static void postOffloadRunnable(VideoPlayerActivity activity, ExoPlayer player) {
            if (activity.audioOffloadActive) {
                // Posted only when the encoding is not one of the listed PCM values.
                activity.handler.post(activity.audioFocusHelper = new AudioOffloadRunnable(activity, player, false, 16));
            }
    }
}
