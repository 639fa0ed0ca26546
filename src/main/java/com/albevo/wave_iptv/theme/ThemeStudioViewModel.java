/*
 * Holds the theme studio's editing state as LiveData, seeded from the stored theme snapshot and
 * the active preset id when it is constructed. After editing the palette, swatch, behavior or
 * custom config values, callers run refreshDirtyState, which compares a string fingerprint of all
 * of them plus the active preset key with the fingerprint taken at construction. The getters fall
 * back to defaults for null values, and getCustomThemeState hands out a copy.
 */
package com.albevo.wave_iptv.theme;

import android.app.Application;
import android.text.TextUtils;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;

import app.theme2.ColorSwatch;
import app.theme2.ThemeConfig;
import app.theme2.ThemeFollowMode;
import app.theme2.ThemeMode;
import app.theme2.ThemeModeOption;
import app.theme2.ThemeOption;
import app.theme2.ThemeUtils;

public class ThemeStudioViewModel extends AndroidViewModel {
    public final MutableLiveData paletteLiveData;
    public final MutableLiveData swatchLiveData;
    public final MutableLiveData baseThemeLiveData;
    public final MutableLiveData playerBehaviorLiveData;
    public final MutableLiveData customThemeLiveData;
    public final MutableLiveData dirtyLiveData;
    public final MutableLiveData presetListLiveData;
    /**
     * The preset id currently selected; originalPresetKey keeps the id from construction, so
     * switching presets counts as a change by itself.
     */
    public String activePresetKey;
    public String originalPresetKey;
    /**
     * The fingerprint of the state at construction; refreshDirtyState compares against it.
     */
    public String lastFingerprint;

    public ThemeStudioViewModel(Application owner) {
        super(owner);
        this.paletteLiveData = new MutableLiveData();
        this.swatchLiveData = new MutableLiveData();
        this.baseThemeLiveData = new MutableLiveData();
        this.playerBehaviorLiveData = new MutableLiveData();
        this.customThemeLiveData = new MutableLiveData();
        this.dirtyLiveData = new MutableLiveData(Boolean.FALSE);
        this.presetListLiveData = new MutableLiveData(new ArrayList());
        this.lastFingerprint = "";
        // Called before the first snapshot read below.
        ThemeUtils.ensureMigrated(getApplication());
        this.paletteLiveData.setValue(ThemeUtils.getThemeSnapshot(getApplication()).modeOption.copy());
        this.swatchLiveData.setValue(ThemeUtils.getThemeSnapshot(getApplication()).themeOption.copy());
        ThemeUtils.ensureMigrated(getApplication());
        this.playerBehaviorLiveData.setValue(ThemeFollowMode.FOLLOW_APP_THEME);
        this.customThemeLiveData.setValue(ThemeUtils.getThemeSnapshot(getApplication()).config.copy());
        this.activePresetKey = ThemeUtils.getActivePresetId(getApplication());
        this.originalPresetKey = this.activePresetKey;
        // Derives baseThemeLiveData from the palette that was just set.
        updateBaseTheme();
        this.presetListLiveData.setValue(ThemeUtils.loadThemePresets(getApplication()));
        // Taken after every value is set, so the state at construction counts as clean.
        this.lastFingerprint = buildFingerprint(this.activePresetKey);
        this.dirtyLiveData.setValue(Boolean.FALSE);
    }

    /**
     * Joins the palette JSON, swatch JSON, behavior key, custom config JSON and preset id with
     * '|', so a change in any part changes the string. A null swatch uses the SLATE_CYAN
     * follow-app default and a null id becomes "". getCustomThemeState can set customThemeLiveData
     * as a side effect.
     */
    public final String buildFingerprint(String presetId) {
        StringBuilder builder = new StringBuilder().append(getPalette().toJson().toString()).append('|');
        ThemeOption swatch = (ThemeOption) this.swatchLiveData.getValue();
        return builder.append((swatch == null ? ThemeOption.ofFollowingApp(ColorSwatch.SLATE_CYAN) : swatch).toJson().toString())
                .append('|').append(getPlayerBehavior().key)
                .append('|').append(getCustomThemeState().toJson().toString())
                .append('|').append(presetId == null ? "" : presetId).toString();
    }

    /**
     * Fills customThemeLiveData from the stored snapshot when it is empty, then returns a copy, so
     * callers can change the result without altering the held value. setValue means this must run
     * on the main thread.
     */
    public final ThemeConfig getCustomThemeState() {
        MutableLiveData different = this.customThemeLiveData;
        ThemeConfig storedTH = (ThemeConfig) different.getValue();
        if (storedTH == null) {
            storedTH = ThemeUtils.getThemeSnapshot(getApplication()).config.copy();
            different.setValue(storedTH);
        }
        return storedTH.copy();
    }

    public final ThemeFollowMode getPlayerBehavior() {
        ThemeFollowMode snap = (ThemeFollowMode) this.playerBehaviorLiveData.getValue();
        if (snap != null) {
            return snap;
        }
        return ThemeFollowMode.FOLLOW_APP_THEME;
    }

    public final ThemeModeOption getPalette() {
        ThemeModeOption snap = (ThemeModeOption) this.paletteLiveData.getValue();
        if (snap != null) {
            return snap;
        }
        // The default is built on each call and is never stored.
        return ThemeModeOption.ofFollowingApp(ThemeMode.DEFAULT_WAVE);
    }

    public final void updateBaseTheme() {
        ThemeModeOption p = getPalette();
        // A palette that follows the app exposes its own mode; any other palette makes the base
        // CUSTOM.
        ThemeMode base = p.isFollowingApp() ? p.mode : ThemeMode.CUSTOM;
        this.baseThemeLiveData.setValue(base);
    }

    public final void refreshDirtyState() {
        // Dirty when any fingerprinted value differs or the active preset is not the original one.
        // Picking another preset and then the original again, with the same settings, makes the
        // state clean again.
        Boolean dirty = !buildFingerprint(this.activePresetKey).equals(this.lastFingerprint) || !TextUtils.equals(this.activePresetKey, this.originalPresetKey);
        this.dirtyLiveData.setValue(dirty);
    }
}
