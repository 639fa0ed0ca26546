/*
 * Turns a sport name from event data into the app's localized label. It normalizes the name and
 * looks it up in a fixed table of English sport keys mapped to string resources. A name with no
 * entry comes back as given, and a null name becomes an empty string.
 */
package app.sports;

import android.content.Context;

import com.albevo.wavetvplayer.R;

import java.text.Normalizer;
import java.util.Locale;
import java.util.Map;
import app.core.StringUtils;


public abstract class SportLocalizer {

    /**
     * Keys are already in the form localizeSportName builds, lowercase ASCII letters and digits
     * separated by single spaces. A new entry must be written the same way or it will never match.
     */
    public static final Map<String, Integer> sportStrings = kotlin.collections.MapsKt.mapOf(
            new kotlin.Pair<>("american football", R.string.sports_center_sport_american_football),
            new kotlin.Pair<>("athletics", R.string.sports_center_sport_athletics),
            new kotlin.Pair<>("aussie rules", R.string.sports_center_sport_aussie_rules),
            new kotlin.Pair<>("badminton", R.string.sports_center_sport_badminton),
            new kotlin.Pair<>("baseball", R.string.sports_center_sport_baseball),
            new kotlin.Pair<>("basketball", R.string.sports_center_sport_basketball),
            new kotlin.Pair<>("boxing", R.string.sports_center_sport_boxing),
            new kotlin.Pair<>("cricket", R.string.sports_center_sport_cricket),
            new kotlin.Pair<>("cycling", R.string.sports_center_sport_cycling),
            new kotlin.Pair<>("darts", R.string.sports_center_sport_darts),
            new kotlin.Pair<>("esports", R.string.sports_center_sport_esports),
            new kotlin.Pair<>("fighting", R.string.sports_center_sport_fighting),
            new kotlin.Pair<>("formula 1", R.string.sports_center_sport_formula_1),
            new kotlin.Pair<>("golf", R.string.sports_center_sport_golf),
            new kotlin.Pair<>("handball", R.string.sports_center_sport_handball),
            new kotlin.Pair<>("ice hockey", R.string.sports_center_sport_ice_hockey),
            new kotlin.Pair<>("mma", R.string.sports_center_sport_mma),
            new kotlin.Pair<>("motorsport", R.string.sports_center_sport_motorsport),
            new kotlin.Pair<>("netball", R.string.sports_center_sport_netball),
            new kotlin.Pair<>("rugby", R.string.sports_center_sport_rugby),
            new kotlin.Pair<>("rugby league", R.string.sports_center_sport_rugby_league),
            new kotlin.Pair<>("rugby union", R.string.sports_center_sport_rugby_union),
            new kotlin.Pair<>("snooker", R.string.sports_center_sport_snooker),
            new kotlin.Pair<>("soccer", R.string.sports_center_sport_soccer),
            new kotlin.Pair<>("table tennis", R.string.sports_center_sport_table_tennis),
            new kotlin.Pair<>("tennis", R.string.sports_center_sport_tennis),
            new kotlin.Pair<>("volleyball", R.string.sports_center_sport_volleyball));

    public static String localizeSport(Context context, SportsLeagueKey namedItem) {
        return localizeSportName(context, namedItem.getName());
    }

    /**
     * Example: handball written with an acute over the a decomposes under NFD into the plain
     * letter plus a combining mark, loses the mark and becomes handball. formula-1 has its hyphen
     * turned into a space and becomes formula 1. Both then match a key.
     */
    public static String localizeSportName(Context sc, String name) {
        String str;
        if (name == null) {
            str = "";
        } else {
            str = name;
        }
        Locale locale = Locale.ROOT;
        // Lowercasing is passed Locale.ROOT, so the result does not depend on the device language.
        str = StringUtils.lowercase(locale, str, locale);
        String s = Normalizer.normalize(str, Normalizer.Form.NFD);
        // Strip combining marks so accented names match the plain keys
        String replaced = new kotlin.text.Regex("\\p{Mn}+").replace(s, "");
        // Each run of other characters, including spaces and punctuation, collapses to one space.
        // The trim then drops any space this leaves at either end.
        String replaced2 = new kotlin.text.Regex("[^a-z0-9]+").replace(replaced, " ");
        String stringBuilder = kotlin.text.StringsKt.trim(replaced2).toString();
        Integer resId = sportStrings.get(stringBuilder);
        if (resId != null) {
            String string = sc.getString(resId.intValue());
            return string;
        }
        // The fallback returns the raw name, not the normalized one.
        if (name == null) {
            return "";
        } else {
            return name;
        }
    }
}
