/*
 * Holds the database handles used for content groups and offers static helpers that turn free-form
 * content type labels into one of three codes and build PlaylistKey sets from custom group
 * entries. The constructor takes the shared database instance, three DAOs and a
 * PlaylistSyncRepository from the application context. collectGroupKeys relies on
 * normalizeContentType, which relies on the blank check, so an entry whose type is not recognized
 * produces no key.
 */
package app.sync3;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.dao.CustomGroupEntryDao;
import com.albevo.wave_iptv.dao.GroupDao;
import com.albevo.wave_iptv.dao.GroupSyncDao;
import com.albevo.wave_iptv.entity.CustomGroupEntryEntity;

import app.content.PlaylistSyncRepository;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public final class ContentGroupRepository {

    public final AppDatabase database;
    public final GroupSyncDao groupSyncDao;
    public final GroupDao groupDao;
    public final CustomGroupEntryDao customGroupEntryDao;
    public final PlaylistSyncRepository syncHelper;

    /**
     * Only the application context is kept, so an Activity passed in is not held alive by the
     * database or the sync repository.
     */
    public ContentGroupRepository(@NonNull Context context, int variant) {
        switch (variant) {
            case 1: {
                Context appContext = context.getApplicationContext();
                this.database = AppDatabase.getInstance(appContext);
                this.groupSyncDao = database.groupSyncDao();
                this.groupDao = database.groupDao();
                this.customGroupEntryDao = database.customGroupEntryDao();
                this.syncHelper = new PlaylistSyncRepository(appContext);
                return;
            }
            default: {
                Context appContext = context.getApplicationContext();
                this.database = AppDatabase.getInstance(appContext);
                this.groupSyncDao = database.groupSyncDao();
                this.groupDao = database.groupDao();
                this.customGroupEntryDao = database.customGroupEntryDao();
                this.syncHelper = new PlaylistSyncRepository(appContext);
                return;
            }
        }
    }

    public static boolean isNotBlank(@Nullable String value) {
        return hasNonBlankText(value);
    }

    public static boolean hasNonBlankText(@Nullable String value) {
        // Null, empty and whitespace-only strings all count as blank; trim() strips every
        // character up to U+0020, so a string of spaces and tabs is blank.
        return value != null && !value.trim().isEmpty();
    }

    /**
     * Maps synonyms to a code: " Film " gives "VOD", "Series" gives "SERIE" and "Channels" gives
     * "LIVE". Anything else, including null or blank, gives null.
     */
    @Nullable
    public static String normalizeContentType(@Nullable String value) {
        if (!isNotBlank(value)) {
            return null;
        }
        // Locale.US keeps lower-casing independent of the device locale; under a Turkish locale
        // "MOVIE" would lower-case to a dotless i and fail the "movie" match.
        String normalized = value.trim().toLowerCase(Locale.US);
        if ("vod".equals(normalized)
                || "movie".equals(normalized)
                || "movies".equals(normalized)
                || "film".equals(normalized)
                || "films".equals(normalized)) {
            return "VOD";
        }
        if ("serie".equals(normalized) || "series".equals(normalized)) {
            return "SERIE";
        }
        if ("live".equals(normalized)
                || "tv".equals(normalized)
                || "channel".equals(normalized)
                || "channels".equals(normalized)) {
            return "LIVE";
        }
        return null;
    }

    /** Adds a key for every entry with a known content type and positive user and playlist ids. */
    public static void collectGroupKeys(
            @NonNull HashSet<PlaylistKey> out,
            @Nullable List<CustomGroupEntryEntity> entries) {
        // A null list adds nothing, and null entries inside the list are skipped.
        if (entries == null) return;
        for (CustomGroupEntryEntity entry : entries) {
            if (entry == null) continue;
            long userId = entry.userId;
            long playlistId = entry.playlistId;
            String groupType = normalizeContentType(entry.contentType);
            if (groupType == null) {
                groupType = normalizeContentType(null);
            }
            // Ids of zero or below count as absent, so such entries are dropped silently, and
            // duplicates collapse according to PlaylistKey's equality.
            if (groupType != null && userId > 0L && playlistId > 0L) {
                out.add(new PlaylistKey(userId, playlistId, groupType));
            }
        }
    }

}
