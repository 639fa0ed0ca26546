package android.support.v4.media.session;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import app.callbacks.LibrarySection;
import app.core.UserDataCleaner;
import app.mywave.MyWaveUtils;
import app.privavia.sync.PrivaViaRepository;
import app.sync3.PlaylistSyncUtils;
import app.ui.SectionId;

import com.albevo.wave_iptv.AppDatabase;

import integration.IntegrationStore;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Static helpers of the profile, clone, PrivaVia session and settings-backup code.
 */
public abstract class h_2 {

    /**
     * A Stalker value pointed at the given playlist: a "stalker://" reference gets its "playlist"
     * parameter replaced (the other parameters keep their order), a "stalker:<id>:..." id its id
     * part. Other values are returned unchanged.
     */
    public static String repointStalkerValue(long playlistId, String url) {
        if (url == null) {
            return null;
        }
        Uri parsed = Uri.parse(url);
        if (!"stalker".equalsIgnoreCase(parsed.getScheme())) {
            return url;
        }
        if (parsed.isOpaque()) {
            // "stalker:<playlistId>:..." ids (StalkerUtils, the clone's stalkerColonIdSql): the
            // first part becomes the playlist id, e.g. "stalker:12:abc" gives "stalker:40:abc".
            int start = url.indexOf(':') + 1;
            int end = url.indexOf(':', start);
            return end < 0 ? url : url.substring(0, start) + playlistId + url.substring(end);
        }
        Uri.Builder builder = parsed.buildUpon().clearQuery();
        boolean replaced = false;
        for (String name : parsed.getQueryParameterNames()) {
            if ("playlist".equals(name)) {
                if (!replaced) {
                    builder.appendQueryParameter(name, String.valueOf(playlistId));
                    replaced = true;
                }
                continue;
            }
            List<String> values = parsed.getQueryParameters(name);
            if (values.isEmpty()) {
                builder.appendQueryParameter(name, "");
            } else {
                for (String value : values) {
                    builder.appendQueryParameter(name, value);
                }
            }
        }
        if (!replaced) {
            builder.appendQueryParameter("playlist", String.valueOf(playlistId));
        }
        return builder.build().toString();
    }

    /**
     * True while the user's PrivaVia state is not in a transition (PrivaViaRepository's own
     * session check asks the same).
     */
    public static boolean isPrivaViaSettled(PrivaViaRepository repository, long userId) {
        return !IntegrationStore.hasTransition(repository.context, userId);
    }

    /** The key under the active playlist's scope ("k_playlist_7"); the key itself when none is active. */
    public static String playlistScopedKey(Context context, String key) {
        long playlistId = MyWaveUtils.getActivePlaylistId(context);
        return playlistId > 0 ? MyWaveUtils.playlistKey(playlistId, key) : key;
    }

    /**
     * Deletes a profile: its integration state, its playlists, then its user row, then bumps the
     * profile revision (the order of AddEditProfileTask's delete).
     */
    public static void deleteProfile(Context context, long userId) throws Exception {
        UserDataCleaner.clearUserState(context, userId);
        AppDatabase database = AppDatabase.getInstance(context);
        database.playlistDao().deleteByUser(userId);
        database.userDao().deleteById(userId);
        PlaylistSyncUtils.bumpProfileRevision(context, userId);
    }

    /**
     * A stored order reduced to the entries its reader accepts, each once, in their order: tab
     * names for "tv_my_wave_tab_order", section keys for the other orders.
     */
    public static String filterStoredOrder(String key, String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        if ("tv_my_wave_tab_order".equals(key)) {
            ArrayList<String> names = new ArrayList<>();
            for (String part : value.split(",")) {
                if (part.trim().isEmpty()) {
                    continue;
                }
                try {
                    String name = LibrarySection.valueOf(part.trim()).name();
                    if (!names.contains(name)) {
                        names.add(name);
                    }
                } catch (IllegalArgumentException ignored) {
                }
            }
            return TextUtils.join(",", names);
        }
        LinkedHashSet<SectionId> sections = new LinkedHashSet<>();
        for (String part : value.split(",")) {
            SectionId section = SectionId.parse(part);
            if (section != null) {
                sections.add(section);
            }
        }
        return MyWaveUtils.serializeSections(sections);
    }

    /**
     * The value a restore stores for a persistent order key: the imported order first, then the
     * entries of the current stored order that the import lacks, in their order (so sections of
     * this device's own groups, which a backup from elsewhere can't name, stay listed). An empty
     * import, or no current string, gives the import as it is.
     */
    public static String mergeStoredOrder(Object current, String key, String value) {
        if (TextUtils.isEmpty(value) || !(current instanceof String)) {
            return value;
        }
        LinkedHashSet<String> merged = new LinkedHashSet<>();
        for (String part : filterStoredOrder(key, value).split(",")) {
            if (!part.isEmpty()) {
                merged.add(part);
            }
        }
        for (String part : filterStoredOrder(key, (String) current).split(",")) {
            if (!part.isEmpty()) {
                merged.add(part);
            }
        }
        return TextUtils.join(",", merged);
    }
}
