package app.sports;

import android.content.Context;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.dao.CustomGroupEntryDao;
import com.albevo.wave_iptv.dao.GroupDao;
import com.albevo.wave_iptv.dao.GroupSyncDao;
import com.albevo.wave_iptv.entity.TraktSectionSnapshotEntity;

import app.binding.LocalBindingManager;
import app.sync3.GroupSyncCoordinator;
import trakt.sync.MediaIds;
import trakt.sync.TraktSyncManager;

/**
 * The database side of custom groups (their DAOs and the group sync coordinator) and of Trakt
 * list writing (the Trakt manager, local bindings and favourite DAOs), built over one AppDatabase.
 */
public final class WatchSyncHelper {

    public final Context context;
    public final AppDatabase database;
    public final GroupDao groupDao;
    public final CustomGroupEntryDao customGroupEntryDao;
    public final GroupSyncDao groupSyncDao;
    /** A GroupSyncCoordinator over the database. */
    public final Object actionExecutor;
    /** The TraktSyncManager this helper writes for; null for a custom group repository. */
    public final Object manager;
    /** A LocalBindingManager over the database. */
    public final Object bindings;
    public final Object movieFavorites;
    public final Object serieFavorites;

    public WatchSyncHelper(Context context, AppDatabase database) {
        this(context, database, null);
    }

    public WatchSyncHelper(AppDatabase database) {
        this(null, database, null);
    }

    public WatchSyncHelper(TraktSyncManager manager) {
        this(manager.context, manager.database, manager);
    }

    private WatchSyncHelper(Context context, AppDatabase database, TraktSyncManager manager) {
        this.context = context;
        this.database = database;
        this.groupDao = database.groupDao();
        this.customGroupEntryDao = database.customGroupEntryDao();
        this.groupSyncDao = database.groupSyncDao();
        this.actionExecutor = new GroupSyncCoordinator(database);
        this.manager = manager;
        this.bindings = new LocalBindingManager(database);
        this.movieFavorites = database.movieFavoriteDao();
        this.serieFavorites = database.serieFavoriteDao();
    }

    /**
     * The ids a key of MediaIds.getKey() stands for ("tmdb:603", "imdb:tt0133093", "slug:..."); a
     * key without a known prefix gives ids with none set.
     */
    public static MediaIds parseIds(String key) {
        if (key == null) {
            return new MediaIds(null, null, null, null, null);
        }
        int colon = key.indexOf(':');
        String prefix = colon > 0 ? key.substring(0, colon) : "";
        String value = colon > 0 ? key.substring(colon + 1) : null;
        switch (prefix) {
            case "tmdb":
                return new MediaIds(null, null, null, value, null);
            case "tvdb":
                return new MediaIds(null, null, null, null, value);
            case "imdb":
                return new MediaIds(null, null, value, null, null);
            case "trakt":
                return new MediaIds(value, null, null, null, null);
            case "slug":
                return new MediaIds(null, value, null, null, null);
            default:
                return new MediaIds(null, null, null, null, null);
        }
    }

    /** The ids stored on a Trakt section row, or null when it has none. */
    public static MediaIds idsOf(TraktSectionSnapshotEntity entity) {
        if (entity == null) {
            return null;
        }
        MediaIds ids = new MediaIds(entity.traktId, entity.slug, entity.imdbId, entity.tmdbId, null);
        return ids.getKey() != null ? ids : null;
    }
}
