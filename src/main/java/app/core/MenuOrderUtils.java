/*
 * Loads, normalizes and saves the static navigation menu's order and its hidden set in the
 * IPTVPrefs preferences. Menu type 1 uses the tv keys and any other type uses the vod keys.
 * loadMenuLayout reads the per-type keys, falls back to a layout migrated from the older shared
 * keys when either key is missing, and cleans both values through normalizeOrder and
 * normalizeHidden. It writes the result back when it differs from what was stored.
 * ChannelSyncManager carries the pair: holder is the order list and store is the hidden set.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.history.ChannelSyncManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class MenuOrderUtils {
    /**
     * Keys allowed in the hidden set. This includes profile and the legacy mywave key, neither of
     * which appears in the default order.
     */
    public static final HashSet<String> KNOWN_MENU_KEYS = new HashSet<>(Arrays.asList(
            "profile", "tv", "films", "series", "mywave", "mywave_vod", "mywave_tv", "sports", "favorites", "history", "search", "settings"
    ));

    /**
     * Canonical order. normalizeOrder keeps only these keys and appends any that are missing, in
     * this order.
     */
    public static final List<String> DEFAULT_MENU_ORDER = Collections.unmodifiableList(Arrays.asList(
            "tv", "films", "series", "mywave_vod", "mywave_tv", "sports", "favorites", "history", "search", "settings"
    ));

    /**
     * True only when the user has premium access and static_menu_hide_collapsed is on; without
     * premium the preference is ignored.
     */
    public static boolean isCollapsedMenuHidden(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
        return AppUtils.hasPremiumAccessSafe(context)
                && prefs.getBoolean("static_menu_hide_collapsed", false);
    }

    public static ChannelSyncManager loadMenuLayout(int menuType, Context context) {
        SharedPreferences prefs = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
        String orderKey = menuType == 1 ? "static_menu_tv_order" : "static_menu_vod_order";
        String hiddenKey = menuType == 1 ? "static_menu_tv_hidden" : "static_menu_vod_hidden";
        // Migration runs whenever either per-type key is absent, for example the first time this
        // menu type is loaded.
        boolean migratedFromLegacy = !prefs.contains(orderKey) || !prefs.contains(hiddenKey);
        ChannelSyncManager migratedLayout = migratedFromLegacy
                ? migrateLegacyMenuLayout(context)
                : null;
        String savedOrder = prefs.getString(orderKey, null);
        Set<String> savedHidden = prefs.getStringSet(hiddenKey, null);
        // The migrated order is used only when no per-type order is stored. A stored empty string
        // still wins and normalizes to the full default order.
        ArrayList<String> sourceOrder = savedOrder == null && migratedLayout != null
                ? migratedLayout.copyKeys()
                : splitOrder(savedOrder);
        // Likewise, the migrated hidden set is used only when the per-type hidden set is missing.
        HashSet<String> sourceHidden = savedHidden == null && migratedLayout != null
                ? new HashSet<>((Set<String>) migratedLayout.store)
                : normalizeHidden(savedHidden);
        ArrayList<String> order = normalizeOrder(new ArrayList<>(sourceOrder));
        HashSet<String> hidden = normalizeHidden(new HashSet<>(sourceHidden));
        // If tv, films and series are all hidden, tv is unhidden so at least one main section
        // stays visible.
        if (allTopLevelHidden(hidden)) {
            hidden.remove("tv");
        }
        ChannelSyncManager layout = new ChannelSyncManager(order, hidden);
        // Menu type 1 never shows history, so it is stripped from both the order and the hidden
        // set after normalization re-adds it.
        if (menuType == 1) {
            ((ArrayList<String>) layout.holder).remove("history");
            ((Set<String>) layout.store).remove("history");
        }
        // Writes back when a key was absent or the stored values differ from the normalized
        // layout, so the next load finds canonical values and skips the write.
        boolean changed = !prefs.contains(orderKey)
                || !prefs.contains(hiddenKey)
                || hasMenuChanged(savedOrder, savedHidden, layout);
        if (changed) {
            saveMenuLayout(context, menuType, layout);
        }
        return layout;
    }

    /**
     * Keeps only known keys, expands mywave into mywave_vod and mywave_tv, and always drops
     * settings so it can never be hidden. Example: {mywave, foo, settings} gives {mywave_vod,
     * mywave_tv}. A null input gives an empty set.
     */
    public static HashSet<String> normalizeHidden(Set<String> hidden) {
        HashSet<String> normalized = new HashSet<>();
        if (hidden != null) {
            for (String key : hidden) {
                if ("mywave".equals(key)) {
                    normalized.add("mywave_vod");
                    normalized.add("mywave_tv");
                } else if (KNOWN_MENU_KEYS.contains(key)) {
                    normalized.add(key);
                }
            }
        }
        normalized.remove("mywave");
        normalized.remove("settings");
        return normalized;
    }

    private static boolean allTopLevelHidden(HashSet<String> hidden) {
        return hidden.contains("tv")
                && hidden.contains("films")
                && hidden.contains("series");
    }

    /**
     * Builds a duplicate-free order of default keys. Nulls, profile and unknown keys are dropped,
     * and mywave becomes mywave_vod then mywave_tv. Defaults missing from the input are appended
     * in default order. Example: [films, mywave] gives [films, mywave_vod, mywave_tv, sports, tv,
     * series, favorites, history, search, settings].
     */
    public static ArrayList<String> normalizeOrder(ArrayList<String> order) {
        ArrayList<String> normalized = new ArrayList<>();
        List<String> defaults = DEFAULT_MENU_ORDER;
        if (order != null) {
            for (String key : order) {
                if (key == null || "profile".equals(key)) {
                    continue;
                }
                if ("mywave".equals(key)) {
                    if (!normalized.contains("mywave_vod")) {
                        normalized.add("mywave_vod");
                    }
                    if (!normalized.contains("mywave_tv")) {
                        normalized.add("mywave_tv");
                    }
                    continue;
                }
                if (defaults.contains(key) && !normalized.contains(key)) {
                    normalized.add(key);
                }
            }
        }
        for (String key : defaults) {
            if (!normalized.contains(key)) {
                // A missing sports entry is inserted right after mywave_tv instead of at the end,
                // which is why sports precedes tv in the example above.
                if ("sports".equals(key) && normalized.contains("mywave_tv")) {
                    normalized.add(normalized.indexOf("mywave_tv") + 1, key);
                } else {
                    normalized.add(key);
                }
            }
        }
        return normalized;
    }

    /**
     * Splits a comma-joined order, trimming entries and dropping blanks. Null or empty input gives
     * an empty list. Example: " tv, ,films" gives [tv, films].
     */
    public static ArrayList<String> splitOrder(String value) {
        if (TextUtils.isEmpty(value)) {
            return new ArrayList<>();
        }
        String[] parts = value.split(",");
        ArrayList<String> result = new ArrayList<>();
        for (String key : parts) {
            if (key != null) {
                key = key.trim();
                if (!key.isEmpty()) {
                    result.add(key);
                }
            }
        }
        return result;
    }

    /**
     * Normalizes before saving, so the stored values have the same canonical form that
     * loadMenuLayout compares against. The order is stored comma-joined and the hidden set as a
     * string set.
     */
    public static void saveMenuLayout(Context context, int menuType, ChannelSyncManager layout) {
        ArrayList<String> normalizedOrder = normalizeOrder((ArrayList<String>) layout.holder);
        HashSet<String> normalizedHidden = normalizeHidden((Set<String>) layout.store);
        if (allTopLevelHidden(normalizedHidden)) {
            normalizedHidden.remove("tv");
        }
        ArrayList<String> order = new ArrayList<>(normalizedOrder);
        HashSet<String> hidden = new HashSet<>(normalizedHidden);
        // Matches loadMenuLayout: history is never stored for menu type 1.
        if (menuType == 1) {
            order.remove("history");
            hidden.remove("history");
        }
        context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit()
                .putString(menuType == 1 ? "static_menu_tv_order" : "static_menu_vod_order", TextUtils.join(",", order))
                .putStringSet(menuType == 1 ? "static_menu_tv_hidden" : "static_menu_vod_hidden", new HashSet<>(hidden))
                .apply();
    }

    /** Builds the layout from the legacy shared menu preferences and writes back their normalized form. */
    private static ChannelSyncManager migrateLegacyMenuLayout(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
        String favoritesKey = "favorites";
        String storedOrder = prefs.getString("static_menu_order", null);
        Set<String> hidden = prefs.getStringSet("static_menu_hidden", null);
        ArrayList<String> order = splitOrder(storedOrder);
        order = normalizeOrder(order);
        HashSet<String> normalizedHidden = normalizeHidden(hidden);
        // The separate profile and favorites booleans override the legacy hidden set for those two
        // keys; both default to visible.
        if (prefs.getBoolean("show_profile_in_menu", true)) {
            normalizedHidden.remove("profile");
        } else {
            normalizedHidden.add("profile");
        }
        if (prefs.getBoolean("epg_favorites_menu_enabled", true)) {
            normalizedHidden.remove(favoritesKey);
        } else {
            normalizedHidden.add(favoritesKey);
        }
        // Settings must stay visible, so it is removed again.
        normalizedHidden.remove("settings");
        if (allTopLevelHidden(normalizedHidden)) {
            normalizedHidden.remove("tv");
        }
        ChannelSyncManager layout = new ChannelSyncManager(order, normalizedHidden);
        // Writes back only when the stored legacy values differ from the built layout, including
        // differences caused by the profile and favorites overrides.
        if (hasMenuChanged(storedOrder, hidden, layout)) {
            order = normalizeOrder((ArrayList<String>) layout.holder);
            normalizedHidden = normalizeHidden((Set<String>) layout.store);
            if (allTopLevelHidden(normalizedHidden)) {
                normalizedHidden.remove("tv");
            }
            ArrayList<String> copyOrder = new ArrayList<>(order);
            HashSet<String> copyHidden = new HashSet<>(normalizedHidden);
            prefs.edit()
                    .putString("static_menu_order", TextUtils.join(",", copyOrder))
                    .putStringSet("static_menu_hidden", new HashSet<>(copyHidden))
                    .apply();
            // The two booleans are rewritten from the saved hidden set so they stay consistent
            // with it.
            prefs.edit()
                    .putBoolean("show_profile_in_menu", !copyHidden.contains("profile"))
                    .putBoolean("epg_favorites_menu_enabled", !copyHidden.contains(favoritesKey))
                    .apply();
        }
        return layout;
    }

    /**
     * Reports a change when the stored order string is not exactly the comma-join of the layout's
     * order, or when the stored hidden set minus settings differs from the layout's hidden set. A
     * null stored order always counts as changed. Example: stored "tv,films" against the full
     * default order gives true.
     */
    public static boolean hasMenuChanged(String storedOrder, Set<String> storedHidden, ChannelSyncManager layout) {
        if (!TextUtils.equals(storedOrder, TextUtils.join(",", (Iterable) layout.holder))) {
            return true;
        }
        Set<String> normalizedHidden = storedHidden != null ? new HashSet<>(storedHidden) : new HashSet<>();
        normalizedHidden.remove("settings");
        return !normalizedHidden.equals(layout.store);
    }

}
