// Kinds of DeferredTask2 that nothing in this tree builds (1: FilmsActivity localized text via FilmsCatalogEntry, exists nowhere; every kind above 5: the playlist sync update via app.sync3.PlaylistSyncService, exists nowhere); set apart as they are, out of the build.
package app.epg3;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import app.content.ChannelGroupInfo;
import app.core.InvalidStateException;
import app.core.PlaylistResult;
import app.core.RestoreCancelledException;
import app.core.RestoreRefusedException;
import app.sync3.PlaylistSyncService;
import app.ui.ContentType;
import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.dao.PlaylistDao;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.PlaylistSyncMappingEntity;
import com.albevo.wave_iptv.entity.StalkerConfigEntity;
import com.albevo.wavetvplayer.R;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;
import app.channels.ChannelListener;

/**
 * Runs one of two deferred bodies picked by kind, reading its inputs from six untyped slots; each
 * slot is cast to the type its branch expects, so passing arguments in another order fails with a
 * ClassCastException only when run executes.
 */
public final class DeferredTask2UnbuiltKinds implements Runnable {

    public final int kind;
    /**
     * For kind 1 the slots are activity, content type, text, locale, cache key and request tag;
     * for any other kind they are sync service, playlist, mapping, name, Stalker config and a
     * one-element result flag.
     */
    public final Object first, second, third, fourth, fifth, sixth;

    public DeferredTask2UnbuiltKinds(Object first, Object second, Object third, Object fourth, Object fifth, Object sixth, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
        this.sixth = sixth;
    }

    @Override
    public final void run() {

                // Only kind 1 has its own branch; every other value, 0 included, takes the
                // playlist update in default.
                switch (kind) {
                    case 1: {
                        FilmsActivity activity = (FilmsActivity) first;
                        ContentType contentType = (ContentType) second;
                        String text = (String) third;
                        String locale = (String) fourth;
                        String cacheKey = (String) fifth;
                        String requestTag = (String) sixth;
                        // The key set is read before the try so that the finally block can reach
                        // it whatever the resolution does.
                        Set activeKeys = activity.activeKeys;
                        try {
                            FilmsCatalogEntry entry = FilmsActivity.resolveLocalizedText(contentType, text, locale);
                            // The entry is cached under cacheKey before the UI task is posted, so
                            // a lookup made once the update shows finds the same entry.
                            activity.imageCache.put(cacheKey, entry);
                            activity.runOnUiThread(new FilmsUpdateTask(activity, entry, requestTag, 9));
                        } catch (Exception e) {
                            Objects.toString(contentType);
                        } finally {
                            // Removing the key in finally, on success and on failure alike, lets
                            // the same key be requested again.
                            activeKeys.remove(cacheKey);
                        }
                        break;
                    }
                    default: {
                        PlaylistSyncService service = (PlaylistSyncService) first;
                        PlaylistEntity playlist = (PlaylistEntity) second;
                        PlaylistSyncMappingEntity mapping = (PlaylistSyncMappingEntity) third;
                        String name = (String) fourth;
                        StalkerConfigEntity stalkerConfig = (StalkerConfigEntity) fifth;
                        // The boolean array is an out-parameter: run cannot return a value, so the
                        // caller reads updated[0] after the task finishes.
                        boolean[] updated = (boolean[]) sixth;
                        // Both records are read again by playlist id, so the guard below judges
                        // the stored state rather than the caller's copies.
                        PlaylistSyncMappingEntity storedMapping = service.syncMappingDao.findMappingById(playlist.getPlaylistId());
                        PlaylistDao playlistDao = service.playlistDao;
                        PlaylistEntity storedPlaylist = playlistDao.findByKey(playlist.getPlaylistId());
                        // All six checks must hold: for example a stored mapping with userId 7
                        // against a mapping with userId 8 writes nothing, and pending dirty server
                        // URLs or Xtream credentials also block the overwrite; UUIDs are compared
                        // after normalizeUuid on both sides.
                        if (storedMapping != null && storedPlaylist != null
                                && storedMapping.userId == mapping.userId
                                && storedPlaylist.getUserOwnerId() == mapping.userId
                                && TextUtils.equals(PlaylistSyncService.normalizeUuid(storedMapping.remotePlaylistUuid),
                                PlaylistSyncService.normalizeUuid(mapping.remotePlaylistUuid))
                                && !storedMapping.serverUrlsDirty
                                && !storedMapping.xtreamCredentialsDirty) {
                            // A blank or missing name keeps the stored name.
                            if (PlaylistSyncService.isNonBlank(name)) {
                                storedPlaylist.setName(name);
                            }

                            storedPlaylist.setType("stalker");
                            storedPlaylist.setServerUrl(stalkerConfig.portalUrl);
                            // Username and password are cleared because the playlist's address is
                            // now the portal URL from the Stalker config.
                            storedPlaylist.setUsername(null);
                            storedPlaylist.setPassword(null);
                            // The playlist is saved before the config, so a failure in the config
                            // save leaves the playlist already converted.
                            playlistDao.savePlaylist(storedPlaylist);
                            service.stalkerConfigDao.saveConfig(stalkerConfig);
                            // Set only on a completed write; when the guard fails the flag keeps
                            // whatever value the caller put there.
                            updated[0] = true;
                        }

                        break;
                    }
                }
    }
}
