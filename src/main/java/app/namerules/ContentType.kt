package app.namerules

import com.albevo.wavetvplayer.R

/**
 * The content type of the groups a rule set is applied to. [key] is the group type stored in the
 * database ("LIVE", "VOD", "SERIE"), also carried by the screen's launch extra; [labelRes] names
 * the type in the type picker.
 */
enum class ContentType(@JvmField val key: String, @JvmField val labelRes: Int) {
    LIVE("LIVE", R.string.custom_groups_type_live),
    VOD("VOD", R.string.custom_groups_type_movies),
    SERIE("SERIE", R.string.custom_groups_type_series);

    /** The preview screen reads the label under this name. */
    val label: Int
        get() = labelRes
}
