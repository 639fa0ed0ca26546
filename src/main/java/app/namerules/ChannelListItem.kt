package app.namerules

/**
 * One channel row of the name-rule preview: its id (the key the user's exclusions are kept
 * under), its playlist fields, its current name and whether it is enabled. NameRulesViewModel
 * rebuilds the preview rows from the collected ones with the three flags set: selected (the user
 * excluded the row), empty (the name is blank while the preset blocks empty results) and duplicate
 * (its normalized name occurs more than once among the rows still taking part).
 */
data class ChannelListItem(
    val id: String,
    val groupTitle: String?,
    val streamUrl: String?,
    val logo: String?,
    val epgId: String?,
    val tvgId: String?,
    val name: String,
    val category: String?,
    val sortOrder: Int,
    val enabled: Boolean,
    val selected: Boolean,
    val empty: Boolean,
    val duplicate: Boolean
)
