/*
 * Reads the user's settings out of SharedPreferences, turns them into a versioned JSON backup,
 * reads such a backup back in, and writes it into the stored preferences. Every item comes from
 * the section and item catalog in PrefsCatalog.MENUS. collect, parse and restore all walk that
 * catalog to match values by section name and item path. coerceValue is the shared check on both
 * export and import: it returns the typed value, null for "remove this key", or the ABSENT marker
 * for "leave it out". restore groups its writes by SharedPreferences namespace and commits them
 * one namespace at a time, keeping a snapshot so earlier namespaces can be put back if a later
 * commit fails.
 */
package app.settings;

import app.callbacks.LibrarySection;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.media.session.h_2;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.mywave.MyWaveUtils;
import app.ui.SectionId;

import com.bumptech.glide.e_2;
import com.google.protobuf.ThrowHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lastSession.ActionCodes;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import app.core.StringUtils;

@SuppressLint("ApplySharedPref")
public final class SettingsBackup {

    /**
     * Marker that coerceValue returns when an entry must be dropped. It stays distinct from null,
     * which means the stored key is removed and is exported as a reset.
     */
    public static final Object ABSENT = new Object();
    /**
     * Section name, then item path, then the coerced value, or null for a reset. collect fills it
     * in catalog order and parse fills it in document order.
     */
    public final LinkedHashMap<String, Map<String, Object>> sections;
    /**
     * Number of document entries that parse dropped; collect always passes 0.
     */
    public final int skipped;

    public SettingsBackup(@NonNull LinkedHashMap<String, Map<String, Object>> sections, int skipped) {
        this.sections = sections;
        this.skipped = skipped;
    }

    /**
     * Walks every catalog section but keeps only names in selectedSections, and reads each item
     * from its own namespace. Each value passes through coerceValue: ABSENT results are left out,
     * and a section with no remaining items is omitted. A missing non-persistent key reads as null
     * and stays null, so it is exported as a reset.
     */
    @NonNull
    public static SettingsBackup collect(@NonNull Context context, @NonNull Set<String> selectedSections) {
        LinkedHashMap<String, Map<String, Object>> sectionValues = new LinkedHashMap<>();
        for (PrefsMenu menu : PrefsCatalog.MENUS) {
            for (PrefsSection section : menu.sections) {
                if (!selectedSections.contains(section.name)) continue;
                LinkedHashMap<String, Object> items = new LinkedHashMap<>();
                for (PrefItem item : section.items) {
                    SharedPreferences preferences = context.getSharedPreferences(item.namespace, Context.MODE_PRIVATE);
                    Object value;
                    // Non-persistent items are copied raw by key. Persistent items are order
                    // strings assembled by the branches below.
                    if (!item.persistent) {
                        value = preferences.getAll().get(item.key);
                    } else if ("tv_my_wave_tab_order".equals(item.key)) {
                        List<String> sections = new ArrayList<>();
                        for (LibrarySection section2 : e_2.H(context)) {
                            sections.add(section2.name());
                        }
                        value = TextUtils.join(",", sections);
                    } else {
                        // Prefer the scoped copy, then the plain key, then the built-in defaults.
                        String scoped = h_2.playlistScopedKey(context, item.key);
                        value = preferences.getAll().get(scoped);
                        if (!(value instanceof String)) value = preferences.getAll().get(item.key);
                        // With neither key holding a String, the order is serialized from the
                        // MyWaveUtils defaults: movie defaults for the movie key, TV defaults for
                        // the TV key, trending defaults for any other persistent key.
                        if (!(value instanceof String)) {
                            LinkedHashSet<SectionId> defaults = "my_wave_movie_section_order".equals(item.key)
                                    ? MyWaveUtils.defaultMovieSections()
                                    : "my_wave_tv_section_order".equals(item.key)
                                    ? MyWaveUtils.defaultTvSections()
                                    : MyWaveUtils.trendingDefaultSections();
                            value = MyWaveUtils.serializeSections(defaults);
                        }
                        // All three sources for this branch pass through the same
                        // h_2.filterStoredOrder call before coercion.
                        value = h_2.filterStoredOrder(item.key, (String) value);
                    }
                    // When a subtitle appearance value is missing and the legacy-migrated flag is
                    // not TRUE, the same key is read from PlayerPreferences. restore sets that
                    // flag, so after a restore this fallback no longer fires.
                    if (value == null && "SubtitleAppearancePreferences".equals(item.namespace)
                            && !Boolean.TRUE.equals(preferences.getAll().get("pref_subtitle_appearance_legacy_migrated"))) {
                        value = context.getSharedPreferences("PlayerPreferences", Context.MODE_PRIVATE)
                                .getAll()
                                .get(item.key);
                    }
                    // Out-of-range or wrongly typed values come back as ABSENT here and are left
                    // out of the backup.
                    Object exported = coerceValue(item, value);
                    if (exported != ABSENT) {
                        items.put(item.path(), exported);
                    }
                }
                if (!items.isEmpty()) sectionValues.put(section.name, items);
            }
        }
        return new SettingsBackup(sectionValues, 0);
    }

    /**
     * Iterates the catalog rather than the map, so the output follows catalog order and any
     * section or path unknown to the catalog is not written. Each item becomes a descriptor
     * holding its kind's type name plus either reset true (for null) or its value.
     */
    @NonNull
    public String toJson() throws JSONException {
        JSONObject bySection = new JSONObject();
        for (PrefsMenu menu : PrefsCatalog.MENUS) {
            for (PrefsSection section : menu.sections) {
                Map<String, Object> items = sections.get(section.name);
                if (items == null) continue;
                JSONObject jsonItems = new JSONObject();
                for (PrefItem item : section.items) {
                    if (!items.containsKey(item.path())) continue;
                    Object value = items.get(item.path());
                    JSONObject descriptor = new JSONObject().put("type", StringUtils.typeName(item.kind));
                    if (value == null) descriptor.put("reset", true);
                    else descriptor.put("value", value instanceof Set<?> ? new JSONArray((Set<?>) value) : value);
                    jsonItems.put(item.path(), descriptor);
                }
                bySection.put(section.name, jsonItems);
            }
        }
        // parse accepts only this exact format string together with version 1.
        return new JSONObject()
                .put("format", "waveo.settings")
                .put("version", 1)
                .put("sections", bySection)
                .toString();
    }

    /**
     * Validates a backup against the current catalog and keeps only entries it can accept,
     * counting the rest in skipped instead of failing.
     */
    @SuppressWarnings({"JSONObjectNumberConversion"})
    public static SettingsBackup parse(@NonNull String json) throws JSONException {
        JSONObject document = new JSONObject(json);
        // Only format waveo.settings with version 1 passes this check; any other document goes to
        // ThrowHelper.throwIomError and never reaches the parsing below.
        if (!"waveo.settings".equals(document.optString("format")) || document.optInt("version") != 1) {
            ThrowHelper.throwIomError("Unsupported settings backup format");
            return null;
        }
        JSONObject bySection = document.getJSONObject("sections");
        // Lookup from section name to item path to catalog item, so document entries are matched
        // by name and their position does not matter.
        LinkedHashMap<String, Map<String, PrefItem>> known = new LinkedHashMap<>();
        for (PrefsMenu menu : PrefsCatalog.MENUS) {
            for (PrefsSection section : menu.sections) {
                LinkedHashMap<String, PrefItem> items = new LinkedHashMap<>();
                for (PrefItem item : section.items) items.put(item.path(), item);
                known.put(section.name, items);
            }
        }
        LinkedHashMap<String, Map<String, Object>> sections = new LinkedHashMap<>();
        int skipped = 0;
        Iterator<String> sectionKeys = bySection.keys();
        while (sectionKeys.hasNext()) {
            String sectionName = sectionKeys.next();
            JSONObject sectionJson = bySection.optJSONObject(sectionName);
            Map<String, PrefItem> knownItems = known.get(sectionName);
            // An unknown section, or one that is not an object, is skipped whole. An unknown
            // section holding 3 items adds 3, and a non-object entry adds 1.
            if (knownItems == null || sectionJson == null) {
                skipped += sectionJson != null ? sectionJson.length() : 1;
                continue;
            }
            LinkedHashMap<String, Object> items = new LinkedHashMap<>();
            Iterator<String> itemKeys = sectionJson.keys();
            while (itemKeys.hasNext()) {
                String itemName = itemKeys.next();
                PrefItem item = knownItems.get(itemName);
                JSONObject descriptor = sectionJson.optJSONObject(itemName);
                // An item is skipped if its path is unknown, its descriptor is not an object, or
                // its type string differs from the catalog kind's type name.
                if (item == null || descriptor == null || !StringUtils.typeName(item.kind).equals(descriptor.optString("type"))) {
                    skipped++;
                    continue;
                }
                // A reset counts only when no value key is present; a descriptor holding both
                // reset and value is read as a value.
                boolean reset = Boolean.TRUE.equals(descriptor.opt("reset")) && !descriptor.has("value");
                Object rawValue = reset ? null : descriptor.opt("value");
                // A non-reset with a missing or JSON null value is dropped, and so is a reset on a
                // persistent item. A reset on a non-persistent item reaches coerceValue(null) and
                // is kept as a null removal. Everything else is validated by coerceValue.
                Object value = (!reset && (rawValue == null || rawValue == JSONObject.NULL))
                        || (reset && item.persistent)
                        ? ABSENT
                        : coerceValue(item, rawValue);
                if (value != ABSENT) items.put(itemName, value);
                else skipped++;
            }
            if (!items.isEmpty()) sections.put(sectionName, items);
        }
        return new SettingsBackup(sections, skipped);
    }

    /**
     * Null input returns null before any check. Any finite Number is first range-checked by key,
     * with inclusive limits, then the value must match the item's kind.
     */
    @SuppressWarnings({"unchecked", "ConstantValue", "IfCanBeSwitch"})
    public static Object coerceValue(@NonNull PrefItem item, Object raw) {
        String key = item.key;
        if (raw == null) return null;
        // The range check runs for every Number, whatever the item's kind. For a my_wave_max_ key,
        // 1 and 200 pass while 0 or 201 are dropped. For my_wave_hero_rotation_ms, 1000 passes and
        // 999 is dropped.
        if (raw instanceof Number) {
            double number = ((Number) raw).doubleValue();
            // Out-of-range numbers are dropped, which makes every kind below reject them.
            if (Double.isNaN(number) || Double.isInfinite(number)
                    || (key.startsWith("my_wave_max_")
                    ? (number < 1 || number > 200)
                    : switch (key) {
                        case "pref_subtitle_font" ->
                                number < 0 || number > 6;
                        case "pref_subtitle_text_color" ->
                                number < 0 || number > 5;
                        case "pref_subtitle_background" ->
                                number < 0 || number > 3;
                        case "pref_subtitle_text_opacity",
                                "pref_subtitle_background_opacity" ->
                                number < 0 || number > 100;
                        case "pref_subtitle_position" ->
                                number < 0 || number > 3;
                        case "pref_subtitle_custom_position_x",
                                "pref_subtitle_custom_position_y" ->
                                number < 0 || number > 1;
                        case "pref_subtitle_size" ->
                                number < 0 || number > 3;
                        case "vod_new_content_window_hours" ->
                                number < 1
                                        || number > 87600;
                        case "reminder_lead_time_minutes" ->
                                number < 0
                                        || number > 1440;
                        case "my_wave_hero_count" ->
                                number < 1
                                        || number > 20;
                        case "my_wave_hero_rotation_ms" ->
                                number < 1000
                                        || number > 120000;
                        case "player_clock_overlay_position" ->
                                number < 0 || number > 3;
                        case "player_clock_overlay_size" ->
                                number < 0 || number > 2;
                        case "player_clock_overlay_alpha" ->
                                number < 0
                                        || number > 100;
                        case "player_controls_auto_hide_seconds" ->
                                number < 3
                                        || number > 30;
                        case "watched_movies_threshold_percent",
                                "autoplay_episode_threshold_percent",
                                "navigator_panel_bg_alpha" ->
                                number < 0 || number > 100;
                        case "live_focus_preview_delay_ms",
                                "live_focus_preview_auto_fullscreen_delay_ms" ->
                                number < 0
                                        || number > 60000;
                        // Keys not listed accept any finite number.
                        default -> false;
                    })) {
                raw = null;
            }
        }
        // Ordinal of the item's value kind: boolean, int, long, float, string, string set.
        return switch (ActionCodes.ordinal(item.kind)) {
            // Only a real Boolean is accepted; the string "true" or the number 1 gives ABSENT.
            case 0 -> raw instanceof Boolean ? raw : ABSENT;
            // Accepts Integer, or a Long inside int range, so a Long of 3000000000 is dropped. A
            // Double such as 5.0 is dropped even when it is whole.
            case 1 -> (raw instanceof Integer || raw instanceof Long) && ((Number) raw).longValue() >= Integer.MIN_VALUE
                    && ((Number) raw).longValue() <= Integer.MAX_VALUE
                    ? ((Number) raw).intValue() : ABSENT;
            // Integer is widened to long; any non-integral Number type is dropped.
            case 2 -> (raw instanceof Integer || raw instanceof Long) ? ((Number) raw).longValue() : ABSENT;
            // Accepts any Number narrowed to float. A double such as 1e39 becomes infinite as a
            // float and is dropped.
            case 3 -> raw instanceof Number && !Float.isNaN(((Number) raw).floatValue())
                    && !Float.isInfinite(((Number) raw).floatValue())
                    ? ((Number) raw).floatValue() : ABSENT;
            // Strings are capped at 262,144 characters, and when allowedValues is non-empty they
            // must appear in it. Non-persistent strings are returned as given. Persistent ones are
            // filtered, and a non-empty input that filters down to nothing is dropped.
            case 4 -> {
                if (!(raw instanceof String) || ((String) raw).length() > 262_144
                        || !(item.allowedValues.isEmpty() || item.allowedValues.contains(raw))) yield ABSENT;
                if (!item.persistent) yield raw;
                String filtered = h_2.filterStoredOrder(key, (String) raw);
                yield ((String) raw).isEmpty() || !filtered.isEmpty() ? filtered : ABSENT;
            }
            // Export hands in a Set and import hands in a JSONArray. Arrays are capped at 100
            // elements of up to 256 characters each, while the Set path has no size caps. Any
            // non-string element drops the whole set, and duplicates collapse while first-seen
            // order is kept.
            case 5 -> {
                LinkedHashSet<String> values = new LinkedHashSet<>();
                if (raw instanceof JSONArray) {
                    JSONArray array = (JSONArray) raw;
                    if (array.length() > 100) yield ABSENT;
                    for (int index = 0; index < array.length(); index++) {
                        Object value = array.opt(index);
                        if (!(value instanceof String) || ((String) value).length() > 256) yield ABSENT;
                        values.add((String) value);
                    }
                } else if (raw instanceof Set) {
                    for (Object value : (Set<?>) raw) {
                        if (!(value instanceof String)) yield ABSENT;
                        values.add((String) value);
                    }
                } else {
                    yield ABSENT;
                }
                yield values;
            }
            // A kind ordinal outside 0 to 5 yields ABSENT.
            default -> ABSENT;
        };
    }

    /**
     * Works in two phases. First it builds a per-namespace map of keys to write from the selected
     * sections that the backup holds. Then it commits each namespace, snapshotting the old values
     * of just those keys first.
     */
    public void restore(@NonNull Context context, @NonNull Set<String> selectedSections) throws IOException {
        LinkedHashMap<String, Map<String, Object>> byNamespace = new LinkedHashMap<>();
        for (PrefsMenu menu : PrefsCatalog.MENUS) {
            for (PrefsSection section : menu.sections) {
                Map<String, Object> values = sections.get(section.name);
                if (!selectedSections.contains(section.name) || values == null) continue;
                for (PrefItem item : section.items) {
                    String path = item.path();
                    String key = item.key;
                    String namespace = item.namespace;
                    if (!values.containsKey(path)) continue;
                    // Namespace maps are created only when an item actually writes to them, so
                    // untouched namespaces are never opened for writing.
                    Map<String, Object> namespaceValues = byNamespace.get(namespace);
                    if (namespaceValues == null) {
                        namespaceValues = new LinkedHashMap<>();
                        byNamespace.put(namespace, namespaceValues);
                    }
                    // A null here removes the key. Any subtitle appearance write also sets the
                    // legacy-migrated flag, which stops collect from falling back to
                    // PlayerPreferences.
                    if (!item.persistent) {
                        namespaceValues.put(key, values.get(item.path()));
                        if ("SubtitleAppearancePreferences".equals(namespace)) {
                            namespaceValues.put("pref_subtitle_appearance_legacy_migrated", true);
                        }
                        continue;
                    }
                    SharedPreferences preferences = context.getSharedPreferences(namespace, Context.MODE_PRIVATE);
                    String imported = (String) values.get(item.path());
                    String value = h_2.filterStoredOrder(key, imported);
                    // Same rule as coerceValue: a non-empty order that filters to nothing leaves
                    // both stored keys unchanged.
                    if (!imported.isEmpty() && value.isEmpty()) continue;
                    String scoped = h_2.playlistScopedKey(context, key);
                    Map<String, ?> all = preferences.getAll();
                    Object currentPlain = all.get(key);
                    // When the scoped key is not stored, its merge starts from the plain key's
                    // current value.
                    Object currentScoped = all.containsKey(scoped) ? all.get(scoped) : currentPlain;
                    // The plain key is always written. The scoped key is also written when it
                    // differs, each merged with its own current value.
                    namespaceValues.put(key, h_2.mergeStoredOrder(currentPlain, key, value));
                    if (!scoped.equals(key)) {
                        namespaceValues.put(scoped, h_2.mergeStoredOrder(currentScoped, key, value));
                    }
                    // Restoring the tab order also marks the sports-tab migration done under both
                    // the plain and the scoped key.
                    if ("tv_my_wave_tab_order".equals(key)) {
                        namespaceValues.put("tv_my_wave_sports_tab_migrated", true);
                        namespaceValues.put(h_2.playlistScopedKey(context, "tv_my_wave_sports_tab_migrated"), true);
                    }
                }
            }
        }
        // With nothing to write, the call goes to ThrowHelper.throwIomError before any preference
        // is read for a snapshot or changed.
        if (byNamespace.isEmpty()) {
            ThrowHelper.throwIomError("No compatible settings selected");
            return;
        }
        // Each namespace's snapshot is recorded before its write is attempted, so a rollback
        // covers the namespace that failed too. Keys that did not exist are recorded as null, so a
        // rollback removes them.
        LinkedHashMap<String, Map<String, Object>> rollback = new LinkedHashMap<>();
        try {
            for (Map.Entry<String, Map<String, Object>> entry : byNamespace.entrySet()) {
                SharedPreferences preferences = context.getSharedPreferences(entry.getKey(), Context.MODE_PRIVATE);
                LinkedHashMap<String, Object> current = new LinkedHashMap<>();
                Map<String, ?> values = preferences.getAll();
                for (String key : entry.getValue().keySet()) {
                    current.put(key, values.get(key));
                }
                rollback.put(entry.getKey(), current);
                // A false commit becomes an exception so that the catch below runs the rollback.
                if (!applyToPreferences(preferences, entry.getValue())) {
                    throw new IOException("Unable to persist settings");
                }
            }
        } catch (Exception error) {
            // Restores the snapshots in the order they were taken; any Exception from the loop
            // triggers this, not only commit failures.
            for (Map.Entry<String, Map<String, Object>> entry : rollback.entrySet()) {
                try {
                    // Best-effort rollback; a failed commit here is not reported.
                    applyToPreferences(context.getSharedPreferences(entry.getKey(), Context.MODE_PRIVATE), entry.getValue());
                } catch (RuntimeException rollbackError) {
                    // Rollback runtime errors are attached to the original error rather than
                    // replacing it.
                    error.addSuppressed(rollbackError);
                }
            }
            // Callers always get an IOException with the first failure as its cause.
            throw new IOException("Settings restore failed", error);
        }
    }

    /**
     * Queues every update on one Editor, where a null value removes its key, and saves them
     * together with a synchronous commit(). It returns commit's result.
     */
    public static boolean applyToPreferences(@NonNull SharedPreferences preferences, @NonNull Map<String, Object> updates) {
        SharedPreferences.Editor editor = preferences.edit();
        for (Map.Entry<String, Object> entry : updates.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (value == null) editor.remove(key);
            else if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
            else if (value instanceof Integer) editor.putInt(key, (Integer) value);
            else if (value instanceof Long) editor.putLong(key, (Long) value);
            else if (value instanceof Float) editor.putFloat(key, (Float) value);
            else if (value instanceof String) editor.putString(key, (String) value);
            else if (value instanceof Set) editor.putStringSet(key, new LinkedHashSet<>((Set<String>) value));
            else {
                // Unsupported values such as a List go to ThrowHelper.throwIllegalArgument;
                // returning false skips the commit, so nothing queued in this batch is saved.
                ThrowHelper.throwIllegalArgument("Unsupported setting type");
                return false;
            }
        }
        return editor.commit();
    }
}
