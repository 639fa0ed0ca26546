/*
 * Keeps the app's theme choice in the "IPTVPrefs" shared preferences and turns it into drawables,
 * text colors and picker dialogs. Reads go through ensureMigrated, which upgrades older keys into
 * the selection JSON, selector JSON, active config JSON and preset list. They then go through
 * getThemeSnapshot, which caches the parsed result until any of those strings changes. Saving a
 * choice writes the JSON keys together with the older navigator and player-control keys, so
 * readers of either stay in step. The drawing helpers build rounded gradient state drawables and
 * sample a background's colors to pick a text color that reaches 4.5:1 contrast.
 */
package app.theme2;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.callbacks2.DismissHandler;
import app.color.ColorMath;
import app.content.IntKeyExtractor;
import app.epg3.AppUtils;
import app.epg3.DialogCloseClickListener;
import app.playback.DialogStyler;
import app.ui.GroupFilter;
import ui.DialogUtils;

import com.google.android.material.button.MaterialButton;
import com.albevo.wave_iptv.utils.graphics.DitheredGradientDrawable;
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;
import com.albevo.wavetvplayer.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.dao.AppDaoImpl;
import app.dao.RuntimeCache;
import app.core.FocusStyle;
import app.core.NavigatorAppearance;
import app.core.PanelStyle;
import app.core.TextStyle;
import app.core.SyncDaoImpl;
import androidx.appcompat.view.ContextThemeWrapper;

public abstract class ThemeUtils {
    /**
     * Set at the end of ensureMigrated to whether all five migration flags are stored as true. The
     * fast path also rechecks those flags, so a preferences file whose flags were cleared triggers
     * migration again.
     */
    public static volatile boolean migrationDone;
    /** The program guide's last palette, and the theme identity + config hash it was built for. */
    public static AppDaoImpl cachedPaletteHolder;
    public static IntPair cachedConfigHolder;
    /**
     * Volatile so the unlocked fast path in getThemeSnapshot sees a fully built snapshot.
     */
    public static volatile ThemeSnapshot cachedSnapshot;
    public static volatile ThemeRuntimeState runtimeState;
    public static volatile RuntimeCache runtimeCache;

    public static final int[] enabledFocusedStates = {android.R.attr.state_enabled, android.R.attr.state_focused};

    /**
     * Order matters: bit i of each combination in createTextColorList selects entry i. Bit 0 is
     * pressed, bit 1 focused, bit 2 selected, bit 3 activated and bit 4 checked.
     */
    public static final int[] pressedFocusedStates = {android.R.attr.state_pressed, android.R.attr.state_focused, android.R.attr.state_selected, android.R.attr.state_activated, android.R.attr.state_checked};

    /**
     * Guards the migration body of ensureMigrated so two threads never rewrite the preference keys
     * at the same time.
     */
    public static final Object migrationLock = new Object();

    /**
     * Serialises rebuilding cachedSnapshot in getThemeSnapshot; a reader that finds a matching
     * snapshot returns it without taking this lock.
     */
    public static final Object snapshotLock = new Object();

    /**
     * Uses the swatch stored in the selector selection when it follows the app; otherwise the
     * active config's primarySwatch is returned. Each getThemeSnapshot call runs migration first.
     */
    public static ColorSwatch getEffectiveSwatch(Context context) {
        ThemeOption selection = getThemeSnapshot(context).themeOption.copy();
        if (selection.isFollowingApp()) {
            return selection.swatch;
        }
        return getThemeSnapshot(context).config.copy().primarySwatch;
    }

    /**
     * Same choice as getEffectiveSwatch, but for the mode axis. A config base mode of CUSTOM goes
     * through resolveMode, so this branch returns DEFAULT_WAVE instead of CUSTOM.
     */
    public static ThemeMode getEffectiveThemeMode(Context context) {
        ThemeModeOption selection = getThemeSnapshot(context).modeOption.copy();
        if (selection.isFollowingApp()) {
            return selection.mode;
        }
        return resolveMode(getThemeSnapshot(context).config.copy().baseThemeMode);
    }

    /**
     * True only when all five migration flags are stored as true. A missing flag, or one stored
     * with a non-boolean type, counts as false through getFlag.
     */
    public static boolean isMigrationComplete(SharedPreferences sharedPreferences) {
        return getFlag(sharedPreferences, "wave_theme_migration_done")
                && getFlag(sharedPreferences, "wave_theme_swatch_layering_migration_done")
                && getFlag(sharedPreferences, "wave_theme_axis_migration_done")
                && getFlag(sharedPreferences, "wave_focus_selector_unification_v1")
                && getFlag(sharedPreferences, "wave_app_player_theme_unification_v1");
    }

    /**
     * Valid means the stored JSON parses, kind is "built_in" or "custom" in any case, and swatch
     * matches a ColorSwatch key ignoring case. Malformed JSON, a missing key or an unknown swatch
     * all give false.
     */
    public static boolean hasValidSelectorSelection(SharedPreferences sharedPreferences) {
        String stringSafe = getStringSafe(sharedPreferences, "wave_selector_selection_json");
        if (!TextUtils.isEmpty(stringSafe)) {
            try {
                JSONObject selection = new JSONObject(stringSafe);
                String kind = selection.optString("kind", null);
                String swatch = selection.optString("swatch", null);
                if (("built_in".equalsIgnoreCase(kind) || "custom".equalsIgnoreCase(kind)) && !TextUtils.isEmpty(swatch)) {
                    for (ColorSwatch colorSwatch : ColorSwatch.values()) {
                        if (colorSwatch.key.equalsIgnoreCase(swatch)) {
                            return true;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }
        return false;
    }

    /**
     * Like hasValidSelectorSelection, but the mode is checked by parseLegacyThemeMode with
     * allowCustom false. A stored mode of "custom" therefore makes the selection invalid.
     */
    public static boolean hasValidThemeSelection(SharedPreferences sharedPreferences) {
        String stringSafe = getStringSafe(sharedPreferences, "wave_theme_selection_json");
        if (TextUtils.isEmpty(stringSafe)) {
            return false;
        }
        try {
            JSONObject selection = new JSONObject(stringSafe);
            String kind = selection.optString("kind", null);
            String mode = selection.optString("mode", null);
            return ("built_in".equalsIgnoreCase(kind) || "custom".equalsIgnoreCase(kind)) && parseLegacyThemeMode(mode, false) != null;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Reads the whole document into memory before parsing, because JSONObject needs the full text.
     * Try-with-resources closes the stream even when parsing throws. A theme selection with kind 2
     * is passed on as ThemeMode.CUSTOM; any other kind passes the selection's mode.
     */
    public static SyncDaoImpl importTheme(Context context, Uri uri) throws IOException, JSONException {
        ThemePreset preset;
        try (InputStream inputStream = context.getContentResolver().openInputStream(uri)) {
            // A null stream becomes an explicit exception here rather than a NullPointerException
            // on the first read.
            if (inputStream == null) throw new IllegalStateException("Theme import stream unavailable");
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int len;
            while ((len = inputStream.read(chunk)) != -1) {
                buf.write(chunk, 0, len);
            }
            // Bytes are decoded as UTF-8 only after the loop. A multi-byte character split across
            // two 8192-byte chunks is therefore still decoded correctly.
            preset = parseImportedPreset(context, new JSONObject(new String(buf.toByteArray(), StandardCharsets.UTF_8)));
        }
        ThemeModeOption themeSelection = preset.themeSelection;
        return new SyncDaoImpl(themeSelection.kind == 2 ? ThemeMode.CUSTOM : themeSelection.mode, preset.config, 11);
    }

    /**
     * Public entry for the preset list. It runs ensureMigrated first and sets every returned
     * preset's playerAppearanceMode to FOLLOW_APP_THEME, whatever is stored. Missing or empty JSON
     * gives an empty list. A JSON error anywhere drops the whole list, not just the entries parsed
     * so far.
     */
    public static ArrayList<ThemePreset> loadThemePresets(Context context) {
        ensureMigrated(context);
        SharedPreferences sharedPreferences = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
        String stringSafe = getStringSafe(sharedPreferences, "wave_theme_presets_json");
        if (TextUtils.isEmpty(stringSafe)) {
            return new ArrayList<>();
        }
        ArrayList<ThemePreset> array = new ArrayList<>();
        try {
            JSONArray jSONArray = new JSONArray(stringSafe);
            // Each preset fills its missing fields from createDefaultPreset. Array entries that
            // are not objects come back null from optJSONObject and are skipped.
            ThemePreset defaultPreset = createDefaultPreset(context);
            for (int i = 0; i < jSONArray.length(); i++) {
                JSONObject presetJson = jSONArray.optJSONObject(i);
                if (presetJson != null) {
                    ThemePreset themePresetFromJson = ThemePreset.fromJson(presetJson, defaultPreset);
                    themePresetFromJson.playerAppearanceMode = ThemeFollowMode.FOLLOW_APP_THEME;
                    array.add(themePresetFromJson);
                }
            }
            return array;
        } catch (Exception ignored) {
            return new ArrayList<>();
        }
    }

    /**
     * Raw read used by the migration steps. It does not call ensureMigrated, which matters because
     * those steps run inside ensureMigrated. There, loadThemePresets would start the migration
     * again on the same thread: migrationLock is reentrant and migrationDone is still false.
     * Stored playerAppearanceMode values are returned as they are.
     */
    public static ArrayList<ThemePreset> readThemePresets(Context context, SharedPreferences sharedPreferences) {
        String stringSafe = getStringSafe(sharedPreferences, "wave_theme_presets_json");
        if (TextUtils.isEmpty(stringSafe)) {
            return new ArrayList<>();
        }
        ArrayList<ThemePreset> array = new ArrayList<>();
        try {
            JSONArray jSONArray = new JSONArray(stringSafe);
            ThemePreset defaultPreset = createDefaultPreset(context);
            for (int i = 0; i < jSONArray.length(); i++) {
                JSONObject presetJson = jSONArray.optJSONObject(i);
                if (presetJson != null) {
                    array.add(ThemePreset.fromJson(presetJson, defaultPreset));
                }
            }
            return array;
        } catch (Exception ignored) {
            return new ArrayList<>();
        }
    }

    /**
     * Builds the selection JSON, selector JSON, active config and preset list from older keys.
     * When the axis flag is set and all three newer values parse, it only makes sure the preset
     * list is a JSON array. Otherwise valid stored selections are kept, only missing ones are
     * derived from the legacy "wave_theme_mode", and everything is written in one edit that also
     * sets the axis flag.
     */
    public static void migrateActiveTheme(Context context, SharedPreferences sharedPreferences) {
        boolean hasThemeSelection = hasValidThemeSelection(sharedPreferences);
        boolean hasSelectorSelection = hasValidSelectorSelection(sharedPreferences);
        String stringSafe = getStringSafe(sharedPreferences, "wave_theme_active_config_json");
        boolean hasActiveConfig = false;
        if (!TextUtils.isEmpty(stringSafe)) {
            try {
                new JSONObject(stringSafe);
                hasActiveConfig = true;
            } catch (Exception ignored) {
            }
        }
        // All three must be valid for the short path; one missing or unparsable value forces the
        // full rebuild below.
        boolean flag = hasThemeSelection && hasSelectorSelection && hasActiveConfig;

        if (getFlag(sharedPreferences, "wave_theme_axis_migration_done") && flag) {
            SharedPreferences sharedPreferences2 = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
            String stringSafe2 = getStringSafe(sharedPreferences2, "wave_theme_presets_json");
            if (!TextUtils.isEmpty(stringSafe2)) {
                try {
                    new JSONArray(stringSafe2);
                    return;
                } catch (Exception ignored) {
                }
            }
            // A missing or unparsable list is replaced by an empty array; no presets are rebuilt
            // on this path.
            sharedPreferences2.edit().putString("wave_theme_presets_json", "[]").apply();
            return;
        }

        String stringSafe3 = getStringSafe(sharedPreferences, "wave_theme_mode");
        // An absent legacy mode uses DEFAULT_WAVE's key before the lookup.
        ThemeMode legacyThemeMode = ThemeMode.fromKey(stringSafe3 != null ? stringSafe3 : ThemeMode.DEFAULT_WAVE.key);

        // With no usable active config, the start is the default config, overlaid by the legacy
        // custom JSON when that parses. A parse failure leaves the default in place.
        ThemeConfig activeSnapshot = hasActiveConfig ? readActiveConfig(context, sharedPreferences) : createDefaultConfig(context);
        if (!hasActiveConfig) {
            String stringSafe4 = getStringSafe(sharedPreferences, "wave_theme_custom_json");
            if (!TextUtils.isEmpty(stringSafe4)) {
                try {
                    activeSnapshot = finalizeConfig(context, ThemeConfig.fromJson(new JSONObject(stringSafe4), activeSnapshot));
                } catch (Exception ignored) {
                }
            }
        }
        String stringSafe5 = getStringSafe(sharedPreferences, "wave_theme_player_mode");
        ThemeFollowMode.fromKey(stringSafe5 == null ? "follow_app_theme" : stringSafe5);
        // A selection that is already valid is read back as is; null marks the axis that still has
        // to be derived from the legacy mode.
        ThemeModeOption themeModeOptionOfFollowingApp = hasThemeSelection ? readThemeSelection(sharedPreferences, ThemeModeOption.ofFollowingApp(ThemeMode.DEFAULT_WAVE)) : null;
        ThemeOption themeOptionOfFollowingApp = hasSelectorSelection ? readSelectorSelection(sharedPreferences, ThemeOption.ofFollowingApp(ColorSwatch.SLATE_CYAN)) : null;
        String activePresetId = getStringSafe(sharedPreferences, "wave_theme_active_preset_id");
        ArrayList<ThemePreset> arrayListReadThemePresets = readThemePresets(context, sharedPreferences);

        // A legacy CUSTOM mode becomes a custom override on the config's base mode plus a saved
        // preset. Any other legacy mode becomes a follow-app selection and is also written into
        // the config's base mode.
        if (themeModeOptionOfFollowingApp == null) {
            if (legacyThemeMode == ThemeMode.CUSTOM) {
                themeModeOptionOfFollowingApp = ThemeModeOption.ofCustomOverride(activeSnapshot.baseThemeMode);
                ThemePreset themePreset = new ThemePreset();
                // The id evaluates to "legacy_custom_theme", so running this path again replaces
                // the same entry instead of adding a second one.
                themePreset.id = TextUtils.isEmpty("legacy_custom_theme") ? UUID.randomUUID().toString() : "legacy_custom_theme";
                themePreset.name = (TextUtils.isEmpty(activeSnapshot.name) ? context.getString(R.string.theme_studio_custom_default_name) : activeSnapshot.name).trim();
                themePreset.themeSelection = ThemeModeOption.ofCustomOverride(activeSnapshot.baseThemeMode).copy();
                themePreset.selectorSelection = ThemeOption.ofCustom(activeSnapshot.primarySwatch).copy();
                themePreset.playerAppearanceMode = ThemeFollowMode.FOLLOW_APP_THEME;
                themePreset.config = activeSnapshot.copy();
                themePreset.createdAt = System.currentTimeMillis();
                themePreset.updatedAt = System.currentTimeMillis();
                boolean replaced = false;
                // Replace in place when an entry with this id exists; otherwise insert at index 0
                // so the migrated theme heads the list.
                for (int i = 0; i < arrayListReadThemePresets.size(); i++) {
                    if (themePreset.id.equals(arrayListReadThemePresets.get(i).id)) {
                        arrayListReadThemePresets.set(i, themePreset.copy());
                        replaced = true;
                        break;
                    }
                }
                if (!replaced) {
                    arrayListReadThemePresets.add(0, themePreset.copy());
                }
                // The migrated preset becomes the active one, written by the edit below.
                activePresetId = themePreset.id;
            } else {
                activeSnapshot.setBaseThemeMode(legacyThemeMode);
                themeModeOptionOfFollowingApp = ThemeModeOption.ofFollowingApp(legacyThemeMode);
            }
        }
        if (themeOptionOfFollowingApp == null) {
            // A missing selector selection copies the config's primarySwatch. It is a custom
            // option for legacy CUSTOM and a follow-app option otherwise.
            themeOptionOfFollowingApp = legacyThemeMode == ThemeMode.CUSTOM ? ThemeOption.ofCustom(activeSnapshot.primarySwatch) : ThemeOption.ofFollowingApp(activeSnapshot.primarySwatch);
        }

        // When a selection has kind 2, its value is copied into the config so the stored config
        // agrees with it. For the swatch axis, the focus style is also refreshed from the new
        // swatch.
        if (themeModeOptionOfFollowingApp.kind == 2) {
            activeSnapshot.setBaseThemeMode(themeModeOptionOfFollowingApp.mode);
        }
        if (themeOptionOfFollowingApp.kind == 2) {
            activeSnapshot.primarySwatch = themeOptionOfFollowingApp.swatch;
            activeSnapshot.focusStyle = activeSnapshot.primarySwatch.focusStyle;
        }

        SharedPreferences.Editor edit = sharedPreferences.edit()
                .putString("wave_theme_selection_json", themeModeOptionOfFollowingApp.toJson().toString())
                .putString("wave_selector_selection_json", themeOptionOfFollowingApp.toJson().toString())
                .putString("wave_theme_active_config_json", serializeConfig(activeSnapshot))
                .putString("wave_theme_presets_json", serializePresets(arrayListReadThemePresets))
                .putBoolean("wave_theme_axis_migration_done", true);
        // An empty id removes the key rather than storing an empty string.
        if (TextUtils.isEmpty(activePresetId)) {
            edit.remove("wave_theme_active_preset_id");
        } else {
            edit.putString("wave_theme_active_preset_id", activePresetId);
        }
        edit.apply();
    }

    /**
     * Runs the migration steps under a double-checked test. The unlocked check avoids locking on
     * every theme read. The check under migrationLock stops a waiting thread from repeating work
     * that another thread just finished. Both checks also require the stored flags, so the
     * in-memory flag alone never skips migration.
     */
    public static void ensureMigrated(Context context) {
        boolean hasSelectorSelection;
        boolean hasThemeSelection;
        String stringSafe;
        Integer num;
        SharedPreferences sharedPreferences = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
        if (migrationDone && isMigrationComplete(sharedPreferences)) {
            return;
        }
        synchronized (migrationLock) {
            if (migrationDone && isMigrationComplete(sharedPreferences)) {
                return;
            }
            // These hints are read before any step runs. migrateLegacyTheme and migrateActiveTheme
            // rewrite the selection JSON, "wave_theme_mode" and the navigator keys, so reading
            // them afterwards would hide what was stored before this run.
            hasSelectorSelection = hasValidSelectorSelection(sharedPreferences);
            hasThemeSelection = hasValidThemeSelection(sharedPreferences);
            stringSafe = getStringSafe(sharedPreferences, "wave_theme_mode");
            String stringSafe2 = getStringSafe(sharedPreferences, "navigator_panel_style");
            num = null;
            // The panel color may be stored under another type. getInt then throws
            // ClassCastException, and the raw value is read from getAll, with non-numbers treated
            // as absent.
            try {
                if (sharedPreferences.contains("navigator_panel_bg_color")) {
                    num = Integer.valueOf(sharedPreferences.getInt("navigator_panel_bg_color", 0));
                }
            } catch (ClassCastException unused) {
                Object value = sharedPreferences.getAll().get("navigator_panel_bg_color");
                num = value instanceof Number ? ((Number) value).intValue() : null;
            }
            // The first step either converts the oldest format or, if that already ran, makes sure
            // the custom JSON holds a parsable config and sets the swatch layering flag.
            if (!getFlag(sharedPreferences, "wave_theme_migration_done")) {
                migrateLegacyTheme(context, sharedPreferences);
            } else {
                SharedPreferences sharedPreferences2 = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
                String stringSafe3 = getStringSafe(sharedPreferences2, "wave_theme_custom_json");
                boolean customJsonValid = false;
                if (!TextUtils.isEmpty(stringSafe3)) {
                    try {
                        new JSONObject(stringSafe3);
                        customJsonValid = true;
                    } catch (Exception ignored) {
                    }
                }
                if (!customJsonValid) {
                    sharedPreferences2.edit().putString("wave_theme_custom_json", serializeConfig(createDefaultConfig(context))).apply();
                }
                if (!getFlag(sharedPreferences, "wave_theme_swatch_layering_migration_done")) {
                    sharedPreferences.edit().putBoolean("wave_theme_swatch_layering_migration_done", true).apply();
                }
            }
            // Order matters: migrateActiveTheme creates the selection and config that
            // migrateControlsTheme and migratePlayerTheme then read and update.
            migrateActiveTheme(context, sharedPreferences);
            migrateControlsTheme(context, sharedPreferences, hasSelectorSelection);
            migratePlayerTheme(context, sharedPreferences, hasThemeSelection, stringSafe, stringSafe2, num);
            // Recomputed from the stored flags. apply updates the in-memory preferences at once,
            // so the writes made above are already visible here.
            migrationDone = isMigrationComplete(sharedPreferences);
        }
    }

    /**
     * Converts the oldest storage. It merges the legacy custom JSON over the default config and
     * rewrites "wave_theme_mode" as the key of the mode it resolves to. The first migration flag
     * is set in the same edit. The navigator panel style is rewritten from the theme only when the
     * navigator still shows its default look.
     */
    public static void migrateLegacyTheme(Context context, SharedPreferences sharedPreferences) {
        ThemeMode fromKey;
        ThemeFollowMode themeFollowMode;
        ThemeConfig createDefaultConfig = createDefaultConfig(context);
        String stringSafe = getStringSafe(sharedPreferences, "wave_theme_custom_json");
        if (!TextUtils.isEmpty(stringSafe)) {
            try {
                createDefaultConfig = ThemeConfig.fromJson(new JSONObject(stringSafe), createDefaultConfig);
            } catch (Exception ignored) {
            }
        }
        // Any non-default navigator appearance keeps the player on its own override.
        boolean customAlpha = (
                NavigatorAppearance.getPanelStyle(context) != PanelStyle.DEFAULT_WAVE ||
                        NavigatorAppearance.getFocusStyle(context) != FocusStyle.FROST ||
                        NavigatorAppearance.getTextStyle(context) != TextStyle.DEFAULT_CLASSIC ||
                        NavigatorAppearance.getPanelBgAlpha(context) != 78);
        String stringSafe2 = getStringSafe(sharedPreferences, "wave_theme_mode");
        if (stringSafe2 != null) {
            stringSafe = stringSafe2;
        } else {
            stringSafe = ThemeMode.DEFAULT_WAVE.key;
        }
        // ThemeMode.fromKey turns the stored string into a mode; writing back fromKey.key stores
        // that mode's own key.
        fromKey = ThemeMode.fromKey(stringSafe);
        themeFollowMode = ThemeFollowMode.FOLLOW_APP_THEME;
        sharedPreferences.edit()
                .putString("wave_theme_mode", fromKey.key)
                .putString("wave_theme_custom_json", serializeConfig(createDefaultConfig))
                .putString("wave_theme_player_mode", (customAlpha ? ThemeFollowMode.CUSTOM_OVERRIDE : themeFollowMode).key)
                .putBoolean("wave_theme_migration_done", true)
                .apply();

        // Legacy CUSTOM maps the panel to the custom config's base mode; any other mode maps it to
        // that mode through saveNavigatorPanelStyle.
        if (!customAlpha) {
            saveNavigatorPanelStyle(context, fromKey == ThemeMode.CUSTOM ? ThemeModeOption.ofCustomOverride(createDefaultConfig.baseThemeMode) : ThemeModeOption.ofFollowingApp(fromKey), createDefaultConfig);
        }
        // The layering flag is also set on this path, so the else branch in ensureMigrated is not
        // needed afterwards.
        if (!getFlag(sharedPreferences, "wave_theme_swatch_layering_migration_done")) {
            com.google.android.recaptcha.internal.MiscUtils.putBooleanAndApply(sharedPreferences, "wave_theme_swatch_layering_migration_done", true);
        }
    }

    /**
     * Finishes the player side by forcing every stored preset to follow the app theme. On the
     * first run of the unification step, it also picks the theme selection from legacy hints and
     * saves it with saveThemeSelection. Later runs only pin "wave_theme_player_mode" to
     * follow_app_theme and resync the navigator panel style. The hints are the values
     * ensureMigrated read before any step rewrote them.
     */
    public static void migratePlayerTheme(Context context, SharedPreferences sharedPreferences, boolean hasThemeSelection, String legacyModeKeyHint, String legacyPanelStyleKeyHint, Integer legacyPanelBgColorHint) {
        ThemeModeOption themeSelection = readThemeSelection(sharedPreferences, ThemeModeOption.ofFollowingApp(ThemeMode.DEFAULT_WAVE));
        ThemeOption themeOptionOfFollowingApp = readSelectorSelection(sharedPreferences, ThemeOption.ofFollowingApp(ColorSwatch.SLATE_CYAN));
        ThemeConfig activeSnapshot = readActiveConfig(context, sharedPreferences);
        boolean unificationDone = getFlag(sharedPreferences, "wave_app_player_theme_unification_v1");

        // Force all player presets to follow app theme to maintain background consistency
        String rawPresetsJson = getStringSafe(sharedPreferences, "wave_theme_presets_json");
        boolean hasExistingPresetsArray = false;
        if (!TextUtils.isEmpty(rawPresetsJson)) {
            try {
                new JSONArray(rawPresetsJson);
                hasExistingPresetsArray = true;
            } catch (Exception ignored) {
            }
        }

        ArrayList<ThemePreset> presetList = readThemePresets(context, sharedPreferences);

        boolean presetsChanged = !hasExistingPresetsArray; // Force save if missing from persistent storage
        for (ThemePreset preset : presetList) {
            if (preset.playerAppearanceMode != ThemeFollowMode.FOLLOW_APP_THEME) {
                preset.playerAppearanceMode = ThemeFollowMode.FOLLOW_APP_THEME;
                presetsChanged = true;
            }
        }
        // Writing only on change keeps repeated migrations from rewriting the preset list each
        // time.
        if (presetsChanged) {
            sharedPreferences.edit().putString("wave_theme_presets_json", serializePresets(presetList)).apply();
        }

        if (!unificationDone) {
            ThemeModeOption resolvedSelection = themeSelection;
            // A selection that existed before this run is kept. Only without one are the legacy
            // mode key, the panel style key and the panel color tried, in that order.
            if (!hasThemeSelection) {
                // allowCustom is true here, so a legacy "custom" key maps to a custom override on
                // the config's base mode.
                ThemeMode legacyMode = parseLegacyThemeMode(legacyModeKeyHint, true);
                if (legacyMode == ThemeMode.CUSTOM) {
                    resolvedSelection = ThemeModeOption.ofCustomOverride(activeSnapshot.baseThemeMode);
                } else if (legacyMode != null) {
                    resolvedSelection = ThemeModeOption.ofFollowingApp(legacyMode);
                } else {
                    PanelStyle legacyPanelStyle = null;
                    // The key match ignores case; an unknown key falls through to the color match.
                    if (!TextUtils.isEmpty(legacyPanelStyleKeyHint)) {
                        for (PanelStyle panelStyle : PanelStyle.values()) {
                            if (panelStyle.key.equalsIgnoreCase(legacyPanelStyleKeyHint)) {
                                legacyPanelStyle = panelStyle;
                                break;
                            }
                        }
                    }
                    // No stored style key: pick the panel style whose primary color is closest (ARGB distance).
                    if (legacyPanelStyle == null && legacyPanelBgColorHint != null) {
                        // Example: a stored 0xFF102030 against a style color 0xFF112233 differs by
                        // 1, 2 and 3 in red, green and blue and 0 in alpha, giving 1 + 4 + 9 = 14.
                        // The first style with the smallest sum wins, because later ties fail the
                        // strict less-than test. A style with no colors is compared against 0.
                        int legacyColor = legacyPanelBgColorHint;
                        legacyPanelStyle = PanelStyle.DEFAULT_WAVE;
                        long colorDistance = Long.MAX_VALUE;
                        for (PanelStyle panelStyle : PanelStyle.values()) {
                            int styleColor = panelStyle.colors.length > 0 ? panelStyle.colors[0] : 0;
                            long colorDistanceR = Color.red(legacyColor) - Color.red(styleColor);
                            long colorDistanceG = Color.green(legacyColor) - Color.green(styleColor);
                            long colorDistanceB = Color.blue(legacyColor) - Color.blue(styleColor);
                            long colorDistanceA = Color.alpha(legacyColor) - Color.alpha(styleColor);
                            long colorDistancePower = (colorDistanceA * colorDistanceA) + ((colorDistanceB * colorDistanceB) + ((colorDistanceG * colorDistanceG) + (colorDistanceR * colorDistanceR)));
                            if (colorDistancePower < colorDistance) {
                                colorDistance = colorDistancePower;
                                legacyPanelStyle = panelStyle;
                            }
                        }
                    }
                    if (legacyPanelStyle != null) {
                        ThemeMode panelThemeMode;
                        // Maps by declaration position in PanelStyle. Position 0, and any position
                        // past 7, falls to DEFAULT_WAVE, so reordering either enum changes this
                        // mapping.
                        switch (legacyPanelStyle.ordinal()) {
                            case 1:
                                panelThemeMode = ThemeMode.SECOND_PANEL_THEME;
                                break;
                            case 2:
                                panelThemeMode = ThemeMode.THIRD_PANEL_THEME;
                                break;
                            case 3:
                                panelThemeMode = ThemeMode.FOURTH_PANEL_THEME;
                                break;
                            case 4:
                                panelThemeMode = ThemeMode.FIFTH_PANEL_THEME;
                                break;
                            case 5:
                                panelThemeMode = ThemeMode.DEEP_OCEAN;
                                break;
                            case 6:
                                panelThemeMode = ThemeMode.SEVENTH_PANEL_THEME;
                                break;
                            case 7:
                                panelThemeMode = ThemeMode.EIGHTH_PANEL_THEME;
                                break;
                            default:
                                panelThemeMode = ThemeMode.DEFAULT_WAVE;
                                break;
                        }
                        // The config's base mode follows the chosen panel, so the saved config and
                        // selection agree.
                        activeSnapshot.setBaseThemeMode(panelThemeMode);
                        resolvedSelection = ThemeModeOption.ofFollowingApp(panelThemeMode);
                    }
                }
            }
            // The active preset id is passed through unchanged. saveThemeSelection also rewrites
            // the focus, control and panel keys from this result.
            saveThemeSelection(context, resolvedSelection, themeOptionOfFollowingApp, activeSnapshot, getStringSafe(sharedPreferences, "wave_theme_active_preset_id"));
            // The flag is set after the save, so an exception during the save leaves this step to
            // run again on the next call.
            com.google.android.recaptcha.internal.MiscUtils.putBooleanAndApply(sharedPreferences, "wave_app_player_theme_unification_v1", true);
        } else {
            // Written only when the stored value differs, avoiding an edit on every migration
            // pass.
            if (!"follow_app_theme".equals(getStringSafe(sharedPreferences, "wave_theme_player_mode"))) {
                sharedPreferences.edit().putString("wave_theme_player_mode", "follow_app_theme").apply();
            }
            saveNavigatorPanelStyle(context, themeSelection, activeSnapshot);
        }
    }

    /**
     * Maps the older per-screen control swatches onto the selector axis once, guarded by the focus
     * selector unification flag. Either way, it ends by syncing the navigator focus keys and both
     * control theme keys from the current selection.
     */
    public static void migrateControlsTheme(Context context, SharedPreferences sharedPreferences, boolean hasSelectorSelection) {
        ThemeOption themeOptionOfFollowingApp = readSelectorSelection(sharedPreferences, ThemeOption.ofFollowingApp(ColorSwatch.SLATE_CYAN));
        ThemeConfig activeSnapshot = readActiveConfig(context, sharedPreferences);
        if (!getFlag(sharedPreferences, "wave_focus_selector_unification_v1")) {
            ColorSwatch legacySwatch = null;
            // Legacy sources are tried only when no selector selection existed before this run.
            // The order is the VOD control swatch, then the EPG one, then the navigator focus
            // style key, then the raw navigator focus color.
            if (!hasSelectorSelection) {
                ColorSwatch vodSwatch = parseSwatchSetting(getStringSafe(sharedPreferences, "player_controls_theme_vod"));
                ColorSwatch epgSwatch = parseSwatchSetting(getStringSafe(sharedPreferences, "player_controls_theme_epg"));
                if (vodSwatch != null) {
                    legacySwatch = vodSwatch;
                } else if (epgSwatch != null) {
                    legacySwatch = epgSwatch;
                } else {
                    FocusStyle focusStyle = null;
                    String stringSafe = getStringSafe(sharedPreferences, "navigator_focus_style");
                    if (!TextUtils.isEmpty(stringSafe)) {
                        for (FocusStyle candidate : FocusStyle.values()) {
                            if (candidate.key.equalsIgnoreCase(stringSafe)) {
                                focusStyle = candidate;
                                break;
                            }
                        }
                    }
                    if (focusStyle != null) {
                        // Declaration position in FocusStyle picks the swatch; position 0 and
                        // positions past 7 give SLATE_CYAN.
                        switch (focusStyle.ordinal()) {
                            case 1:
                                legacySwatch = ColorSwatch.NOCTURNE_BLUE;
                                break;
                            case 2:
                                legacySwatch = ColorSwatch.EMERALD_SLATE;
                                break;
                            case 3:
                                legacySwatch = ColorSwatch.CHAMPAGNE_GOLD;
                                break;
                            case 4:
                                legacySwatch = ColorSwatch.FIFTH_FOCUS_SWATCH;
                                break;
                            case 5:
                                legacySwatch = ColorSwatch.SIXTH_FOCUS_SWATCH;
                                break;
                            case 6:
                                legacySwatch = ColorSwatch.SEVENTH_FOCUS_SWATCH;
                                break;
                            case 7:
                                legacySwatch = ColorSwatch.STEEL_BLUE;
                                break;
                            default:
                                legacySwatch = ColorSwatch.SLATE_CYAN;
                                break;
                        }
                    } else {
                        // Read from getAll because the color may be stored as any number type. A
                        // non-number leaves legacySwatch null, and nothing is changed.
                        Object focusColor = sharedPreferences.getAll().get("navigator_focus_color");
                        if (focusColor instanceof Number) {
                            legacySwatch = ColorSwatch.fromColor(((Number) focusColor).intValue());
                        }
                    }
                }
            }
            // A found swatch fills all four swatch slots of the config and becomes a follow-app
            // selector selection. The theme selection and active preset id are saved unchanged.
            if (legacySwatch != null) {
                activeSnapshot.primarySwatch = legacySwatch;
                activeSnapshot.menuSwatch = legacySwatch;
                activeSnapshot.groupListSwatch = legacySwatch;
                activeSnapshot.actionButtonSwatch = legacySwatch;
                themeOptionOfFollowingApp = ThemeOption.ofFollowingApp(legacySwatch);
                ThemeModeOption themeSelection = readThemeSelection(sharedPreferences, ThemeModeOption.ofFollowingApp(ThemeMode.DEFAULT_WAVE));
                String playerMode = getStringSafe(sharedPreferences, "wave_theme_player_mode");
                ThemeFollowMode.fromKey(playerMode == null ? "follow_app_theme" : playerMode);
                saveThemeSelection(context, themeSelection, themeOptionOfFollowingApp, activeSnapshot, getStringSafe(sharedPreferences, "wave_theme_active_preset_id"));
            }
            // Set even when no legacy swatch was found, so this search runs at most once.
            com.google.android.recaptcha.internal.MiscUtils.putBooleanAndApply(sharedPreferences, "wave_focus_selector_unification_v1", true);
        }
        // Runs on every migration pass, so afterwards the navigator focus and control keys match
        // the selector selection read above.
        saveFocusAndControlStyle(context, themeOptionOfFollowingApp, activeSnapshot);
    }

    /**
     * Returns the lowest contrast against any listed background, the figure that must reach a
     * threshold for text to read over all of them. An empty array returns Double.MAX_VALUE, which
     * makes pickReadableColor choose white.
     */
    public static double minContrastAgainst(int readableColor, int[] drawableColors) {
        double min = Double.MAX_VALUE;
        for (int color : drawableColors) {
            min = Math.min(min, ColorMath.contrastRatio(readableColor, color));
        }
        return min;
    }

    /**
     * Wraps each item in an HslColor with its HSV values and the predicate result, sorts by the
     * two keys that ColorKeyExtractor gives for indexes 0 and 1, then unwraps. List.sort is
     * stable, so items with equal keys keep their input order.
     */
    public static ArrayList sortByHue(List items, ToIntFunction colorOf, Predicate flag) {
        ArrayList entries = new ArrayList<>(items.size());
        float[] hsv = new float[3];
        for (Object item : items) {
            Color.colorToHSV(colorOf.applyAsInt(item), hsv);
            entries.add(new HslColor(item, hsv, flag.test(item)));
        }
        entries.sort(Comparator.comparingDouble(new ColorKeyExtractor(0)).thenComparingDouble(new ColorKeyExtractor(1)));
        ArrayList sorted = new ArrayList<>(entries.size());
        for (Object entry : entries) {
            sorted.add(((HslColor) entry).item);
        }
        return sorted;
    }

    /**
     * Accepts two layouts. A "preset" object is parsed against the default preset and set to
     * follow the app theme. Otherwise the config comes from "customTheme", else "theme", else the
     * root object itself. "themeMode" (default custom) then decides whether the preset is a custom
     * override or follows a built-in mode.
     */
    public static ThemePreset parseImportedPreset(Context context, JSONObject importJson) {
        JSONObject presetJson = importJson.optJSONObject("preset");
        if (presetJson != null) {
            ThemePreset fromJson = ThemePreset.fromJson(presetJson, createDefaultPreset(context));
            fromJson.playerAppearanceMode = ThemeFollowMode.FOLLOW_APP_THEME;
            return fromJson;
        }
        ThemeConfig createDefaultConfig = createDefaultConfig(context);
        JSONObject customThemeJson = importJson.optJSONObject("customTheme");
        JSONObject themeJson = importJson.optJSONObject("theme");
        if (customThemeJson == null) {
            customThemeJson = themeJson != null ? themeJson : importJson;
        }
        ThemeConfig finalizeConfig = finalizeConfig(context, ThemeConfig.fromJson(customThemeJson, createDefaultConfig));
        ThemeMode fromKey = ThemeMode.fromKey(importJson.optString("themeMode", ThemeMode.CUSTOM.key));
        ThemePreset themePreset = new ThemePreset();
        // A missing "themeName" falls back to the config's name, which finalizeConfig has already
        // filled when it was empty.
        themePreset.name = importJson.optString("themeName", finalizeConfig.name).trim();
        themePreset.config = finalizeConfig.copy();
        themePreset.playerAppearanceMode = ThemeFollowMode.FOLLOW_APP_THEME;
        if (fromKey == ThemeMode.CUSTOM) {
            themePreset.themeSelection = ThemeModeOption.ofCustomOverride(finalizeConfig.baseThemeMode).copy();
            themePreset.selectorSelection = ThemeOption.ofCustom(finalizeConfig.primarySwatch).copy();
            return themePreset;
        }
        finalizeConfig.setBaseThemeMode(fromKey);
        themePreset.themeSelection = ThemeModeOption.ofFollowingApp(fromKey).copy();
        themePreset.selectorSelection = ThemeOption.ofFollowingApp(finalizeConfig.primarySwatch).copy();
        return themePreset;
    }

    /**
     * Reads values in the "swatch:<key>" form that saveFocusAndControlStyle writes; substring(7)
     * drops that seven-character prefix. Any other form, or an unknown key, returns null.
     */
    public static ColorSwatch parseSwatchSetting(String value) {
        if (!TextUtils.isEmpty(value) && value.startsWith("swatch:")) {
            String substring = value.substring(7);
            for (ColorSwatch colorSwatch : ColorSwatch.values()) {
                if (colorSwatch.key.equalsIgnoreCase(substring)) {
                    return colorSwatch;
                }
            }
        }
        return null;
    }

    /**
     * Commits a theme choice. The config passes through finalizeConfig and is stored twice, as the
     * active config and as the legacy custom JSON. "wave_theme_mode" gets CUSTOM's key for a
     * kind-2 selection, else the mode's key. The player mode is pinned to follow the app, then the
     * navigator focus, control and panel keys are resynced so older readers see the same choice.
     */
    public static void saveThemeSelection(Context context, ThemeModeOption themeSelection, ThemeOption selectorSelection, ThemeConfig snapshot, String activeId) {
        ThemeConfig finalizeConfig = finalizeConfig(context, snapshot);
        SharedPreferences.Editor edit = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit()
                .putString("wave_theme_selection_json", themeSelection.toJson().toString())
                .putString("wave_selector_selection_json", selectorSelection.toJson().toString())
                .putString("wave_theme_active_config_json", serializeConfig(finalizeConfig))
                .putString("wave_theme_mode", themeSelection.kind == 2 ? ThemeMode.CUSTOM.key : themeSelection.mode.key)
                .putString("wave_theme_custom_json", serializeConfig(finalizeConfig))
                .putString("wave_theme_player_mode", "follow_app_theme");
        if (TextUtils.isEmpty(activeId)) {
            edit.remove("wave_theme_active_preset_id");
        } else {
            edit.putString("wave_theme_active_preset_id", activeId);
        }
        edit.apply();
        saveFocusAndControlStyle(context, selectorSelection, finalizeConfig);
        saveNavigatorPanelStyle(context, themeSelection, finalizeConfig);
    }

    /**
     * Falls back from the active config JSON to the legacy custom JSON and then to the defaults.
     * Whichever is used passes through finalizeConfig, and a parse error gives the finalized
     * defaults.
     */
    public static ThemeConfig readActiveConfig(Context context, SharedPreferences sharedPreferences) {
        ThemeConfig createDefaultConfig = createDefaultConfig(context);
        String stringSafe = getStringSafe(sharedPreferences, "wave_theme_active_config_json");
        if (TextUtils.isEmpty(stringSafe)) {
            stringSafe = getStringSafe(sharedPreferences, "wave_theme_custom_json");
        }
        if (TextUtils.isEmpty(stringSafe)) {
            return finalizeConfig(context, createDefaultConfig);
        }
        try {
            return finalizeConfig(context, ThemeConfig.fromJson(new JSONObject(stringSafe), createDefaultConfig));
        } catch (Exception ignored) {
            return finalizeConfig(context, createDefaultConfig);
        }
    }

    /**
     * Parse errors and missing values return the fallback object that was passed in.
     */
    public static ThemeOption readSelectorSelection(SharedPreferences sharedPreferences, ThemeOption fallback) {
        String stringSafe = getStringSafe(sharedPreferences, "wave_selector_selection_json");
        if (!TextUtils.isEmpty(stringSafe)) {
            try {
                return ThemeOption.fromJson(new JSONObject(stringSafe), fallback);
            } catch (Exception ignored) {
                return fallback;
            }
        }
        return fallback;
    }

    /**
     * getBoolean throws ClassCastException when the key holds another type. The fallback reads the
     * raw value and counts only a stored true; a missing key gives false.
     */
    public static boolean getFlag(SharedPreferences sharedPreferences, String key) {
        try {
            return sharedPreferences.getBoolean(key, false);
        } catch (ClassCastException unused) {
            Object value = sharedPreferences.getAll().get(key);
            return value instanceof Boolean && (Boolean) value;
        }
    }

    /**
     * Same guard for strings: a value of another type reads as null instead of throwing.
     */
    public static String getStringSafe(SharedPreferences sharedPreferences, String key) {
        try {
            return sharedPreferences.getString(key, null);
        } catch (ClassCastException unused) {
            Object value = sharedPreferences.getAll().get(key);
            return value instanceof String ? (String) value : null;
        }
    }

    /**
     * Mirror of readSelectorSelection for the theme selection key.
     */
    public static ThemeModeOption readThemeSelection(SharedPreferences sharedPreferences, ThemeModeOption fallback) {
        String stringSafe = getStringSafe(sharedPreferences, "wave_theme_selection_json");
        if (!TextUtils.isEmpty(stringSafe)) {
            try {
                return ThemeModeOption.fromJson(new JSONObject(stringSafe), fallback);
            } catch (Exception ignored) {
                return fallback;
            }
        }
        return fallback;
    }

    /**
     * Composites a drawable's visible colors into colors in place, one entry per sample point
     * across the background, and returns whether anything contributed. It follows getCurrent to
     * the drawable for the current state and recurses through layers and wrappers. A gradient is
     * sampled point by point, while a solid color or GradientDrawable fill is laid over every
     * sample. Other drawable types contribute nothing.
     */
    public static boolean blendDrawableColors(Drawable drawable, int[] colors) {
        if (drawable == null) {
            return false;
        }
        // For a StateListDrawable, getCurrent is the child for the present state, so the caller
        // must set the state first. For other drawables it returns the drawable itself, and the
        // recursion stops.
        Drawable current = drawable.getCurrent();
        if (current != drawable) {
            return blendDrawableColors(current, colors);
        }
        if (drawable instanceof DitheredGradientDrawable) {
            // This check comes before the GradientDrawable branch because the wrapper holds the
            // real gradient as its delegate.
            GradientDrawable gradientDrawable = (GradientDrawable) ((DitheredGradientDrawable) drawable).getDelegate();
            int[] gradientColors = gradientDrawable.getColors();
            if (gradientColors == null || gradientColors.length == 0) {
                return false;
            }
            for (int i = 0; i < colors.length; i++) {
                // Maps sample i to a fractional gradient index. Example: three gradient colors and
                // nine samples give position 2 * 3 / 8 = 0.75 for i = 3, so lower is 0 and upper
                // is 1, blended with weight 0.75. For i = 8 the position is 2.0, and upper is
                // clamped to 2.
                float position = (gradientColors.length - 1.0F) * i / (colors.length - 1.0F);
                int lower = Math.min((int) position, gradientColors.length - 1);
                int upper = Math.min(lower + 1, gradientColors.length - 1);
                int blended = ColorMath.blend(position - lower, gradientColors[lower], gradientColors[upper]);
                int alpha = Color.alpha(blended);
                // The drawable's alpha scales the color's own alpha before compositing over the
                // sample; for example, drawable alpha 128 over color alpha 255 gives 128.
                colors[i] = ColorMath.compositeColors(ColorMath.setAlphaComponent(blended, gradientDrawable.getAlpha() * alpha / 255), colors[i]);
            }
            return true;
        } else if (drawable instanceof LayerDrawable) {
            LayerDrawable layerDrawable = (LayerDrawable) drawable;
            boolean result = false;
            for (int i = 0; i < layerDrawable.getNumberOfLayers(); i++) {
                // Layers with the mask id are skipped. The others are composited bottom first, in
                // the order they are drawn, and the result is true if any layer added color.
                if (layerDrawable.getId(i) != android.R.id.mask) {
                    result |= blendDrawableColors(layerDrawable.getDrawable(i), colors);
                }
            }
            return result;
        } else if (drawable instanceof DrawableWrapper) {
            return blendDrawableColors(((DrawableWrapper) drawable).getDrawable(), colors);
        } else {
            Integer num;
            if (drawable instanceof ColorDrawable) {
                num = ((ColorDrawable) drawable).getColor();
            } else {
                num = null;
            }
            // A GradientDrawable fill is read from its color state list for the drawable's current
            // state, with the drawable alpha applied as above. A GradientDrawable with no fill
            // list contributes nothing.
            if (drawable instanceof GradientDrawable) {
                GradientDrawable gradientDrawable = (GradientDrawable) drawable;
                ColorStateList colorStateList = gradientDrawable.getColor();
                if (colorStateList != null) {
                    int colorValue = colorStateList.getColorForState(gradientDrawable.getState(), colorStateList.getDefaultColor());
                    int alpha = Color.alpha(colorValue);
                    num = ColorMath.setAlphaComponent(colorValue, gradientDrawable.getAlpha() * alpha / 255);
                }
            }
            if (num == null) {
                return false;
            }
            for (int i = 0; i < colors.length; i++) {
                colors[i] = ColorMath.compositeColors(num, colors[i]);
            }
            return true;
        }
    }

    public static ThemeConfig finalizeConfig(Context context, ThemeConfig themeConfig) {
        ThemeConfig resetConfigDefaults = resetConfigDefaults(themeConfig);
        if (TextUtils.isEmpty(resetConfigDefaults.name)) {
            resetConfigDefaults.name = context.getString(R.string.theme_studio_custom_default_name).trim();
        }
        resetConfigDefaults.exportVersion = 2;
        return resetConfigDefaults;
    }

    /**
     * Works on a copy and keeps only the base mode (CUSTOM mapped to DEFAULT_WAVE) and the four
     * swatches. The depth, contrast, glass, gradient, accent, glow and selection levels are set to
     * fixed clampLevel values. Every color override becomes normalizeColor(null), so those values
     * from stored JSON or an import are not carried over. The focus style is re-derived from the
     * primary swatch.
     */
    public static ThemeConfig resetConfigDefaults(ThemeConfig themeConfig) {
        ThemeConfig copy = themeConfig.copy();
        copy.setBaseThemeMode(resolveMode(copy.baseThemeMode));
        copy.primarySwatch = copy.primarySwatch;
        copy.menuSwatch = copy.menuSwatch;
        copy.groupListSwatch = copy.groupListSwatch;
        copy.actionButtonSwatch = copy.actionButtonSwatch;
        copy.themeDepth = ThemeConfig.clampLevel(2);
        copy.surfaceContrast = ThemeConfig.clampLevel(2);
        copy.glassIntensity = ThemeConfig.clampLevel(2);
        copy.gradientStyle = ThemeConfig.clampLevel(0);
        copy.accentIntensity = ThemeConfig.clampLevel(2);
        copy.glowIntensity = ThemeConfig.clampLevel(2);
        copy.selectionStyle = ThemeConfig.clampLevel(2);
        copy.themeBackgroundOverride = ThemeConfig.normalizeColor(null);
        copy.themeSurfaceOverride = ThemeConfig.normalizeColor(null);
        copy.themeTextOverride = ThemeConfig.normalizeColor(null);
        copy.themeGlassOverride = ThemeConfig.normalizeColor(null);
        copy.selectorAccentOverride = ThemeConfig.normalizeColor(null);
        copy.selectorAccentSecondaryOverride = ThemeConfig.normalizeColor(null);
        copy.selectorGlowOverride = ThemeConfig.normalizeColor(null);
        copy.focusStyle = copy.primarySwatch.focusStyle;
        return copy;
    }

    /**
     * An opaque first color hides the second, so it is returned as is; otherwise it is composited
     * over the second.
     */
    public static int blendIfTranslucent(int c1, int c2) {
        return Color.alpha(c1) == 255 ? c1 : ColorMath.compositeColors(c1, c2);
    }

    /**
     * Maps CUSTOM to DEFAULT_WAVE and returns every other mode unchanged, so lookups such as
     * panelStyle always get a built-in mode.
     */
    public static ThemeMode resolveMode(ThemeMode mode) {
        return mode == ThemeMode.CUSTOM ? ThemeMode.DEFAULT_WAVE : mode;
    }

    /**
     * StateListDrawable uses the first entry that matches. Activated is listed before selected, so
     * a view in both states shows the activated look, and the empty set last is the fallback. Each
     * array needs at least three colors, because createLayeredDrawable reads indexes 0 to 2. The
     * default look passes color 0, which has zero alpha, so it gets no stroke or glow.
     */
    public static StateListDrawable createStateDrawable(int[] defaultColors, int[] selectedColors, int[] activatedColors, int selectedStrokeColor, int activatedStrokeColor, int selectedGlowColor, int activatedGlowColor) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_activated}, createLayeredDrawable(activatedColors, activatedStrokeColor, 0.0f, activatedGlowColor));
        stateListDrawable.addState(new int[]{android.R.attr.state_selected}, createLayeredDrawable(selectedColors, selectedStrokeColor, 0.0f, selectedGlowColor));
        stateListDrawable.addState(new int[0], createLayeredDrawable(defaultColors, 0, 0.0f, 0));
        return stateListDrawable;
    }

    /**
     * A failed toJson stores "{}", which still parses as JSON, so the validity checks in the
     * migration accept it.
     */
    public static String serializeConfig(ThemeConfig config) {
        try {
            return config.toJson().toString();
        } catch (Exception ignored) {
            return "{}";
        }
    }

    /**
     * Three copies of the color after setAlphaComponent with 255, the three-entry form that
     * createLayeredDrawable reads.
     */
    public static int[] repeatColor(int color) {
        int opaque = ColorMath.setAlphaComponent(color, 255);
        return new int[]{opaque, opaque, opaque};
    }

    /**
     * Writes each preset with schema version 1. If any put throws, the partly filled object is
     * still added, so the array keeps one entry per preset.
     */
    public static String serializePresets(ArrayList<ThemePreset> list) {
        JSONArray array = new JSONArray();
        for (ThemePreset themePreset : list) {
            JSONObject object = new JSONObject();
            try {
                object.put("schemaVersion", 1);
                object.put("id", themePreset.id);
                object.put("name", themePreset.name);
                object.put("themeSelection", themePreset.themeSelection.toJson());
                object.put("selectorSelection", themePreset.selectorSelection.toJson());
                object.put("config", themePreset.config.toJson());
                object.put("playerAppearanceMode", themePreset.playerAppearanceMode.key);
                object.put("createdAt", themePreset.createdAt);
                object.put("updatedAt", themePreset.updatedAt);
            } catch (Exception ignored) {
            }
            array.put(object);
        }
        return array.toString();
    }

    /**
     * Clears both the framework and AppCompat background tints so the action button drawable shows
     * its own colors. It then applies the content color list to the text, the compound drawables
     * and, for MaterialButton, the icon. mutate keeps state changes on this button's drawable from
     * reaching other users of the same resource; a missing drawable becomes a transparent
     * ColorDrawable.
     */
    public static void styleActionButton(Context context, Button button) {
        button.setBackgroundTintList(null);
        if (button instanceof AppCompatButton) {
            ((AppCompatButton) button).setSupportBackgroundTintList(null);
        }
        Drawable drawable = AppUtils.loadDrawable(context, R.drawable.action_button_background);
        button.setBackground(drawable != null ? drawable.mutate() : new ColorDrawable(0));
        ColorStateList colorStateList = ContextCompat.getColorStateList(context, R.color.action_button_content);
        button.setTextColor(colorStateList);
        button.setCompoundDrawableTintList(colorStateList);
        if (button instanceof MaterialButton) {
            ((MaterialButton) button).setIconTint(colorStateList);
        }
    }

    /**
     * Lists one row per built-in mode, sorted by background hue. When a preset is active or the
     * mode selection has kind 2, a first row keyed "__active_theme_state__" shows that state and
     * is the only selected row, and selectedIndex stays 0 on it. Otherwise the row for the
     * followed mode is the selected one.
     */
    public static Dialog showThemePicker(Context context, View anchorView, Runnable onSelected, DialogInterface.OnDismissListener onDismissListener) {
        ThemeModeOption currentTheme = getThemeSnapshot(context).modeOption.copy();
        ThemeMode currentMode = currentTheme.mode;
        ThemeConfig committedTheme = getThemeSnapshot(context).config.copy();
        ThemePreset activePreset = findPresetById(context, getActivePresetId(context));
        ArrayList<SelectorChoice> items = new ArrayList<>();
        boolean hasCustomState = activePreset != null || currentTheme.kind == 2;
        if (hasCustomState) {
            String customLabel = activePreset != null && !TextUtils.isEmpty(activePreset.name) ? activePreset.name : getThemeLabel(context);
            // The active row's color preview uses the followed mode, or the config's base mode for
            // a selection that does not follow the app.
            ThemeMode previewMode = currentTheme.isFollowingApp() ? currentMode : committedTheme.baseThemeMode;
            items.add(new SelectorChoice("__active_theme_state__", customLabel, Integer.valueOf(ThemeHelper.blendedBackgroundColor(context, previewMode)), true));
        }
        ArrayList orderedModes = getThemeModesSorted(context);
        int selectedIndex = 0;
        for (Object entry : orderedModes) {
            ThemeMode themeMode = (ThemeMode) entry;
            // At most one built-in row is marked, because each mode appears once in the sorted
            // list.
            boolean selected = !hasCustomState && currentTheme.isFollowingApp() && themeMode == currentMode;
            if (selected) {
                selectedIndex = items.size();
            }
            items.add(new SelectorChoice(themeMode.key, context.getString(themeMode.label), Integer.valueOf(ThemeHelper.blendedBackgroundColor(context, themeMode)), selected));
        }
        ThemeStateListener itemsListener = new ThemeStateListener(context, onSelected, 0);
        return buildChoiceDialog(context, context.getText(R.string.prefs_theme_choice_title), anchorView, items, selectedIndex, itemsListener, onDismissListener, false);
    }

    /**
     * Gives a view a rounded glass gradient with five state looks, then derives readable text and
     * icon colors from that background. All colors come from theme attributes of the view's own
     * context, so the result follows the theme the view was inflated with.
     */
    public static void applyGlassBackground(View view) {
        if (view == null) {
            return;
        }
        int[] focusedColors = new int[3];
        Context context = view.getContext();
        int disabledBackground = ThemeHelper.resolveColorAttr(R.attr.waveColorGlassDisabled, context);
        int glassBackground = ThemeHelper.resolveColorAttr(R.attr.waveColorGlassBackground, context);
        int glassFocused = ThemeHelper.resolveColorAttr(R.attr.waveColorGlassFocused, context);
        int contentBackground = ThemeHelper.resolveColorAttr(R.attr.waveColorProgramGuideContentBackground, context);
        int cardBackground = ThemeHelper.resolveColorAttr(R.attr.waveColorCardBackgroundDark, context);
        int borderMenu = ThemeHelper.resolveColorAttr(R.attr.waveColorBorderMenu, context);
        int accent = ThemeHelper.resolveColorAttr(R.attr.waveColorAccent, context);
        int accentDark = ThemeHelper.resolveColorAttr(R.attr.waveColorAccent_dark, context);
        int accentDarker = ThemeHelper.resolveColorAttr(R.attr.waveColorAccent_darker, context);
        int accentGlowHover = ThemeHelper.resolveColorAttr(R.attr.waveColorAccentGlowHover, context);
        int focusStroke = ThemeHelper.resolveColorAttr(R.attr.waveColorProgramGuideButtonFocused, context);
        int disabledText = ThemeHelper.resolveColorAttr(R.attr.waveColorTextSecondary, context);
        // The pressed stops use the same colors as the focused ones with smaller weights (0.28,
        // 0.2 and 0.4 against 0.38, 0.3 and 0.58), so the accent shows less when pressed than when
        // focused.
        int startColorDefault = ColorMath.blend(0.18f, glassBackground, glassFocused);
        int middleColorDefault = ColorMath.blend(0.16f, glassBackground, contentBackground);
        int endColorDefault = ColorMath.blend(0.22f, glassBackground, cardBackground);
        // Alpha 180 already lies within 0 to 255, so the clamp leaves it unchanged.
        int defaultStroke = ColorMath.setAlphaComponent(borderMenu, Math.max(0, Math.min(255, 180)));
        int focusedStartColor = focusedColors[0] = ColorMath.blend(0.38f, glassBackground, accentDark);
        int focusedMiddleColor = focusedColors[1] = ColorMath.blend(0.3f, glassBackground, accent);
        int focusedEndColor = focusedColors[2] = ColorMath.blend(0.58f, contentBackground, accentDarker);
        int pressedStartColor = ColorMath.blend(0.28f, glassBackground, accentDark);
        int pressedMiddleColor = ColorMath.blend(0.2f, glassBackground, accent);
        int pressedEndColor = ColorMath.blend(0.4f, contentBackground, accentDarker);
        StateListDrawable stateListDrawable = new StateListDrawable();
        // The first matching entry wins, so the order is disabled first, then focused-and-pressed,
        // pressed, focused, and the empty default. The disabled look is a flat fill with a 1 dp
        // outline.
        stateListDrawable.addState(new int[]{-android.R.attr.state_enabled}, createRoundedSolid(12.0f, 1.0f, disabledBackground, ColorMath.setAlphaComponent(disabledText, Math.max(0, Math.min(255, 164)))));
        GradientDrawable.Orientation orientation = GradientDrawable.Orientation.TL_BR;
        float density = ScreenDensity.density;
        // Stroke width is passed in dp: the focus stroke dimension in pixels divided by density,
        // which createRoundedGradient turns back into pixels. Example: 6 px at density 2 gives 3
        // dp and then 6 px again. With no density yet, it falls back to 1 dp.
        stateListDrawable.addState(new int[]{android.R.attr.state_focused, android.R.attr.state_pressed}, createRoundedGradient(orientation, focusedColors, 12.0f, focusStroke,
                density <= 0.0f ? 1.0f : context.getResources().getDimensionPixelSize(R.dimen.wave_focus_stroke_width) / density));
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, createRoundedGradient(orientation, new int[]{pressedStartColor, pressedMiddleColor, pressedEndColor}, 12.0f, accentGlowHover, 1.0f));
        stateListDrawable.addState(new int[]{android.R.attr.state_focused}, createRoundedGradient(orientation, new int[]{focusedStartColor, focusedMiddleColor, focusedEndColor}, 12.0f, focusStroke,
                density <= 0.0f ? 1.0f : context.getResources().getDimensionPixelSize(R.dimen.wave_focus_stroke_width) / density));
        stateListDrawable.addState(new int[0], createRoundedGradient(orientation, new int[]{startColorDefault, middleColorDefault, endColorDefault}, 12.0f, defaultStroke, 1.0f));
        view.setBackground(stateListDrawable);

        Context ctx = view.getContext();
        // Text colors are computed against the background just set. Direct children that are
        // TextViews get the text list, and ImageViews get it as an image tint, only one level
        // deep.
        ColorStateList tintColor = createTextColorList(ctx, view.getBackground(), view.getBackgroundTintList(), ContextCompat.getColorStateList(ctx, R.color.epg_top_control_content_color));
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(tintColor);
        }
        if (view instanceof MaterialButton) {
            ((MaterialButton) view).setIconTint(tintColor);
        }
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            for (int i = 0; i < vg.getChildCount(); i++) {
                View child = vg.getChildAt(i);
                if (child instanceof TextView) {
                    ((TextView) child).setTextColor(tintColor);
                } else if (child instanceof ImageView) {
                    ((ImageView) child).setImageTintList(tintColor);
                }
            }
        }
    }

    /**
     * Counterpart of showThemePicker for swatches. A "__active_selector_state__" row comes first
     * when a preset is active or the selection has kind 2, followed by every swatch sorted by hue.
     * selectedIndex is the first row marked selected, or 0 when none is.
     */
    public static Dialog showSelectorPicker(Context context, View anchorView, Runnable onSelected, DialogInterface.OnDismissListener onDismissListener) {
        ThemeOption currentSwatch = getThemeSnapshot(context).themeOption.copy();
        ColorSwatch selectedSwatch = currentSwatch.swatch;
        ThemeConfig committedSelector = getThemeSnapshot(context).config.copy();
        ThemePreset activePreset = findPresetById(context, getActivePresetId(context));
        ArrayList<SelectorChoice> items = new ArrayList<>();
        boolean hasPresetState = activePreset != null || currentSwatch.kind == 2;
        if (hasPresetState) {
            String activeLabel;
            if (activePreset != null && activePreset.name != null && !activePreset.name.trim().isEmpty()) {
                activeLabel = activePreset.name;
            } else {
                activeLabel = getSelectorLabel(context);
            }
            ColorSwatch previewSwatch = currentSwatch.isFollowingApp() ? selectedSwatch : committedSelector.primarySwatch;
            items.add(new SelectorChoice("__active_selector_state__", activeLabel, Integer.valueOf(previewSwatch.color), true));
        }
        ArrayList orderedSwatches = sortByHue(Arrays.asList(ColorSwatch.values()), new IntKeyExtractor(28), new GroupFilter(12));
        for (Object entry : orderedSwatches) {
            ColorSwatch swatch = (ColorSwatch) entry;
            boolean selected = !hasPresetState && currentSwatch.isFollowingApp() && swatch == selectedSwatch;
            items.add(new SelectorChoice(swatch.key, context.getString(swatch.labelRes), Integer.valueOf(swatch.color), selected));
        }
        int selectedIndex = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).selected) {
                selectedIndex = i;
                break;
            }
        }
        ThemeStateListener itemsListener = new ThemeStateListener(context, onSelected, 1);
        return buildChoiceDialog(context, context.getText(R.string.prefs_selector_choice_title), anchorView, items, selectedIndex, itemsListener, onDismissListener, false);
    }

    /**
     * Composites each state color in place over the opaque primary dark color, so translucent
     * colors are judged as drawn. It applies the dark-text style when the readable pick is the
     * dark candidate, else the base style. applyStyle with force true overrides attributes already
     * set in the theme, and the caller's stateColors array is changed.
     */
    public static void applyThemeStyle(Resources.Theme theme, int baseStyleRes, int darkTextStyleRes, int... stateColors) {
        int primaryColor = ColorMath.setAlphaComponent(resolveThemeColor(theme, R.attr.waveColorPrimaryDark), 255);
        for (int i = 0; i < stateColors.length; i++) {
            stateColors[i] = ColorMath.compositeColors(stateColors[i], primaryColor);
        }
        // 0xFF101318 is the dark text color chosen by pickReadableColor.
        theme.applyStyle(pickReadableColor(Color.WHITE, stateColors) == 0xFF101318 ? darkTextStyleRes : baseStyleRes, true);
    }

    /**
     * Wraps plain labels as choices keyed by their index and marks the clamped index selected; for
     * example, 7 with three items becomes 2. The dialog array is filled after buildChoiceDialog
     * returns, because the listener must exist before the dialog does.
     */
    public static Dialog showChoiceDialog(Context context, CharSequence title, View anchorView, CharSequence[] items, int selectedIndex, DialogInterface.OnClickListener listener, boolean showCancel) {
        int clampedSelectedIndex = items.length > 0 ? Math.max(0, Math.min(items.length - 1, selectedIndex)) : 0;
        ArrayList<SelectorChoice> choices = new ArrayList<>(items.length);
        for (int i = 0; i < items.length; i++) {
            choices.add(new SelectorChoice(String.valueOf(i), items[i].toString(), null, i == clampedSelectedIndex));
        }
        Dialog[] dialogHolder = new Dialog[1];
        ChangeListener dispatchingListener = new DispatchAdapter(dialogHolder, listener, 0);
        Dialog dialog = buildChoiceDialog(context, title, anchorView, choices, clampedSelectedIndex, dispatchingListener, null, showCancel);
        dialogHolder[0] = dialog;
        return dialog;
    }

    public static void styleButtonIfPresent(Button button) {
        if (button == null) {
            return;
        }
        styleActionButton(button.getContext(), button);
    }

    /**
     * Builds and shows a themed list dialog with a sticky-focus list at anchor ratio 0.5, an
     * optional cancel button and a list height sized to the screen. A dismiss handler receives the
     * anchor view. The dialog is shown before the title is styled, and the shown dialog is
     * returned.
     */
    public static Dialog buildChoiceDialog(Context context, CharSequence title, View anchorView, ArrayList<SelectorChoice> items, int initialIndex, ChangeListener listener, DialogInterface.OnDismissListener onDismissListener, boolean showCancel) {
        ContextThemeWrapper dialogContext = DialogUtils.createThemedDialog(0, context);

        View contentView = LayoutInflater.from(dialogContext).inflate(R.layout.dialog_custom_selector, null, false);
        TextView titleView = (TextView) contentView.findViewById(R.id.dialog_title);
        RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.dialog_recycler_view);
        Button cancelButton = (Button) contentView.findViewById(R.id.dialog_cancel_button);
        titleView.setText(title);

        StickyFocusLinearLayoutManager layoutManager = new StickyFocusLinearLayoutManager();
        layoutManager.stickyEnabled = true;
        layoutManager.setEdgeItemCount(1);
        layoutManager.setAnchorRatio(0.5f);
        layoutManager.smoothScrollEnabled = true;
        layoutManager.smoothScrollWhenFocused = false;
        recyclerView.setLayoutManager(layoutManager);

        // With an empty list this gives 0, since min(-1, index) is then raised to 0.
        int safeInitialIndex = Math.max(0, Math.min(items.size() - 1, initialIndex));
        Dialog dialog = new Dialog(dialogContext);
        dialog.setContentView(contentView);
        if (showCancel) {
            cancelButton.setVisibility(View.VISIBLE);
            DialogUtils.styleActionButton(cancelButton);
            cancelButton.setOnClickListener(new DialogCloseClickListener(dialog, 4));
        }
        DialogUtils.setupDialogWithListener(dialog, new RevealOnShowListener(recyclerView, safeInitialIndex), true);
        // This holder already holds the dialog, unlike the one in showChoiceDialog, because the
        // dialog exists by this point.
        Dialog[] dialogHolder = {dialog};
        recyclerView.setAdapter(new ThemeOptionAdapter(items, new DispatchAdapter(listener, dialogHolder), true));

        // Size the list to at most five rows, leaving room for title, padding and the optional cancel button.
        int selectorItemCount = items.size();
        int selectorItemHeight = dialogContext.getResources().getDimensionPixelSize(R.dimen.player_dialog_choice_row_height);
        int selectorRowStride = dialogContext.getResources().getDimensionPixelSize(R.dimen.player_dialog_row_gap) + selectorItemHeight;
        int selectorRowOverflowPadding = dialogContext.getResources().getDimensionPixelSize(R.dimen.dialog_scroll_affordance_padding);
        int selectorChromePadding = dialogContext.getResources().getDimensionPixelSize(R.dimen.player_dialog_content_padding);
        // Title height is estimated as the title text size times 1.35.
        int selectorTitleHeight = Math.round(dialogContext.getResources().getDimension(R.dimen.player_dialog_title_text_size) * 1.35f);
        // The action area counts only when the cancel button is shown: 12 dp of spacing plus the
        // button's minimum height.
        int selectorActionHeight = showCancel ? Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, dialogContext.getResources().getDisplayMetrics())) + dialogContext.getResources().getDimensionPixelSize(R.dimen.player_dialog_action_min_height) : 0;
        int selectorVerticalChrome = (selectorChromePadding * 3) + selectorTitleHeight + selectorActionHeight;
        int selectorMargin = dialogContext.getResources().getDimensionPixelSize(R.dimen.wave_dialog_vertical_margin);
        int selectorAvailableHeight = dialogContext.getResources().getDisplayMetrics().heightPixels - (selectorMargin * 2);
        int selectorAreaHeight = Math.min(dialogContext.getResources().getDimensionPixelSize(R.dimen.settings_dialog_max_height), selectorAvailableHeight);
        // The list area is the smaller of the maximum dialog height and the screen minus both
        // margins, less the chrome, but never below the minimum list height.
        int selectorListHeight = Math.max(dialogContext.getResources().getDimensionPixelSize(R.dimen.player_dialog_min_list_height), selectorAreaHeight - selectorVerticalChrome);
        int selectorOverflowPadding = selectorRowOverflowPadding * 2;
        // Example: 48 px rows with an 8 px gap give a stride of 56. With 12 px overflow padding
        // (24 in total) and a 400 px list area, (400 - 24) / 56 = 6, capped to 5 rows. Eight items
        // then give 5 * 56 + 24 = 304 px. Three items give 3 * 56 = 168 px with no padding, since
        // nothing overflows.
        int selectorAreaRowLimit = Math.max(1, Math.min(5, (selectorListHeight - selectorOverflowPadding) / selectorRowStride));
        // Even an empty list reserves one row.
        int selectorVisibleRows = Math.min(Math.max(1, selectorItemCount), selectorAreaRowLimit);
        int selectorAreaHeightPx = (selectorVisibleRows * selectorRowStride) + (selectorItemCount > selectorVisibleRows ? selectorOverflowPadding : 0);
        ViewGroup.LayoutParams selectorAreaLayoutParams = recyclerView.getLayoutParams();
        // Layout params are reassigned only when the height changes, avoiding a needless layout
        // request.
        if (selectorAreaLayoutParams != null && selectorAreaLayoutParams.height != selectorAreaHeightPx) {
            selectorAreaLayoutParams.height = selectorAreaHeightPx;
            recyclerView.setLayoutParams(selectorAreaLayoutParams);
        }
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // The dismiss callback is attached before show, so it is in place for any dismissal.
        DialogUtils.setDismissCallback(dialog, new DismissHandler(onDismissListener, anchorView, dialogHolder, 4));
        dialog.show();
        DialogStyler.styleTitleText(titleView);
        return dialog;
    }

    /**
     * Settings card background. Focused cards get an 8 dp corner and a 1 dp accent outline. Other
     * states get the elevated fill with no outline, since a zero width skips the stroke.
     */
    public static void applyCardBackground(View view) {
        if (view == null) {
            return;
        }
        Context context = view.getContext();
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_focused}, createRoundedSolid(8.0f, 1.0f, ThemeHelper.resolveColorAttr(R.attr.waveColorSettingsCardFocused, context), ThemeHelper.resolveColorAttr(R.attr.waveColorAccent, context)));
        stateListDrawable.addState(new int[0], createRoundedSolid(8.0f, 0.0f, ThemeHelper.resolveColorAttr(R.attr.waveColorSettingsCardElevated, context), 0));
        view.setBackground(stateListDrawable);
    }

    /**
     * Writes the navigator panel key and its first color only when the stored panel style differs.
     * The mode comes from the selection when it follows the app, else from the config's base mode,
     * with CUSTOM treated as DEFAULT_WAVE. A style without colors stores 0.
     */
    public static void saveNavigatorPanelStyle(Context context, ThemeModeOption selection, ThemeConfig snapshot) {
        PanelStyle panelStyle = resolveMode(selection.isFollowingApp() ? selection.mode : snapshot.baseThemeMode).panelStyle;
        if (NavigatorAppearance.getPanelStyle(context) != panelStyle) {
            context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit()
                    .putString("navigator_panel_style", panelStyle.key)
                    .putInt("navigator_panel_bg_color", panelStyle.colors.length > 0 ? panelStyle.colors[0] : 0)
                    .apply();
        }
    }

    /**
     * Uses the button's current text colors as the preferred colors, and its background and tint
     * to judge contrast. The result is applied to the text, the icon and the compound drawables.
     */
    public static void applyButtonTint(Button button) {
        ColorStateList tintColor = createTextColorList(button.getContext(), button.getBackground(), button.getBackgroundTintList(), button.getTextColors());
        button.setTextColor(tintColor);
        if (button instanceof MaterialButton) {
            ((MaterialButton) button).setIconTint(tintColor);
        }
        button.setCompoundDrawableTintList(tintColor);
    }

    /**
     * Keeps the older focus and player-control keys in step with the selector axis. The focus
     * style comes from the followed swatch or the config and is written, with its first color,
     * only when it differs. Both control keys get "swatch:<key>" from the followed swatch or the
     * config's primary swatch. They are written together when either differs, in the form
     * parseSwatchSetting reads back.
     */
    public static void saveFocusAndControlStyle(Context context, ThemeOption selection, ThemeConfig snapshot) {
        FocusStyle focusStyle = selection.isFollowingApp() ? selection.swatch.focusStyle : snapshot.focusStyle;
        if (NavigatorAppearance.getFocusStyle(context) != focusStyle) {
            context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit().putString("navigator_focus_style", focusStyle.key).putInt("navigator_focus_color", focusStyle.colors[0]).apply();
        }
        String value = "swatch:".concat((selection.isFollowingApp() ? selection.swatch : snapshot.primarySwatch).key);
        SharedPreferences sharedPreferences = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
        if (!value.equals(getStringSafe(sharedPreferences, "player_controls_theme_vod")) || !value.equals(getStringSafe(sharedPreferences, "player_controls_theme_epg"))) {
            sharedPreferences.edit().putString("player_controls_theme_vod", value).putString("player_controls_theme_epg", value).apply();
        }
    }

    /**
     * All modes except CUSTOM, ordered by sortByHue on the background color each mode blends to.
     */
    public static ArrayList getThemeModesSorted(Context context) {
        ArrayList<ThemeMode> array = new ArrayList<>();
        for (ThemeMode themeMode : ThemeMode.values()) {
            if (themeMode != ThemeMode.CUSTOM) {
                array.add(themeMode);
            }
        }
        return sortByHue(array, (ToIntFunction<ThemeMode>) given0 -> ThemeHelper.blendedBackgroundColor(context, given0), new GroupFilter(11));
    }

    /**
     * Returns 0 when the attribute is missing. A direct color value has no resource id and is
     * returned from data; a reference is resolved as a color state list, and its default color is
     * used.
     */
    public static int resolveThemeColor(Resources.Theme theme, int attr) {
        TypedValue typedValue = new TypedValue();
        if (!theme.resolveAttribute(attr, typedValue, true)) {
            return 0;
        }
        if (typedValue.resourceId == 0) {
            return typedValue.data;
        }
        return theme.getResources().getColorStateList(typedValue.resourceId, theme).getDefaultColor();
    }

    /**
     * Order of preference: white if it reaches 4.5:1 against every background, then preferredColor
     * if it does. Otherwise the dark candidate when it reaches 4.5:1 and beats white.
     * preferredColor is still kept if it is at least as good as the chosen candidate.
     */
    public static int pickReadableColor(int preferredColor, int[] backgroundColors) {
        // Trace with hypothetical contrasts, preferred gray and backgrounds where white scores 2,
        // dark 8 and gray 3. White fails and gray fails. Dark passes and beats white, so it
        // becomes bestColor. Gray's 3 is below 8, so dark is returned.
        int bestColor = Color.WHITE;
        if (minContrastAgainst(Color.WHITE, backgroundColors) >= 4.5d) {
            return Color.WHITE;
        }
        if (!(minContrastAgainst(preferredColor, backgroundColors) >= 4.5d)) {
            double darkContrast = minContrastAgainst(0xFF101318, backgroundColors);
            double whiteContrast = minContrastAgainst(Color.WHITE, backgroundColors);
            if (darkContrast >= 4.5d && darkContrast > whiteContrast) {
                bestColor = 0xFF101318;
            }
            // When neither candidate reaches 4.5:1, bestColor may still be white. It is returned
            // only because preferredColor contrasts worse than that chosen candidate.
            if (!(minContrastAgainst(preferredColor, backgroundColors) >= (bestColor == 0xFF101318 ? darkContrast : whiteContrast))) {
                return bestColor;
            }
        }
        return preferredColor;
    }

    /**
     * Clamps alpha into 0 to 255 first; for example, 300 becomes 255 and -5 becomes 0.
     */
    public static int withClampedAlpha(int color, int alpha) {
        return ColorMath.setAlphaComponent(color, Math.max(0, Math.min(255, alpha)));
    }

    /**
     * Baseline config: the default name, DEFAULT_WAVE base mode, SLATE_CYAN in all four swatch
     * slots with its focus style, and export version 2. Migration, import and config reads start
     * from this and overlay stored JSON on it.
     */
    public static ThemeConfig createDefaultConfig(Context context) {
        ThemeConfig config = new ThemeConfig();
        config.name = context.getString(R.string.theme_studio_custom_default_name).trim();
        config.setBaseThemeMode(ThemeMode.DEFAULT_WAVE);
        ColorSwatch swatch = ColorSwatch.SLATE_CYAN;
        config.primarySwatch = swatch;
        config.menuSwatch = swatch;
        config.groupListSwatch = swatch;
        config.actionButtonSwatch = swatch;
        config.focusStyle = swatch.focusStyle;
        config.exportVersion = 2;
        return config;
    }

    /**
     * Three-stop gradient from bottom to top. Corner radius and stroke width are dp values
     * converted with the system display density, and a positive value never rounds below 1 px. The
     * stroke is skipped for a width of 0 or a fully transparent color. The result is wrapped, so
     * blendDrawableColors reaches the gradient through its delegate.
     */
    public static Drawable createGradientBackground(int firstColor, int secondColor, int thirdColor, int strokeColor, int strokeWidth, float cornerRadius) {
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{firstColor, secondColor, thirdColor});
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(cornerRadius <= 0.0f ? 0
                : Math.max(1, Math.round(cornerRadius * Resources.getSystem().getDisplayMetrics().density)));
        if (strokeWidth > 0 && Color.alpha(strokeColor) > 0) {
            float strokeDp = strokeWidth;
            gradientDrawable.setStroke(!(strokeDp <= 0.0f)
                    ? Math.max(1, Math.round(strokeDp * Resources.getSystem().getDisplayMetrics().density)) : 0, strokeColor);
        }
        gradientDrawable.setDither(true);
        return DitheredGradientDrawable.wrap(gradientDrawable);
    }

    /**
     * Template that ThemePreset.fromJson fills missing fields from; no id or timestamps are set
     * here.
     */
    public static ThemePreset createDefaultPreset(Context context) {
        ThemePreset themePreset = new ThemePreset();
        themePreset.name = context.getString(R.string.theme_studio_custom_default_name).trim();
        themePreset.themeSelection = ThemeModeOption.ofFollowingApp(ThemeMode.DEFAULT_WAVE).copy();
        themePreset.selectorSelection = ThemeOption.ofFollowingApp(ColorSwatch.SLATE_CYAN).copy();
        themePreset.playerAppearanceMode = ThemeFollowMode.FOLLOW_APP_THEME;
        themePreset.config = createDefaultConfig(context).copy();
        return themePreset;
    }

    /**
     * Like createGradientBackground, but with a chosen orientation and fractional dp sizes
     * converted with ScreenDensity.density through dpToPx.
     */
    public static Drawable createRoundedGradient(GradientDrawable.Orientation orientation, int[] colors, float cornerRadius, int strokeColor, float strokeWidth) {
        GradientDrawable gradientDrawable = new GradientDrawable(orientation, colors);
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(dpToPx(cornerRadius));
        if (strokeWidth > 0.0f && Color.alpha(strokeColor) > 0) {
            gradientDrawable.setStroke(dpToPx(strokeWidth), strokeColor);
        }
        gradientDrawable.setDither(true);
        return DitheredGradientDrawable.wrap(gradientDrawable);
    }

    /**
     * Plain fill with an optional stroke, not wrapped, so blendDrawableColors reads it through the
     * GradientDrawable fill branch.
     */
    public static GradientDrawable createRoundedSolid(float cornerRadius, float strokeWidth, int fillColor, int strokeColor) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setColor(fillColor);
        gradientDrawable.setCornerRadius(dpToPx(cornerRadius));
        if (strokeWidth > 0.0f && Color.alpha(strokeColor) > 0) {
            gradientDrawable.setStroke(dpToPx(strokeWidth), strokeColor);
        }
        return gradientDrawable;
    }

    /**
     * Base gradient with a 1 dp stroke. A glow color with alpha above 0 adds a second gradient
     * layer on top, running from the glow color to half its alpha to transparent; for example,
     * glow alpha 200 gives a middle stop with alpha 100. colors needs at least three entries.
     */
    public static Drawable createLayeredDrawable(int[] colors, int strokeColor, float cornerRadius, int glowColor) {
        Drawable gradientBackground = createGradientBackground(colors[0], colors[1], colors[2], strokeColor, 1, cornerRadius);
        if (Color.alpha(glowColor) <= 0) {
            return gradientBackground;
        }
        Drawable glow = createGradientBackground(glowColor, withClampedAlpha(glowColor, Math.max(0, Color.alpha(glowColor) / 2)), 0, 0, 0, cornerRadius);
        return new LayerDrawable(new Drawable[]{gradientBackground, glow});
    }

    /**
     * Returns 0 for zero or negative dp, and at least 1 px otherwise; for example, 0.3 dp at
     * density 1 rounds to 0 but becomes 1.
     */
    public static int dpToPx(float dp) {
        if (dp <= 0.0f) {
            return 0;
        }
        return Math.max(1, Math.round(dp * ScreenDensity.density));
    }

    /**
     * Loads the full list, which runs migration, and returns a copy of the first preset with that
     * id. An empty or null id, or no match, returns null.
     */
    public static ThemePreset findPresetById(Context context, String presetId) {
        if (!TextUtils.isEmpty(presetId)) {
            for (ThemePreset themePreset : loadThemePresets(context)) {
                if (presetId.equals(themePreset.id)) {
                    return themePreset.copy();
                }
            }
        }
        return null;
    }

    /**
     * Case-insensitive key lookup. With allowCustom false, a "custom" key gives null, the same as
     * an unknown key.
     */
    public static ThemeMode parseLegacyThemeMode(String themeModeKey, boolean allowCustom) {
        if (!TextUtils.isEmpty(themeModeKey)) {
            for (ThemeMode themeMode : ThemeMode.values()) {
                if (themeMode.key.equalsIgnoreCase(themeModeKey) && (allowCustom || themeMode != ThemeMode.CUSTOM)) {
                    return themeMode;
                }
            }
        }
        return null;
    }

    /**
     * Samples the background nine times, starting from opaque primary dark so translucent layers
     * are judged over the app background, then picks a readable color over those samples. If the
     * drawable contributes nothing, the preferred color is returned unchanged.
     */
    public static int readableColorFor(Context context, Drawable drawable, int preferredColor) {
        int[] backgroundColors = new int[9];
        Arrays.fill(backgroundColors, ColorMath.setAlphaComponent(ThemeHelper.resolveColorAttr(R.attr.waveColorPrimaryDark, context), 255));
        if (blendDrawableColors(drawable, backgroundColors)) {
            return pickReadableColor(preferredColor, backgroundColors);
        }
        return preferredColor;
    }

    /**
     * Builds a color list covering every enabled combination of the five pressedFocusedStates,
     * each with its own readable color. With a tint, a state's background is the tint's color over
     * opaque primary dark. Without one, a separate copy of the drawable is set to that state and
     * sampled, leaving the view's own drawable in its current state.
     */
    public static ColorStateList createTextColorList(Context context, Drawable drawable, ColorStateList tint, ColorStateList baseColor) {
        Drawable.ConstantState constantState = drawable == null ? null : drawable.getConstantState();
        // A drawable without a constant state cannot be copied. readableColorFor then gets null
        // and returns the preferred color for every state.
        Drawable mutableDrawable = constantState != null ? constantState.newDrawable(context.getResources(), context.getTheme()).mutate() : null;
        int[][] stateSets = new int[34][];
        int[] stateColors = new int[34];
        stateSets[0] = new int[]{-android.R.attr.state_enabled};
        // The disabled entry comes first so ColorStateList matches it before any enabled entry; it
        // keeps the base color without a contrast check.
        stateColors[0] = baseColor.getColorForState(stateSets[0], baseColor.getDefaultColor());
        // One entry for every combination of the five pressedFocusedStates while enabled.
        for (int combination = 0; combination < 32; combination++) {
            int[] stateSet = new int[6];
            stateSet[0] = android.R.attr.state_enabled;
            for (int i = 0; i < 5; i++) {
                // Example: combination 5 (bits 0 and 2) gives enabled, pressed, not focused,
                // selected, not activated and not checked.
                stateSet[i + 1] = (combination & (1 << i)) != 0 ? pressedFocusedStates[i] : -pressedFocusedStates[i];
            }
            int colorForState = baseColor.getColorForState(stateSet, baseColor.getDefaultColor());
            if (mutableDrawable != null) {
                mutableDrawable.setState(stateSet);
            }
            stateColors[combination + 1] = tint == null ? readableColorFor(context, mutableDrawable, colorForState)
                    : pickReadableColor(colorForState, new int[]{ColorMath.compositeColors(tint.getColorForState(stateSet, tint.getDefaultColor()),
                    ColorMath.setAlphaComponent(ThemeHelper.resolveColorAttr(R.attr.waveColorPrimaryDark, context), 255))});
            stateSets[combination + 1] = stateSet;
        }
        stateSets[33] = new int[0];
        // stateColors[1] holds combination 0, the enabled state with none of the five flags.
        stateColors[33] = stateColors[1];
        return new ColorStateList(stateSets, stateColors);
    }

    /**
     * Runs migration first; an empty stored id reads as null.
     */
    public static String getActivePresetId(Context context) {
        ensureMigrated(context);
        SharedPreferences sharedPreferences = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
        String stringSafe = getStringSafe(sharedPreferences, "wave_theme_active_preset_id");
        return TextUtils.isEmpty(stringSafe) ? null : stringSafe;
    }

    /**
     * Label order: the followed swatch's name, else the active preset's non-empty name, else the
     * generic custom selector label.
     */
    public static String getSelectorLabel(Context context) {
        ThemeOption copy = getThemeSnapshot(context).themeOption.copy();
        if (copy.isFollowingApp()) {
            return context.getString(copy.swatch.labelRes);
        }
        ThemePreset activePreset = findPresetById(context, getActivePresetId(context));
        if (activePreset != null && !TextUtils.isEmpty(activePreset.name)) {
            return activePreset.name;
        }
        return context.getString(R.string.theme_selector_custom);
    }

    /**
     * Label order for the mode axis: the followed mode's name, else the active preset's name, else
     * the config's name, else the generic custom theme label.
     */
    public static String getThemeLabel(Context context) {
        ThemeModeOption copy = getThemeSnapshot(context).modeOption.copy();
        if (copy.isFollowingApp()) {
            return context.getString(copy.mode.label);
        }
        ThemePreset activePreset = findPresetById(context, getActivePresetId(context));
        if (activePreset != null && !TextUtils.isEmpty(activePreset.name)) {
            return activePreset.name;
        }
        String configName = getThemeSnapshot(context).config.copy().name;
        if (TextUtils.isEmpty(configName)) {
            return context.getString(R.string.theme_mode_custom);
        }
        return configName;
    }

    /**
     * Returns the parsed selection, selector and config, cached against the three raw JSON strings
     * they came from. Each call runs migration and rereads those strings, so any write to them
     * produces a new snapshot on the next call. The config string falls back to the legacy custom
     * JSON, as in readActiveConfig.
     */
    public static ThemeSnapshot getThemeSnapshot(Context context) {
        ensureMigrated(context);
        SharedPreferences sharedPreferences = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
        String selectionJson = getStringSafe(sharedPreferences, "wave_theme_selection_json");
        String selectorJson = getStringSafe(sharedPreferences, "wave_selector_selection_json");
        String configJson = getStringSafe(sharedPreferences, "wave_theme_active_config_json");
        if (TextUtils.isEmpty(configJson)) {
            configJson = getStringSafe(sharedPreferences, "wave_theme_custom_json");
        }
        // Reuse the cached snapshot while the stored JSON is unchanged.
        ThemeSnapshot snapshot = cachedSnapshot;
        if (snapshot != null && TextUtils.equals(snapshot.selectionJson, selectionJson) && TextUtils.equals(snapshot.selectorJson, selectorJson)
                && TextUtils.equals(snapshot.configJson, configJson)) {
            return snapshot;
        }
        ThemeSnapshot current;
        synchronized (snapshotLock) {
            current = cachedSnapshot;
            // Checked again under the lock, so a thread that waited reuses the snapshot another
            // thread just built for the same strings.
            if (current == null || !(TextUtils.equals(current.selectionJson, selectionJson) && TextUtils.equals(current.selectorJson, selectorJson)
                    && TextUtils.equals(current.configJson, configJson))) {
                ThemeModeOption themeSelection = readThemeSelection(sharedPreferences, ThemeModeOption.ofFollowingApp(ThemeMode.DEFAULT_WAVE));
                ThemeOption selectorSelection = readSelectorSelection(sharedPreferences, ThemeOption.ofFollowingApp(ColorSwatch.SLATE_CYAN));
                ThemeConfig config = readActiveConfig(context, sharedPreferences);
                ThemeSnapshot created = new ThemeSnapshot();
                created.selectionJson = selectionJson;
                created.selectorJson = selectorJson;
                created.configJson = configJson;
                created.modeOption = themeSelection.copy();
                created.themeOption = selectorSelection.copy();
                created.config = config.copy();
                cachedSnapshot = created;
                return created;
            }
        }
        // Reached when the locked check found a snapshot that matches the current strings.
        return current;
    }
}
