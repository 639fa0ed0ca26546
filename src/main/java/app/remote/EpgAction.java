/*
 * Lists the actions that can be bound to a colour button inside the EPG. loadEpgColorActions uses
 * each constant's key string to match values stored in preferences.
 */
package app.remote;

import com.albevo.wavetvplayer.R;

public enum EpgAction {
    ADD_CHANNEL_TO_FAVORITES(R.string.remote_mapping_epg_action_add_favorite, "epg_add_channel_to_favorites"),
    SHOW_PROGRAM_DETAILS(R.string.remote_mapping_epg_action_show_details, "epg_show_program_details"),
    EXIT_APPLICATION(R.string.remote_mapping_epg_action_exit_app, "epg_exit_application"),
    ADD_TO_CUSTOM_GROUP(R.string.remote_mapping_epg_action_add_custom_group, "epg_add_to_custom_group");

    /**
     * The string saved under "epg_button_" plus the button key. It is matched with equals, so
     * renaming it makes stored values unmatched and the default applies instead.
     */
    public final String key;

    public final int labelRes;

    EpgAction(int labelRes, String key) {
        this.key = key;
        this.labelRes = labelRes;
    }
}
