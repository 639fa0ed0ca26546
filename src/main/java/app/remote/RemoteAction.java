/*
 * Lists the actions that can be bound to colour buttons and to player keys. Each constant pairs a
 * label resource with the string stored in preferences. loadColorActions and loadPlayerActions
 * both resolve stored strings against this one list, so any action can be assigned to either kind
 * of button.
 */
package app.remote;

import com.albevo.wavetvplayer.R;

public enum RemoteAction {
    SHOW_FAVORITES_PANEL(R.string.remote_mapping_action_show_favorites, "show_favorites_panel"),
    SHOW_HISTORY_PANEL(R.string.remote_mapping_action_show_history, "show_history_panel"),
    ADD_CURRENT_TO_FAVORITES(R.string.remote_mapping_action_add_favorite, "add_current_to_favorites"),
    SHOW_ADVANCED_CONTROLS(R.string.remote_mapping_action_show_advanced, "show_advanced_controls"),

    /**
     * The constants from here on are the ones defaultKeyActions assigns to player keys.
     * SHOW_FAVORITES_PANEL is also a player default, on DPAD_DOWN_LONG.
     */
    SHOW_CONTROLS_PANEL(R.string.remote_mapping_player_action_show_controls, "show_controls_panel"),
    SHOW_EPG_PANEL(R.string.remote_mapping_player_action_show_epg, "show_epg_panel"),
    SHOW_PROGRAM_LIST(R.string.remote_mapping_player_action_show_program_list, "show_program_list"),
    SHOW_CURRENT_PROGRAM_DETAILS(R.string.remote_mapping_player_action_show_program_details, "show_current_program_details"),
    CHANNEL_NEXT(R.string.remote_mapping_player_action_next_channel, "channel_next"),
    CHANNEL_PREVIOUS(R.string.remote_mapping_player_action_previous_channel, "channel_previous"),
    SHOW_QUALITY_CHOOSER(R.string.remote_mapping_player_action_quality_dialog, "show_quality_dialog"),
    RETURN_TO_LAST_CHANNEL(R.string.remote_mapping_player_action_return_previous_channel, "return_to_last_channel"),
    OPEN_GLOBAL_SEARCH(R.string.remote_mapping_player_action_open_search, "open_global_search");

    /**
     * Compared with equals against stored values. A stored string matching no constant is ignored
     * and the button keeps its current mapping, so changing a key silently drops existing user
     * choices.
     */
    public final String key;

    public final int labelRes;

    RemoteAction(int labelRes, String key) {
        this.key = key;
        this.labelRes = labelRes;
    }
}
