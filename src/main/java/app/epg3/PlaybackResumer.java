/*
 * Reports whether the EPG fragment's current source is a live stream. The URL comes from the
 * preview player's current media item. Any missing link in that chain falls back to
 * currentStreamUrl, and with no URL at all the answer is false. The URL is passed through
 * resolveStreamUrl, and the resolved value, or the original when that returns null, is tested by
 * isLiveStreamUrl.
 */
package app.epg3;

import android.net.Uri;
import android.os.SystemClock;

import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import com.albevo.wave_iptv.EpgFragment;

import kotlin.Result;
import kotlin.ResultKt;

import app.playback.PlaybackParams;
import playback.StreamHealthWatchdog;

public final class PlaybackResumer {
    public final EpgFragment fragment;

    public PlaybackResumer(EpgFragment epgFragment) {
        this.fragment = epgFragment;
    }

    public boolean hasCurrentSource() {
        EpgFragment epgFragment = this.fragment;
        Player player = epgFragment.previewPlayer;
        MediaItem currentMediaItem;
        MediaItem.LocalConfiguration localConfiguration;
        Uri uri;
        String url;
        // Each step can be null (player, media item, local configuration, uri or string), and a
        // null anywhere takes the fallback branch.
        if (player == null || (currentMediaItem = player.getCurrentMediaItem()) == null
                || (localConfiguration = currentMediaItem.localConfiguration) == null
                || (uri = localConfiguration.uri) == null || (url = uri.toString()) == null) {
            // No URL from the player: fall back to the last known stream
            url = epgFragment.currentStreamUrl;
            if (url == null) {
                return false;
            }
        }
        String resolved = epgFragment.resolveStreamUrl(url);
        return EpgFragment.isLiveStreamUrl(resolved != null ? resolved : url);
    }
}
