/*
 * Lists the actions that can be bound to VOD player keys. Each constant pairs a label resource
 * with the string stored under "vod_player_" preferences. NONE fills every key without a specific
 * default, so VOD maps always carry a value rather than a missing entry.
 */
package app.remote;

import com.albevo.wavetvplayer.R;

public enum VodAction {
    /**
     * Its key "none" differs from the "__none__" marker used by RemoteControlMapping, but
     * loadVodActions resolves both to NONE.
     */
    NONE(R.string.remote_mapping_option_none, "none"),
    SHOW_DETAILS(R.string.remote_mapping_vod_action_show_details, "show_details"),
    SHOW_SIMILAR(R.string.remote_mapping_vod_action_show_similar, "show_similar"),
    /**
     * Reuses the player's "show controls" label resource rather than a VOD-specific one.
     */
    SHOW_CONTROLS(R.string.remote_mapping_player_action_show_controls, "show_controls"),
    TOGGLE_PLAY_PAUSE(R.string.remote_mapping_vod_action_play_pause, "toggle_play_pause"),
    SEEK_BACKWARD(R.string.remote_mapping_vod_action_seek_backward, "seek_backward"),
    SEEK_FORWARD(R.string.remote_mapping_vod_action_seek_forward, "seek_forward"),
    RESTART_PLAYBACK(R.string.remote_mapping_vod_action_restart, "restart_playback"),
    PREVIOUS_EPISODE(R.string.remote_mapping_vod_action_previous_episode, "previous_episode"),
    NEXT_EPISODE(R.string.remote_mapping_vod_action_next_episode, "next_episode"),
    OPEN_AUDIO_TRACKS(R.string.remote_mapping_vod_action_audio_tracks, "open_audio_tracks"),
    OPEN_SUBTITLES(R.string.remote_mapping_vod_action_subtitles, "open_subtitles"),
    OPEN_ASPECT_RATIO(R.string.remote_mapping_vod_action_aspect_ratio, "open_aspect_ratio"),
    OPEN_ADVANCED_SETTINGS(R.string.remote_mapping_vod_action_advanced_settings, "open_advanced_settings"),
    TOGGLE_AUTOPLAY(R.string.remote_mapping_vod_action_toggle_autoplay, "toggle_autoplay");

    /**
     * Matched with equals in loadVodActions. If a stored string no longer matches any constant,
     * the key falls back to its default.
     */
    public final String key;

    public final int labelRes;

    VodAction(int labelRes, String key) {
        this.key = key;
        this.labelRes = labelRes;
    }
}
