/*
 * Builds, once at class initialisation, the fixed tree of settings menus: each PrefsMenu holds
 * PrefsSections, and each section holds PrefItems made by the helper builders below. prefItems
 * attaches an ordered list of accepted values to known choice keys, myWaveItems makes persistent
 * MyWavePrefs items, and section concatenates item groups in argument order. The static block
 * assembles three menus and only then publishes them through the read-only MENUS list, which
 * sectionNames walks to collect every section name in order. Remote-mapping items take both their
 * keys and their accepted values from the remote enums, so a new enum constant adds items or
 * widens the accepted values.
 */
package app.settings;

import com.albevo.wavetvplayer.R;

import app.remote.ColorButton;
import app.remote.EpgAction;
import app.remote.KeyId;
import app.remote.RemoteAction;
import app.remote.RemoteKey;
import app.remote.VodAction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Holds only static members; being abstract keeps it from being instantiated directly.
 */
public abstract class PrefsCatalog {
    /**
     * Menus in the order preferences, My Wave, remote mapping; assigned only after all three are
     * fully built.
     */
    public static final List<PrefsMenu> MENUS;

    /**
     * Keeps argument order and drops repeats, so orderedSet("a", "b", "a") holds "a", "b"; the
     * returned set stays mutable until a PrefItem wraps it.
     */
    public static LinkedHashSet<String> orderedSet(String... values) {
        return new LinkedHashSet<>(Arrays.asList(values));
    }

    /**
     * Turns each key, in argument order, into a MyWavePrefs item with kind 5 and no declared
     * values; it is the only builder here that sets persistent to true.
     */
    public static ArrayList<PrefItem> myWaveItems(String... keys) {
        ArrayList<PrefItem> items = new ArrayList<>();
        for (String key : keys) {
            // A new empty set per item, so no two items share one here.
            items.add(new PrefItem("MyWavePrefs", key,
                    5, true, Collections.<String>emptySet()));
        }
        return items;
    }

    /**
     * The name, titleRes parameter order is the reverse of the PrefsSection constructor's
     * titleRes, name, so the arguments are swapped on the way through.
     */
    public static PrefsSection section(String name, int titleRes, List<PrefItem>... groups) {
        ArrayList<PrefItem> items = new ArrayList<>();
        // Groups are appended in argument order, so one section can mix namespaces and kind codes;
        // with no groups the section has no items.
        for (List<PrefItem> group : groups) items.addAll(group);
        // PrefsSection copies this list, so the local list is not reachable afterwards.
        return new PrefsSection(titleRes, name, items);
    }

    /**
     * Makes one non-persistent item per key, all with the given namespace and kind code, in key
     * order. Accepted values are chosen by key alone, so the same key under another namespace
     * would get the same list. Example: prefItems("IPTVPrefs", {"time_format_preference"}, 5)
     * gives one item at path "IPTVPrefs/time_format_preference" accepting "system", "12h", "24h".
     */
    public static ArrayList<PrefItem> prefItems (String namespace, String[] keys, int kind) {
        ArrayList<PrefItem> items = new ArrayList<>();
        for (String key : keys) {
            Set<String> allowedValues;
            // Each matching case builds a fresh ordered set, so items from this method never share
            // an allowed-values set, and the first value written is the first one iterated.
            switch (key) {
                case "default_search_filter":
                    allowedValues = orderedSet("all", "movies", "series", "channels", "programs");
                    break;
                case "search_playback_back_destination":
                    allowedValues = orderedSet("tv_guide", "search_results");
                    break;
                case "epg_action_buttons_visibility":
                    allowedValues = orderedSet("always", "hidden", "focus");
                    break;
                case "live_focus_preview_scope":
                    allowedValues = orderedSet(
                            "disabled",
                            "guide_only",
                            "player_epg_only",
                            "guide_and_player_epg");
                    break;
                case "channel_logo_source_mode":
                    allowedValues = orderedSet(
                            "provider_first", "epg_first", "provider_only", "epg_only",
                            "provider");
                    break;
                case "time_format_preference":
                    allowedValues = orderedSet("system", "12h", "24h");
                    break;
                case "date_format_preference":
                    allowedValues = orderedSet("system", "dmy", "mdy", "ymd");
                    break;
                case "startup_screen":
                    allowedValues = orderedSet(
                            "last", "films", "epg", "live_player_epg", "series",
                            "mywave", "mywave_tv", "profiles");
                    break;
                // Keys not listed above get an empty, immutable set of allowed values.
                default:
                    allowedValues = Collections.emptySet();
                    break;
            }
            // Persistence is fixed to false here, unlike myWaveItems.
            items.add(new PrefItem (namespace, key, kind, false, allowedValues));
        }
        return items;
    }

    static {
        // Collected mutably and frozen at the end; the order of the add calls sets the order of
        // MENUS.
        List<PrefsMenu> menus = new ArrayList<>();
        // First menu, eight sections from interface through subtitles. Within a section items
        // appear group by group as written: the interface section starts with the eighteen kind-5
        // IPTVPrefs keys, then three kind-2 navigator keys, then "selected_language" from the
        // "wave_iptv_prefs" namespace, then one kind-1 key. The guide section likewise mixes an
        // item from "MyWavePrefs", and the player and subtitle sections draw from four namespaces
        // between them.
        menus.add(new PrefsMenu(R.string.menu_preferences,
                section("preferences.interface",
                        R.string.prefs_interface,
                        prefItems("IPTVPrefs", new String[]{
                                "ui_text_size",
                                "ui_text_font",
                                "time_format_preference",
                                "date_format_preference",
                                "wave_theme_mode",
                                "wave_theme_custom_json",
                                "wave_theme_player_mode",
                                "wave_theme_selection_json",
                                "wave_selector_selection_json",
                                "wave_theme_active_config_json",
                                "wave_theme_active_preset_id",
                                "wave_theme_presets_json",
                                "navigator_channel_title_size",
                                "navigator_group_title_size",
                                "navigator_program_title_size",
                                "navigator_text_style",
                                "navigator_panel_style",
                                "navigator_focus_style"}, 5),
                        prefItems("IPTVPrefs", new String[]{
                                "navigator_panel_bg_color",
                                "navigator_panel_bg_alpha",
                                "navigator_focus_color"}, 2),
                        prefItems("wave_iptv_prefs", new String[]{"selected_language"}, 5),
                        prefItems("IPTVPrefs", new String[]{"show_update_status_indicator"}, 1)),
                section("preferences.overview",
                        R.string.menu_section_general,
                        prefItems("IPTVPrefs", new String[]{
                                "startup_screen"
                        }, 5),
                        prefItems("IPTVPrefs", new String[]{
                                "exit_without_confirmation"
                        }, 1)),
                section("preferences.menus",
                        R.string.prefs_section_menus,
                        prefItems("IPTVPrefs", new String[]{
                                "integrated_group_menu_layout",
                                "static_menu_order",
                                "static_menu_tv_order",
                                "static_menu_vod_order"}, 5),
                        prefItems("IPTVPrefs", new String[]{
                                "static_menu_hidden",
                                "static_menu_tv_hidden",
                                "static_menu_vod_hidden"}, 6),
                        prefItems("IPTVPrefs", new String[]{
                                "static_menu_hide_collapsed",
                                "show_drawer_buttons",
                                "show_profile_in_menu"}, 1)),
                section("preferences.vod",
                        R.string.prefs_interface_subsection_vod,
                        prefItems("IPTVPrefs", new String[]{
                                "vod_all_group_enabled",
                                "vod_hide_metadata_panel",
                                "vod_focus_zoom_enabled",
                                "vod_new_content_badge_enabled",
                                "vod_episode_release_dates_on_cards",
                                "watched_movies_badge_enabled"}, 1),
                        prefItems("IPTVPrefs", new String[]{
                                "vod_focus_animation_mode"}, 5),
                        prefItems("IPTVPrefs", new String[]{
                                "vod_new_content_window_hours",
                                "watched_movies_threshold_percent"}, 2)),
                section("preferences.guide",
                        R.string.ui_guide_tv,
                        prefItems("IPTVPrefs", new String[]{
                                "tv_all_group_enabled",
                                "epg_channel_name_two_lines",
                                "epg_show_channel_numbers",
                                "epg_left_live_opens_groups",
                                "epg_back_returns_to_live",
                                "epg_list_channel_logo_only",
                                "live_auto_play_last_channel_on_guide_entry",
                                "live_focus_preview_auto_fullscreen"}, 1),
                        prefItems("IPTVPrefs", new String[]{
                                "epg_action_buttons_visibility",
                                "epg_list_card_size",
                                "channel_logo_source_mode",
                                "live_guide_autoplay_mode",
                                "live_focus_preview_scope"}, 5),
                        prefItems("IPTVPrefs", new String[]{
                                "reminder_lead_time_minutes"}, 2),
                        prefItems("MyWavePrefs", new String[]{
                                "tv_my_wave_channel_fullscreen_on_click"}, 1),
                        prefItems("IPTVPrefs", new String[]{
                                "live_focus_preview_delay_ms",
                                "live_focus_preview_auto_fullscreen_delay_ms"}, 3)),
                section("preferences.search",
                        R.string.pref_search_section,
                        prefItems("IPTVPrefs", new String[]{
                                "default_search_filter",
                                "search_playback_back_destination"}, 5)),
                section("preferences.player",
                        R.string.prefs_section_player,
                        prefItems("IPTVPrefs", new String[]{
                                "player_controls_auto_hide_seconds"}, 2),
                        prefItems("IPTVPrefs", new String[]{
                                "player_focus_labels_enabled",
                                "navigator_resize_player_on_epg_panel_open",
                                "navigator_show_current_program"}, 1),
                        prefItems("IdPrefs", new String[]{
                                "autoplay_enabled",
                                "autoplay_user_choice",
                                "priteto_skip_enabled",
                                "priteto_skip_user_choice",
                                "vod_pause_overlay_enabled",
                                "player_clock_overlay_enabled"}, 1),
                        prefItems("IdPrefs", new String[]{
                                "autoplay_episode_threshold_percent",
                                "player_clock_overlay_position",
                                "player_clock_overlay_alpha",
                                "player_clock_overlay_size"}, 2),
                        prefItems("PlayerPreferences", new String[]{"pref_audio_default_language"}, 5),
                        prefItems("IPTVPrefs", new String[]{"tv_audio_language"}, 5)),
                section("preferences.subtitles",
                        R.string.ui_subtitles,
                        prefItems("IPTVPrefs", new String[]{"subtitles_enabled_default"}, 1),
                        prefItems("IPTVPrefs", new String[]{"tv_subtitle_language"}, 5),
                        prefItems("PlayerPreferences", new String[]{"pref_subtitle_default_language"}, 5),
                        prefItems("SubtitleAppearancePreferences", new String[]{
                                "pref_subtitle_size",
                                "pref_subtitle_background",
                                "pref_subtitle_text_color",
                                "pref_subtitle_font",
                                "pref_subtitle_position",
                                "pref_subtitle_text_opacity",
                                "pref_subtitle_background_opacity"}, 2),
                        prefItems("SubtitleAppearancePreferences", new String[]{
                                "pref_subtitle_custom_position_x",
                                "pref_subtitle_custom_position_y"}, 4))
        ));
        // Second menu, five My Wave sections. The three order keys and "my_wave_hero_sources" go
        // through myWaveItems and so are persistent with kind 5; every other item here goes
        // through prefItems and is not persistent.
        menus.add(new PrefsMenu(R.string.ui_my_wave,
                section("mywave.order",
                        R.string.prefs_my_wave_order_title,
                        myWaveItems(
                                "my_wave_movie_section_order",
                                "my_wave_tv_section_order",
                                "tv_my_wave_tab_order")),
                section("mywave.visible",
                        R.string.prefs_my_wave_sections_title,
                        prefItems("MyWavePrefs", new String[]{
                                "my_wave_show_last_added",
                                "my_wave_show_recent_releases",
                                "my_wave_show_trending",
                                "my_wave_show_popular",
                                "my_wave_show_top_rated",
                                "my_wave_show_upcoming",
                                "my_wave_use_on_the_air_tv"}, 1)),
                section("mywave.limits",
                        R.string.prefs_my_wave_limits_title,
                        prefItems("MyWavePrefs", new String[]{
                                "my_wave_max_last_added",
                                "my_wave_max_recent_releases",
                                "my_wave_max_trending",
                                "my_wave_max_popular",
                                "my_wave_max_top_rated",
                                "my_wave_max_upcoming"}, 2)),
                section("mywave.banner",
                        R.string.prefs_my_wave_hero_title,
                        prefItems("MyWavePrefs", new String[]{
                                "my_wave_show_hero",
                                "my_wave_auto_rotate_hero",
                                "my_wave_pause_hero_on_focus",
                                "my_wave_hero_follows_focus"}, 1),
                        prefItems("MyWavePrefs", new String[]{"my_wave_hero_count"}, 2),
                        prefItems("MyWavePrefs", new String[]{"my_wave_hero_rotation_ms"}, 3),
                        myWaveItems("my_wave_hero_sources")),
                section("mywave.availability",
                        R.string.prefs_my_wave_availability_title,
                        prefItems("MyWavePrefs", new String[]{
                                "my_wave_show_unavailable_badge",
                                "my_wave_hide_unavailable_and_check_items",
                                "my_wave_show_unavailable_items"}, 1))));
        // One list per remote section, filled by the loops below and copied by its PrefsSection.
        ArrayList<PrefItem> tvRemoteKeys = new ArrayList<>();
        ArrayList<PrefItem> epgRemoteKeys = new ArrayList<>();
        ArrayList<PrefItem> playerRemoteKeys = new ArrayList<>();
        ArrayList<PrefItem> vodRemoteKeys = new ArrayList<>();
        // Accepted values for colour-button and player-key mappings: "__none__" first, then each
        // RemoteAction key in enum order; a repeated key, or one equal to "__none__", is kept
        // once.
        Set<String> tvChoiceAllowed = new LinkedHashSet<>(Collections.singleton("__none__"));
        for (RemoteAction action : RemoteAction.values()) {
            tvChoiceAllowed.add(action.key);
        }
        // Same scheme for guide buttons, with the actions drawn from EpgAction.
        Set<String> epgChoiceAllowed = new LinkedHashSet<>(Collections.singleton("__none__"));
        for (EpgAction action : EpgAction.values()) {
            epgChoiceAllowed.add(action.key);
        }
        // VOD mappings accept only VodAction keys, with no "__none__" entry.
        Set<String> vodChoiceAllowed = new LinkedHashSet<>();
        for (VodAction action : VodAction.values()) {
            vodChoiceAllowed.add(action.key);
        }
        // One pass over ColorButton fills the TV and guide lists together, so both hold one item
        // per button in the same order, keyed "button_" or "epg_button_" plus the button's key.
        // Every item in a list shares the same allowed-values set object, each seen through its
        // own read-only view.
        for (ColorButton button : ColorButton.values()) {
            tvRemoteKeys.add(new PrefItem("remote_control_mapping", "button_".concat(button.key),
                    5, false, tvChoiceAllowed));
            epgRemoteKeys.add(new PrefItem("remote_control_mapping", "epg_button_".concat(button.key),
                    5, false, epgChoiceAllowed));
        }
        // Player keys get the "player_" prefix and reuse the TV action choices, sharing that set
        // with the colour-button items.
        for (RemoteKey key : RemoteKey.values()) {
            playerRemoteKeys.add(new PrefItem("remote_control_mapping", "player_".concat(key.key),
                    5, false, tvChoiceAllowed));
        }
        // VOD keys come from KeyId with the "vod_player_" prefix and accept VodAction keys only.
        for (KeyId action : KeyId.values()) {
            vodRemoteKeys.add(new PrefItem("remote_control_mapping", "vod_player_".concat(action.key),
                    5, false, vodChoiceAllowed));
        }
        // Sections are listed colours, directions, VOD, guide, which differs from the build order
        // above; all remote items are kind 5, non-persistent and in the "remote_control_mapping"
        // namespace.
        menus.add(new PrefsMenu(R.string.menu_remote_mapping,
                new PrefsSection(R.string.remote_mapping_section_tv_player, "remote.colours", tvRemoteKeys),
                new PrefsSection(R.string.remote_mapping_player_keys_section_title, "remote.directions", playerRemoteKeys),
                new PrefsSection(R.string.remote_mapping_section_vod_player, "remote.vod", vodRemoteKeys),
                new PrefsSection(R.string.remote_mapping_epg_section_title, "remote.guide", epgRemoteKeys)));

        // The menus and sections inside are themselves read-only and PrefItem fields are final, so
        // the whole tree is fixed once initialisation ends.
        MENUS = Collections.unmodifiableList(menus);
    }

    /**
     * Walks menus, then their sections, in MENUS order, so the first name is
     * "preferences.interface" and the last is "remote.guide"; a repeated name would keep only its
     * first position.
     */
    public static LinkedHashSet<String> sectionNames () {
        LinkedHashSet<String> names = new LinkedHashSet<>();
        for (PrefsMenu menu : MENUS) {
            for (PrefsSection section : menu.sections) {
                names.add(section.name);
            }
        }
        // A new mutable set on each call, so callers may change it without affecting MENUS.
        return names;
    }

}
