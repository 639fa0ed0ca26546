package app.mywave;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import account.SessionManager;

import app.ui.ContentType;
import app.ui.ItemHost;
import app.ui.SectionId;
import app.ui.SectionType;

import com.albevo.wave_iptv.entity.GroupEntity;

import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import settings.PreferenceStore;

import app.dao.SessionUpdateHelper;
import app.jalmevan.CloneSettings;
import app.ui.CloneSyncTask;

/**
 * Static helpers of the My Wave settings: the "MyWavePrefs" file, keys scoped to a playlist
 * ("key_playlist_7", the form com.bumptech.glide.e_2 uses for the tab order), the section orders
 * and their defaults.
 */
public final class MyWaveUtils {

    /** Row limit while "my_wave_max_*" is unset (the settings allow 1 to 200). */
    public static final int DEFAULT_ROW_LIMIT = 20;
    /** Hero items while "my_wave_hero_count" is unset (the settings allow 1 to 20). */
    public static final int DEFAULT_HERO_COUNT = 5;
    /** Hero rotation while "my_wave_hero_rotation_ms" is unset (the settings allow 1 to 120 s). */
    public static final long DEFAULT_HERO_ROTATION_MS = 8000L;

    /** Prefix of a custom group's visibility key, followed by the group's SectionId key. */
    private static final String CUSTOM_GROUP_VISIBLE_PREFIX = "my_wave_custom_group_visible_";

    private MyWaveUtils() {
    }

    /**
     * The profile clone's personal step, after the catalog steps of the task: copies the source
     * profile's group locks and, as the clone's settings choose, its group visibility, favourites,
     * watch history and progress to the new profile, on the cloned playlists and groups.
     */
    public static void cloneUserData(@NonNull CloneSyncTask task) {
        SessionUpdateHelper helper = (SessionUpdateHelper) task.database;
        CloneSettings settings = (CloneSettings) task.ratingViews;
        Map<String, String> groupOverrides = task.baseOverrides();
        groupOverrides.put("groupId", SessionUpdateHelper.mappedIdSql("groups", "groupId"));
        helper.copyRows("group_locks", null, task.sourceFilter(), new Object[0], groupOverrides);
        List<String> tables = new ArrayList<>();
        if (settings.keepCustomizations) {
            helper.copyRows("group_visibility", null, "s.userId = " + settings.userId
                    + " AND s.groupId IN (SELECT sourceId FROM clone_groups)", new Object[0], groupOverrides);
        }
        if (settings.keepFavorites) {
            tables.add("movie_favorites");
            tables.add("serie_favorites");
            tables.add("chaine_favorites");
        }
        if (settings.keepHistory) {
            tables.add("watch_history");
            tables.add("continue_watching");
        }
        if (settings.keepProgress) {
            tables.add("film_progress");
            tables.add("serie_progress");
            tables.add("episode_progress");
        }
        for (String table : tables) {
            helper.checkState();
            helper.copyRows(table, table.equals("watch_history") ? "id" : null, task.sourceFilter(), new Object[0], task.baseOverrides());
        }
    }

    /** The My Wave settings file. */
    @NonNull
    public static SharedPreferences getPrefs(@NonNull Context context) {
        return PreferenceStore.getPreferences(context);
    }

    /** The active playlist of the session; 0 or less when none is active. */
    public static long getActivePlaylistId(@NonNull Context context) {
        return SessionManager.getInstance(context.getApplicationContext()).getActivePlaylistId();
    }

    /**
     * Whether the user's special (Trakt) sections cover all playlists instead of the active one:
     * the films screen's per-user "vod_special_section_scope_all_playlists" choice, off by default.
     */
    public static boolean allPlaylistsEnabled(@NonNull Context context, long userId) {
        String key = "vod_special_section_scope_all_playlists";
        return context.getSharedPreferences("WaveIPTVPrefs", Context.MODE_PRIVATE)
                .getBoolean(userId != -1L ? key + "_" + userId : key, false);
    }

    /** The key of a setting scoped to a playlist: playlist 7 and "k" give "k_playlist_7". */
    @NonNull
    public static String playlistKey(long playlistId, @NonNull String key) {
        return key + "_playlist_" + playlistId;
    }

    /**
     * The playlist's own value when the playlist is set (above 0) and has one, else the global
     * value; null when neither is stored.
     */
    @Nullable
    public static String getStringForPlaylist(long playlistId, @NonNull SharedPreferences prefs, @NonNull String key) {
        if (playlistId > 0) {
            String scoped = playlistKey(playlistId, key);
            if (prefs.contains(scoped)) {
                return prefs.getString(scoped, null);
            }
        }
        return prefs.getString(key, null);
    }

    /** The playlist's own flag when the playlist is set (above 0) and has one, else the global flag. */
    private static boolean getBooleanForPlaylist(long playlistId, @NonNull SharedPreferences prefs, @NonNull String key, boolean fallback) {
        if (playlistId > 0) {
            String scoped = playlistKey(playlistId, key);
            if (prefs.contains(scoped)) {
                return prefs.getBoolean(scoped, fallback);
            }
        }
        return prefs.getBoolean(key, fallback);
    }

    /**
     * A stored section order (scoped to the playlist when it has its own): the keys that parse, each
     * once, in their order; the defaults when nothing is stored.
     */
    @NonNull
    private static ArrayList<SectionId> loadSectionOrder(long playlistId, @NonNull SharedPreferences prefs, @NonNull String key, @NonNull Collection<SectionId> defaults) {
        String stored = getStringForPlaylist(playlistId, prefs, key);
        if (stored == null) {
            return new ArrayList<>(defaults);
        }
        LinkedHashSet<SectionId> sections = new LinkedHashSet<>();
        for (String part : stored.split(",")) {
            SectionId section = SectionId.parse(part);
            if (section != null) {
                sections.add(section);
            }
        }
        return new ArrayList<>(sections);
    }

    /**
     * The My Wave settings of the active playlist, read from "MyWavePrefs": the keys the settings
     * screen writes, the playlist's own section orders and group switches where it has them, and
     * the defaults of ItemHost.defaults() for what was never set.
     */
    @NonNull
    public static ItemHost loadMyWaveConfig(@NonNull Context context) {
        SharedPreferences prefs = getPrefs(context);
        long playlistId = getActivePlaylistId(context);
        ItemHost defaults = ItemHost.defaults();
        ItemHost config = new ItemHost();
        config.lastAddedLimit = prefs.getInt("my_wave_max_last_added", defaults.lastAddedLimit);
        config.recentReleasesLimit = prefs.getInt("my_wave_max_recent_releases", defaults.recentReleasesLimit);
        config.trendingLimit = prefs.getInt("my_wave_max_trending", defaults.trendingLimit);
        config.popularLimit = prefs.getInt("my_wave_max_popular", defaults.popularLimit);
        config.topRatedLimit = prefs.getInt("my_wave_max_top_rated", defaults.topRatedLimit);
        config.upcomingLimit = prefs.getInt("my_wave_max_upcoming", defaults.upcomingLimit);
        config.heroCount = prefs.getInt("my_wave_hero_count", defaults.heroCount);
        config.heroRotationMs = prefs.getLong("my_wave_hero_rotation_ms", defaults.heroRotationMs);
        config.showLastAdded = prefs.getBoolean("my_wave_show_last_added", defaults.showLastAdded);
        config.showRecentReleases = prefs.getBoolean("my_wave_show_recent_releases", defaults.showRecentReleases);
        config.showTrending = prefs.getBoolean("my_wave_show_trending", defaults.showTrending);
        config.showPopular = prefs.getBoolean("my_wave_show_popular", defaults.showPopular);
        config.showTopRated = prefs.getBoolean("my_wave_show_top_rated", defaults.showTopRated);
        config.showUpcoming = prefs.getBoolean("my_wave_show_upcoming", defaults.showUpcoming);
        config.showMovieGroups = getBooleanForPlaylist(playlistId, prefs, "my_wave_show_movie_custom_groups", defaults.showMovieGroups);
        config.showTvGroups = getBooleanForPlaylist(playlistId, prefs, "my_wave_show_tv_custom_groups", defaults.showTvGroups);
        config.showHero = prefs.getBoolean("my_wave_show_hero", defaults.showHero);
        config.autoRotate = prefs.getBoolean("my_wave_auto_rotate_hero", defaults.autoRotate);
        config.pauseOnHeroFocus = prefs.getBoolean("my_wave_pause_hero_on_focus", defaults.pauseOnHeroFocus);
        config.heroFollowsFocus = prefs.getBoolean("my_wave_hero_follows_focus", defaults.heroFollowsFocus);
        config.requireLocalMatch = prefs.getBoolean("my_wave_hide_unavailable_and_check_items", defaults.requireLocalMatch);
        config.showUnavailableBadge = prefs.getBoolean("my_wave_show_unavailable_badge", defaults.showUnavailableBadge);
        config.tvUpcomingOnTheAir = prefs.getBoolean("my_wave_use_on_the_air_tv", defaults.tvUpcomingOnTheAir);
        config.movieSections = loadSectionOrder(playlistId, prefs, "my_wave_movie_section_order", defaults.movieSections);
        config.tvSections = loadSectionOrder(playlistId, prefs, "my_wave_tv_section_order", defaults.tvSections);
        config.heroSections = loadSectionOrder(playlistId, prefs, "my_wave_hero_sources", defaults.heroSections);
        // The visible-groups dialog writes one flag per group: the prefix and the group's key.
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            String key = entry.getKey();
            if (key == null || !key.startsWith(CUSTOM_GROUP_VISIBLE_PREFIX) || !(entry.getValue() instanceof Boolean)) {
                continue;
            }
            SectionId section = SectionId.parse(key.substring(CUSTOM_GROUP_VISIBLE_PREFIX.length()));
            if (section != null && !section.isBuiltin() && section.remoteName == null && section.number > 0L) {
                config.customGroups.put(section.number, (Boolean) entry.getValue());
            }
        }
        return config;
    }

    /**
     * The settings with the playlist's custom groups in the section orders: a movie group missing
     * from the movie order, or a series group missing from the TV order, is put at its end, so a
     * new group gets a row (its visibility stays with isGroupEnabled). With save set, changed
     * orders are also stored for the playlist (for all playlists when the id is not above 0).
     * The given settings are not changed.
     */
    @NonNull
    public static ItemHost applyConfigChanges(@NonNull Context context, @NonNull ItemHost config, @Nullable List<GroupEntity> movieGroups, @Nullable List<GroupEntity> tvGroups, long playlistId, boolean save) {
        ItemHost updated = new ItemHost(config);
        boolean movieChanged = appendGroups(updated.movieSections, movieGroups);
        boolean tvChanged = appendGroups(updated.tvSections, tvGroups);
        if (save && (movieChanged || tvChanged)) {
            SharedPreferences.Editor editor = getPrefs(context).edit();
            if (movieChanged) {
                editor.putString(playlistId > 0 ? playlistKey(playlistId, "my_wave_movie_section_order") : "my_wave_movie_section_order", serializeSections(updated.movieSections));
            }
            if (tvChanged) {
                editor.putString(playlistId > 0 ? playlistKey(playlistId, "my_wave_tv_section_order") : "my_wave_tv_section_order", serializeSections(updated.tvSections));
            }
            editor.apply();
        }
        return updated;
    }

    /** Puts each group (id above 0) that the order lacks at its end; true when one was added. */
    private static boolean appendGroups(@NonNull List<SectionId> order, @Nullable List<GroupEntity> groups) {
        boolean changed = false;
        if (groups == null) {
            return false;
        }
        for (GroupEntity group : groups) {
            if (group == null || group.getId() <= 0L) {
                continue;
            }
            SectionId section = SectionId.ofCustom(group.getId());
            if (!order.contains(section)) {
                order.add(section);
                changed = true;
            }
        }
        return changed;
    }

    /** Section keys joined by commas, in the collection's order ("LAST_ADDED,custom:12"). */
    @NonNull
    public static String serializeSections(@NonNull Collection<SectionId> sections) {
        ArrayList<String> keys = new ArrayList<>();
        for (SectionId section : sections) {
            if (section != null) {
                keys.add(section.toKey());
            }
        }
        return TextUtils.join(",", keys);
    }

    /**
     * Stores a section order in the editor (the caller applies it): under the active playlist's
     * scoped key when a playlist is active, and always under the global key.
     */
    public static void putSectionOrder(@NonNull Context context, @NonNull SharedPreferences.Editor editor, @NonNull String key, @NonNull Collection<SectionId> sections) {
        String value = serializeSections(sections);
        long playlistId = getActivePlaylistId(context);
        if (playlistId > 0) {
            editor.putString(playlistKey(playlistId, key), value);
        }
        editor.putString(key, value);
    }

    /** Every built-in section, in SectionType order. */
    private static LinkedHashSet<SectionId> allBuiltinSections() {
        LinkedHashSet<SectionId> sections = new LinkedHashSet<>();
        for (SectionType type : SectionType.values()) {
            sections.add(SectionId.ofBuiltin(type));
        }
        return sections;
    }

    /** Default movie order: every built-in section, in SectionType order. */
    @NonNull
    public static LinkedHashSet<SectionId> defaultMovieSections() {
        return allBuiltinSections();
    }

    /** Default TV order: every built-in section, in SectionType order. */
    @NonNull
    public static LinkedHashSet<SectionId> defaultTvSections() {
        return allBuiltinSections();
    }

    /** Default hero sources: the trending section. */
    @NonNull
    public static LinkedHashSet<SectionId> trendingDefaultSections() {
        LinkedHashSet<SectionId> sections = new LinkedHashSet<>();
        sections.add(SectionId.ofBuiltin(SectionType.TRENDING));
        return sections;
    }

    /** The movie defaults followed by the TV defaults, each section once. */
    @NonNull
    public static LinkedHashSet<SectionId> mergedMovieAndTvSections() {
        LinkedHashSet<SectionId> sections = new LinkedHashSet<>(defaultMovieSections());
        sections.addAll(defaultTvSections());
        return sections;
    }

    /**
     * When the record was put on or last changed in the list: the first ISO-8601 time among
     * listed_at, updated_at and created_at, in epoch milliseconds; 0 when none parses.
     */
    public static long getWatchlistTimestamp(@Nullable JSONObject record) {
        if (record == null) {
            return 0L;
        }
        for (String key : new String[] {"listed_at", "updated_at", "created_at"}) {
            String text = record.optString(key, "").trim();
            if (text.isEmpty() || "null".equals(text)) continue;
            try {
                return OffsetDateTime.parse(text).toInstant().toEpochMilli();
            } catch (RuntimeException unparsed) {
                // try the next key
            }
        }
        return 0L;
    }

    /**
     * The profile's My Wave match mode ("my_wave_match_mode_<userId>" in the My Wave settings): how a
     * title is found in the playlists (MyWaveLookup.searchCatalog): 1 by TMDB id, then by title when
     * the id found nothing in an enabled group (the default); 2 by TMDB id only; 3 by title always.
     */
    public static int getMatchMode(@NonNull Context context, long userId) {
        int mode = getPrefs(context).getInt("my_wave_match_mode_" + userId, 1);
        return mode >= 1 && mode <= 3 ? mode : 1;
    }

    /** Saves the profile's match mode (see {@link #getMatchMode}); the settings' match picker writes it. */
    public static void setMatchMode(@NonNull Context context, long userId, int mode) {
        getPrefs(context).edit().putInt("my_wave_match_mode_" + userId, mode).apply();
    }

    /**
     * The profile's My Wave display (source) mode for a content type ("my_wave_display_mode_<userId>_<TYPE>"
     * in the My Wave settings): 1 the catalog (TMDB, the default), 2 Trakt, 3 PrivaVia, 4 Simkl; the view
     * model falls back to 1 where the source can't serve. The first load of My Wave starts from it.
     */
    public static int getDisplayMode(@NonNull Context context, @Nullable ContentType type) {
        long userId = SessionManager.getInstance(context.getApplicationContext()).getActiveUserId();
        return getPrefs(context).getInt(displayModeKey(userId, type != null ? type : ContentType.MOVIE), 1);
    }

    /** Saves the profile's display mode for every content type (see {@link #getDisplayMode}). */
    public static void setDisplayMode(@NonNull Context context, long userId, int mode) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        for (ContentType type : ContentType.values()) {
            editor.putInt(displayModeKey(userId, type), mode);
        }
        editor.apply();
    }

    /** Saves the profile's display mode for one content type (the source switch of My Wave). */
    public static void setDisplayMode(@NonNull Context context, long userId, @NonNull ContentType type, int mode) {
        getPrefs(context).edit().putInt(displayModeKey(userId, type), mode).apply();
    }

    private static String displayModeKey(long userId, @NonNull ContentType type) {
        return "my_wave_display_mode_" + userId + "_" + type.name();
    }
}
