package app.namerules

import com.albevo.wavetvplayer.R

/**
 * Kinds of name rule steps. The order matters: the editor and its dialogs branch on ordinals
 * (0..1 one value, 2..3 several values, 4 search/replace, 5..8 no value, 9 SMART_CLEANUP), and
 * the type picker lists the entries in this order. [labelRes] is the name shown for the type.
 */
enum class NameRuleType(val labelRes: Int) {
    PREFIX(R.string.name_rules_type_prefix),
    SUFFIX(R.string.name_rules_type_suffix),
    REMOVE_START(R.string.name_rules_type_remove_start),
    REMOVE_END(R.string.name_rules_type_remove_end),
    REPLACE(R.string.name_rules_type_replace),
    UPPERCASE(R.string.name_rules_type_uppercase),
    LOWERCASE(R.string.name_rules_type_lowercase),
    CAPITALIZE(R.string.name_rules_type_capitalize),
    COUNTRY_FLAG_CODE(R.string.name_rules_type_country_flag_code),
    SMART_CLEANUP(R.string.name_rules_type_smart_cleanup)
}
