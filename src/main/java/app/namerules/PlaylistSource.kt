package app.namerules

import com.albevo.wavetvplayer.R

/**
 * Which names a rule set is applied to. The order matters: NameRuleEngine.queryNames reads ordinals
 * 0-2 (channels of one group, of one playlist, of all the user's playlists) and queryGroupNames
 * ordinals 3-4 (groups of one playlist, of all the user's playlists). [key] is the value carried by
 * the screen's launch extra; [labelRes] names the scope in the scope picker.
 */
enum class PlaylistSource(@JvmField val key: String, @JvmField val labelRes: Int) {
    CHANNEL_CURRENT_GROUP("channel_current_group", R.string.name_rules_scope_channel_current_group),
    CHANNEL_CURRENT_PLAYLIST("channel_current_playlist", R.string.name_rules_scope_channel_current_playlist),
    CHANNEL_ALL_PLAYLISTS("channel_all_playlists", R.string.name_rules_scope_channel_all_playlists),
    GROUP_CURRENT_PLAYLIST("group_current_playlist", R.string.name_rules_scope_group_current_playlist),
    GROUP_ALL_PLAYLISTS("group_all_playlists", R.string.name_rules_scope_group_all_playlists);

    /** The preview screen reads the label under this name. */
    val label: Int
        get() = labelRes
}
