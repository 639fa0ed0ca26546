/*
 * Loaded-playlists callback for PlaylistSettingsFragment. It ignores results from an outdated load
 * generation. It then merges each playlist's auto-update preferences into the fragment's cache.
 * Finally it clears the loading flag and passes the same items to every callback queued while
 * loading was running.
 */
package app.epg3;

import android.content.Context;
import android.content.SharedPreferences;

import com.albevo.wave_iptv.PlaylistSettingsFragment;
import com.albevo.wave_iptv.entity.PlaylistEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class PlaylistSettingsLoadCallback implements ItemsLoadedCallback<PlaylistEntity> {
    public final PlaylistSettingsFragment fragment;
    public final int requestId;

    public PlaylistSettingsLoadCallback(PlaylistSettingsFragment fragment, int requestId) {
        this.fragment = fragment;
        this.requestId = requestId;
    }

    @Override
    public void onItemsLoaded(List<PlaylistEntity> items) {
        PlaylistSettingsFragment fragment = this.fragment;
        Map<Long, DownloadState> map = fragment.cache;
        List<ItemsLoadedCallback> list = fragment.pendingCallbacks;
        int currentGeneration = fragment.loadGeneration;
        // A requestId other than the current loadGeneration means a newer load was started. The
        // result is then dropped, and the loading flag and queued callbacks stay as they are.
        if (this.requestId == currentGeneration) {
            Context context = fragment.getContext();
            // Without a context, loading ends and the queued callbacks are discarded without being
            // called.
            if (context == null) {
                fragment.loadingPlaylists = false;
                list.clear();
                return;
            }
            SharedPreferences prefs = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
            for (PlaylistEntity playlist : items) {
                long playlistId = playlist.getPlaylistId();
                DownloadState settings = map.get(Long.valueOf(playlistId));
                // New entries start with running true, attempts 4 and maxAttempts 0. These become
                // the defaults when a preference key is missing. An existing cache entry supplies
                // its own values as defaults instead.
                if (settings == null) {
                    settings = new DownloadState();
                    settings.running = true;
                    settings.attempts = 4;
                    settings.maxAttempts = 0;
                }
                playlist.getName();
                // Each key adds the playlist id to a prefix, so every playlist keeps separate
                // auto-update settings.
                settings.running = prefs.getBoolean("auto_update_multi_enabled_" + playlistId, settings.running);
                settings.attempts = prefs.getInt(androidx.media3.exoplayer.hls.InflateAndConcat.concat("auto_update_multi_hour_", playlistId), settings.attempts);
                settings.maxAttempts = prefs.getInt(androidx.media3.exoplayer.hls.InflateAndConcat.concat("auto_update_multi_minute_", playlistId), settings.maxAttempts);
                map.put(Long.valueOf(playlistId), settings);
            }
            fragment.loadingPlaylists = false;
            // The loop runs over a copy, so a callback that changes pendingCallbacks during
            // onItemsLoaded cannot break the loop. Callbacks added during the loop are not called
            // here.
            List<ItemsLoadedCallback> callbacks = new ArrayList<>(list);
            list.clear();
            for (ItemsLoadedCallback callback : callbacks) {
                callback.onItemsLoaded(items);
            }
        }
    }
}
