/*
 * Bundles ordered rule steps with the flags that NameRules.applyPreset reads.
 */
package app.namerules

data class NameRulePreset(
    val id: String,
    val name: String,
    val steps: List<NameRuleStep>,
    val ignoreCaseForRemoval: Boolean,
    val trimWhitespace: Boolean,
    val blockEmptyResults: Boolean
)
