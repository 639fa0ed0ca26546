package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import app.playback.TrackPreferenceHelper;
import app.sync.SyncImporter;

/**
 * The player settings store: one instance per process over the "IdPrefs" preferences, which the
 * settings screens and the player menus write directly through {@link #primary} / {@link #prefs}
 * (audio tunneling, decoders, auto resolution, clock overlay, pause overlay, picture in picture,
 * autoplay threshold ...).
 *
 * <p>The two premium player features (1 = autoplay of the next episode, 2 = intro skip) are
 * applied only while the user is premium: their getters combine the stored choice with the
 * premium status read fresh from {@link AppUtils#isPremiumStatusSafe(Context)}.
 */
public final class PlayerSettings {
    private static final String PREFS_NAME = "IdPrefs";

    /** Written by the player menu's auto-framerate dialog; 0 is off. */
    private static final String KEY_TV_FRAMERATE_MODE = "auto_framerate_mode_tv";
    /** The VOD player's auto-framerate mode, written and read only here; 0 is off. */
    private static final String KEY_VOD_FRAMERATE_MODE = "auto_framerate_mode_vod";

    private static PlayerSettings instance;

    /** The "IdPrefs" preferences; prefs, preferences and primaryPrefs are the same object. */
    public final SharedPreferences primary;
    public final SharedPreferences prefs;
    public final SharedPreferences preferences;
    public final SharedPreferences primaryPrefs;
    /** The application context; secondary is the same object. */
    public final Context context;
    public final Context secondary;
    /** The premium features' enabled/applied flags; tertiary, flagStore and lock are the same object. */
    private final SyncImporter featureFlags;
    public final SyncImporter tertiary;
    public final SyncImporter flagStore;
    public final SyncImporter lock;

    private PlayerSettings(Context context) {
        this.context = context;
        this.primary = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        this.prefs = primary;
        this.preferences = primary;
        this.primaryPrefs = primary;
        this.secondary = context;
        // Enabled and applied flags of the premium features live in the same file.
        this.featureFlags = new SyncImporter(primary);
        this.tertiary = featureFlags;
        this.flagStore = featureFlags;
        this.lock = featureFlags;
    }

    public static synchronized PlayerSettings getInstance(Context context) {
        if (instance == null) {
            Context appContext = context.getApplicationContext();
            instance = new PlayerSettings(appContext != null ? appContext : context);
        }
        return instance;
    }

    /** Autoplay of the next episode: premium and switched on (on unless the user turned it off). */
    public boolean canUseFeatureOne() {
        return featureFlags.updateFlag(1, AppUtils.isPremiumStatusSafe(context));
    }

    /** Intro skip: premium and switched on (on unless the user turned it off). */
    public boolean canUseFeatureTwo() {
        return featureFlags.updateFlag(2, AppUtils.isPremiumStatusSafe(context));
    }

    public boolean isPriteToSkipEnabled() {
        return canUseFeatureTwo();
    }

    /** Only 95, 98, 99 and 100 are offered; any other stored value reads as 98. */
    public int getAutoplayThresholdPercent() {
        int percent = primary.getInt("autoplay_episode_threshold_percent", 98);
        switch (percent) {
            case 95:
            case 98:
            case 99:
            case 100:
                return percent;
            default:
                return 98;
        }
    }

    /** The audio passthrough dialog's OK button stores its switch here. */
    public void saveSwitchState(boolean enabled) {
        primary.edit().putBoolean("audio_passthrough_enabled", enabled).apply();
    }

    public int getAutoskipThreshold() {
        return getAutoplayThresholdPercent();
    }

    public boolean isAudioPassthroughEnabled() {
        return primary.getBoolean("audio_passthrough_enabled", false);
    }

    public boolean isUnifiedEngineEnabled() {
        return isAudioPassthroughEnabled();
    }

    public void setPassthroughEnabled(boolean enabled) {
        saveSwitchState(enabled);
    }

    public boolean isAudioTunnelingEnabled() {
        return primary.getBoolean("audio_tunneling_enabled", false);
    }

    public boolean isIntegratedEnabled() {
        return isAudioTunnelingEnabled();
    }

    /** The player menu writes the TV key and the unsuffixed key together; the TV key wins. */
    public boolean isSoftwareAudioDecoderPreferred() {
        return primary.getBoolean("prefer_software_audio_decoders_tv",
                primary.getBoolean("prefer_software_audio_decoders", false));
    }

    public boolean isSoftwareVideoDecoderPreferred() {
        return primary.getBoolean("prefer_software_video_decoders_tv",
                primary.getBoolean("prefer_software_video_decoders", false));
    }

    public boolean isPreferSoftwareAudioDecoders() {
        return isSoftwareAudioDecoderPreferred();
    }

    public boolean isPreferSoftwareVideoDecoders() {
        return isSoftwareVideoDecoderPreferred();
    }

    public boolean isTvAutoResolutionEnabled() {
        return primary.getBoolean("auto_resolution_enabled_tv", false);
    }

    public boolean isTvFpsMatchEnabled() {
        return isTvAutoResolutionEnabled();
    }

    public boolean isVodAutoResolution() {
        return primary.getBoolean("auto_resolution_enabled_vod", false);
    }

    public boolean isAutoResolutionEnabled() {
        return isVodAutoResolution();
    }

    public boolean isTvBufferEnabled() {
        return isVodAutoResolution();
    }

    public boolean isIntegratedPipEnabled() {
        return primary.getBoolean("integrated_player_home_pip_enabled", false);
    }

    public boolean isPipEnabled() {
        return isIntegratedPipEnabled();
    }

    public boolean isVodPauseOverlayEnabled() {
        return primary.getBoolean("vod_pause_overlay_enabled", true);
    }

    /** Any mode other than 0 turns automatic frame rate switching on for live TV. */
    public int getTvFramerateMode() {
        return primary.getInt(KEY_TV_FRAMERATE_MODE, 0);
    }

    public void setTvFramerateMode(int mode) {
        primary.edit().putInt(KEY_TV_FRAMERATE_MODE, mode).apply();
    }

    public int getLiveEngineMode() {
        return getTvFramerateMode();
    }

    public boolean isTvFramerateAuto() {
        return getTvFramerateMode() != 0;
    }

    public boolean isAutoFramerateTvEnabled() {
        return isTvFramerateAuto();
    }

    public int getVodFramerateMode() {
        return primary.getInt(KEY_VOD_FRAMERATE_MODE, 0);
    }

    public void setVodFramerateMode(int mode) {
        primary.edit().putInt(KEY_VOD_FRAMERATE_MODE, mode).apply();
    }

    public int getVodEngineMode() {
        return getVodFramerateMode();
    }

    public int getAutoFramerateVodMode() {
        return getVodFramerateMode();
    }

    public boolean isClockOverlayEnabled() {
        return primary.getBoolean("player_clock_overlay_enabled", false);
    }

    public boolean isClockMsEnabled() {
        return isClockOverlayEnabled();
    }

    public void setClockOverlayEnabled(boolean enabled) {
        primary.edit().putBoolean("player_clock_overlay_enabled", enabled).apply();
    }

    /** 0 top left, 1 top right, 2 bottom left, 3 bottom right; the raw stored value. */
    public int getClockOverlayPosition() {
        return primary.getInt("player_clock_overlay_position", 1);
    }

    public int getClockPosition() {
        return getClockOverlayPosition();
    }

    /** 0 small, 1 medium, 2 large; the raw stored value. */
    public int getClockOverlaySize() {
        return primary.getInt("player_clock_overlay_size", 1);
    }

    public int getClockSize() {
        return getClockOverlaySize();
    }

    public void setClockOverlaySize(int size) {
        primary.edit().putInt("player_clock_overlay_size", size).apply();
    }

    /** The settings screen's clock size choice. */
    public void setDisplayOption(int size) {
        setClockOverlaySize(size);
    }

    /** Opacity in percent; the raw stored value, callers clamp it to 0..100. */
    public int getClockOverlayAlpha() {
        return primary.getInt("player_clock_overlay_alpha", 100);
    }

    public int getClockOverlayOpacity() {
        return getClockOverlayAlpha();
    }

    public int getClockOpacity() {
        return getClockOverlayAlpha();
    }

    public void setClockOverlayAlpha(int percent) {
        primary.edit().putInt("player_clock_overlay_alpha", Math.max(0, Math.min(100, percent))).apply();
    }

    /** The clock opacity seek bar's value. */
    public void saveSeekValue(int percent) {
        setClockOverlayAlpha(percent);
    }

    /**
     * The player's saved track language ("PlayerPreferences"); with fallback set, the language
     * the TV player last saved under legacyKey in "IPTVPrefs" is used when none is saved.
     */
    public static String getPreferredUrl(Context context, String key, String legacyKey, boolean fallback) {
        String language = context.getSharedPreferences("PlayerPreferences", Context.MODE_PRIVATE).getString(key, null);
        if (TrackPreferenceHelper.isKnownLanguage(language) || !fallback) {
            return language;
        }
        return context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).getString(legacyKey, null);
    }

    /**
     * Saves a picked track's language as the player's default under key, and under legacyKey in
     * "IPTVPrefs" for the TV player. An empty or undetermined language changes nothing.
     */
    public static void savePlayerPreferences(Context context, String language, String key, String legacyKey) {
        if (!TrackPreferenceHelper.isKnownLanguage(language)) {
            return;
        }
        context.getSharedPreferences("PlayerPreferences", Context.MODE_PRIVATE).edit().putString(key, language).apply();
        context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit().putString(legacyKey, language).apply();
    }
}
