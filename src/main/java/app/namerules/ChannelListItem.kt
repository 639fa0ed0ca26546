package app.namerules

/**
 * One channel or group row of the name-rule preview: its id (the key the user's exclusions are kept
 * under), its playlist fields, the name the rules give it ([name]), the name it has now
 * ([originalName]) and whether the rules change it ([enabled]). NameRulesViewModel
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
    val duplicate: Boolean,
    val originalName: String = name
) {
    /** The names and flags under the preview row's own words (PreviewAdapter binds these). */
    val previewName: String get() = name
    val currentFormat: String get() = originalName
    val resultFormat: String get() = name
    val excluded: Boolean get() = selected
    val changed: Boolean get() = enabled
}
