/*
 * Classifies sports channel, league and competition names by text. Names are first normalized by
 * removing accents, lowercasing and collapsing punctuation, then looked up in static tables. At
 * class load, each sport's keyword alternation is compiled into a word-bounded Regex, keeping the
 * source order. sportOf maps a normalized name through a lazily built map, and canonicalSport
 * folds aliases into one sport key, which filterFor uses to find that sport's filter in the
 * settings. The remaining public constants hold country codes, nationality adjectives, region
 * words and patterns for youth, major, second-tier, minor and virtual competitions. All the
 * patterns are written in lowercase, so they expect normalized text.
 */
package app.sports;

import app.callbacks.LazySupplier;

import java.text.Normalizer;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

public abstract class SportsMatcher {
    /**
     * Filled in the static block below. Iteration follows the order of the source map, starting
     * with soccer and basketball.
     */
    public static final LinkedHashMap<String, Regex> sportPatterns;
    public static final LinkedHashSet<String> countryCodes = SetsKt.linkedSetOf("FR", "BE", "GB", "ES", "PT", "IT", "DE", "NL", "CH", "AT", "US", "AR", "CA", "BR", "TR");
    /**
     * After NFD decomposition, accented letters become a base letter followed by combining marks,
     * and this pattern removes runs of those marks, so "é" ends up as "e".
     */
    public static final Regex diacriticsPattern = new Regex("\\p{M}+");
    /**
     * Matches any run of characters that are neither letters nor decimal digits, such as " - " or
     * " (", as a single unit.
     */
    public static final Regex nonAlphanumericPattern = new Regex("[^\\p{L}\\p{Nd}]+");
    /**
     * Computed on first getValue. sportOf reads it as a map from a normalized name to a sport.
     */
    public static final Lazy leagueSports$delegate = LazyKt.lazy(new LazySupplier(4));
    /**
     * Matches age-limited forms such as "u21", "u 19" or "under 23" (ages 10 to 23), lower
     * divisions numbered 2 to 9, and named reserve, amateur or lower-tier competitions, each only
     * as whole words.
     */
    public static final Regex youthLeaguePattern = new Regex("\\b(u(?:nder)? ?(?:1[0-9]|2[0-3])|youth|junior|reserves?|amateur|regional|district|friendly clubs|club friendlies|itf|challenger|futures|ncaa division (?:ii|iii)|division [2-9]|liga [2-9]|ligue [2-9]|league [2-9]|[2-9] bundesliga|segunda|tercera|serie [bcd]|national league north|national league south|oberliga|regionalliga|landesliga)\\b");
    public static final Regex majorTournamentPattern = new Regex("\\b(world cup|world championship|olympic|olympics|nations league|european championship|euroleague|eurocup|champions league|europa league|conference league|copa america|copa libertadores|copa sudamericana|africa cup|african cup|asian cup|gold cup|concacaf|conmebol|eurobasket|euro hockey|six nations|rugby championship|davis cup|billie jean king|united cup|ryder cup|presidents cup)\\b");
    public static final Set<String> regionWords = SetsKt.setOf("world", "international", "europe", "european", "asia", "africa", "south america", "north america", "oceania");
    public static final Regex virtualPattern = new Regex("\\b(virtual|simulated|simulation|esoccer|ebasketball)\\b");
    /**
     * Maps league names to the countries where they are domestic. Most map to one code, while the
     * North American leagues and "bnxt league" map to two.
     */
    public static final Map<String, Set<String>> leagueCountries = MapsKt.mapOf(TuplesKt.to("nba", SetsKt.setOf("US", "CA")), TuplesKt.to("wnba", SetsKt.setOf("US", "CA")), TuplesKt.to("nhl", SetsKt.setOf("US", "CA")), TuplesKt.to("mlb", SetsKt.setOf("US", "CA")), TuplesKt.to("mls", SetsKt.setOf("US", "CA")), TuplesKt.to("major league soccer", SetsKt.setOf("US", "CA")), TuplesKt.to("nfl", SetsKt.setOf("US")), TuplesKt.to("ncaa", SetsKt.setOf("US")), TuplesKt.to("cfl", SetsKt.setOf("CA")), TuplesKt.to("english premier league", SetsKt.setOf("GB")), TuplesKt.to("la liga", SetsKt.setOf("ES")), TuplesKt.to("laliga", SetsKt.setOf("ES")), TuplesKt.to("spanish la liga", SetsKt.setOf("ES")), TuplesKt.to("french ligue 1", SetsKt.setOf("FR")), TuplesKt.to("ligue 1", SetsKt.setOf("FR")), TuplesKt.to("german bundesliga", SetsKt.setOf("DE")), TuplesKt.to("italian serie a", SetsKt.setOf("IT")), TuplesKt.to("eredivisie", SetsKt.setOf("NL")), TuplesKt.to("primeira liga", SetsKt.setOf("PT")), TuplesKt.to("jupiler pro league", SetsKt.setOf("BE")), TuplesKt.to("liga acb", SetsKt.setOf("ES")), TuplesKt.to("betclic elite", SetsKt.setOf("FR")), TuplesKt.to("bnxt league", SetsKt.setOf("BE", "NL")));
    public static final Regex secondTierPattern = new Regex("\\b(championship|league one|league two|national league|serie b|ligue 2|first division b)\\b");
    public static final Regex minorLeaguePattern = new Regex("\\b(g league|pro b|leb oro|primera feb)\\b");
    public static final Regex minorHockeyPattern = new Regex("\\b(ahl|echl|whl|ohl|ushl)\\b");
    public static final Set<String> individualSports = SetsKt.setOf("tennis", "golf", "mma", "motorsport", "cycling", "boxing", "darts", "snooker", "badminton", "table tennis");
    /**
     * Maps nationality adjectives to country codes. Several adjectives share GB, and codes such as
     * IE, SE or MX do not appear in countryCodes.
     */
    public static final Map<String, String> nationalityCountries = MapsKt.mapOf(TuplesKt.to("english", "GB"), TuplesKt.to("scottish", "GB"), TuplesKt.to("welsh", "GB"), TuplesKt.to("belgian", "BE"), TuplesKt.to("french", "FR"), TuplesKt.to("spanish", "ES"), TuplesKt.to("portuguese", "PT"), TuplesKt.to("italian", "IT"), TuplesKt.to("german", "DE"), TuplesKt.to("dutch", "NL"), TuplesKt.to("irish", "IE"), TuplesKt.to("swedish", "SE"), TuplesKt.to("norwegian", "NO"), TuplesKt.to("finnish", "FI"), TuplesKt.to("danish", "DK"), TuplesKt.to("polish", "PL"), TuplesKt.to("turkish", "TR"), TuplesKt.to("greek", "GR"), TuplesKt.to("australian", "AU"), TuplesKt.to("japanese", "JP"), TuplesKt.to("brazilian", "BR"), TuplesKt.to("argentinian", "AR"), TuplesKt.to("mexican", "MX"));

    static {
        // Each value is a '|' separated alternation. Some keywords appear under several sports,
        // such as "serie a" under soccer and basketball or "us open" under tennis and golf, so one
        // name can match more than one pattern.
        Map<String, String> map = MapsKt.mapOf(TuplesKt.to("soccer", "premier league|premiership|la liga|laliga|ligue 1|liga 1|bundesliga|serie a|eredivisie|primeira liga|liga portugal|pro league|jupiler|super lig|superliga|super league|allsvenskan|eliteserien|veikkausliiga|ekstraklasa|first division|primera division|division 1|a league|j1 league|k league 1|major league soccer|mls|liga mx|ligue 1|saudi professional|saudi pro|fa cup|copa del rey|coupe de france|dfb pokal|coppa italia|taca de portugal|super cup|supercup|international friendlies|friendly international|uefa euro|fifa|caf champions|afc champions"), TuplesKt.to("basketball", "nba|wnba|euroleague|eurocup|liga acb|liga endesa|basketball champions league|fiba|betclic elite|lnb elite|pro a|bbl|basketball bundesliga|lega basket|serie a|super lig|superliga|super league|premier league|bnxt|aba league|nbl|cba|b league|ncaa|march madness|liga portuguesa|liga portugal|lpb|liga betclic|greek basket|lkl|vtb|kbl|bsl"), TuplesKt.to("tennis", "atp|wta|wimbledon|roland garros|french open|australian open|us open|grand slam|masters|laver cup"), TuplesKt.to("golf", "pga|lpga|dp world|european tour|liv golf|masters|open championship|us open|evian|solheim cup|ryder cup|presidents cup"), TuplesKt.to("mma", "ufc|pfl|bellator|one championship|one fc|rizin|ksw|cage warriors"), TuplesKt.to("american football", "nfl|cfl|ncaa|super bowl|college football|ufl"), TuplesKt.to("ice hockey", "nhl|khl|shl|liiga|national league|del|extraliga|iihf|champions hockey|ligue magnus|ice hockey league|metal ligaen|superisligaen"), TuplesKt.to("baseball", "mlb|major league baseball|npb|nippon|kbo|world baseball classic"), TuplesKt.to("rugby", "top 14|premiership|super rugby|united rugby championship|pro 14|pro14|champions cup|challenge cup|six nations|rugby championship|nrl|super league"), TuplesKt.to("rugby union", "top 14|premiership|super rugby|united rugby championship|pro 14|pro14|champions cup|challenge cup|six nations|rugby championship"), TuplesKt.to("rugby league", "nrl|super league|state of origin|challenge cup"), TuplesKt.to("motorsport", "formula 1|formula one|f1|motogp|world superbike|nascar|indycar|formula e|world rally|wrc|wec|world endurance|le mans|dtm"), TuplesKt.to("motor sports", "formula 1|formula one|f1|motogp|world superbike|nascar|indycar|formula e|world rally|wrc|wec|world endurance|le mans|dtm"), TuplesKt.to("cricket", "icc|ipl|indian premier league|big bash|bbl|test|odi|t20i|the hundred|psl|cpl|sa20|ilt20"), TuplesKt.to("handball", "bundesliga|starligue|asobal|ehf|champions league|liga placard|handbollsligan"), TuplesKt.to("volleyball", "nations league|cev|superlega|plusliga|sultanlar|efeler|ligue a|superliga|sv league"), TuplesKt.to("cycling", "uci|tour de france|giro|vuelta|paris roubaix|paris nice|dauphine|tirreno|tour de suisse|tour of flanders|liege bastogne"), TuplesKt.to("boxing", "wba|wbc|ibf|wbo|world|title|championship|boxing"), TuplesKt.to("darts", "pdc|premier league|world|masters|grand slam|players championship"), TuplesKt.to("snooker", "world|masters|championship|open|champion of champions|tour championship"), TuplesKt.to("badminton", "bwf|world tour|super 1000|super 750|super 500|thomas cup|uber cup|sudirman"), TuplesKt.to("table tennis", "wtt|ittf|world|champions|bundesliga|pro a"), TuplesKt.to("australian football", "afl|aflw"), TuplesKt.to("esports", "world|major|masters|champions|championship|the international|lcs|lec|lck|lpl|esl|blast|iem|vct"), TuplesKt.to("netball", "super netball|super league|superleague|anz premiership|nations cup"), TuplesKt.to("water polo", "world|champions league|euro cup|serie a1|division de honor"), TuplesKt.to("athletics", "diamond league|world|european|olympic"), TuplesKt.to("swimming", "world|european|olympic"), TuplesKt.to("skiing", "world cup|world championship|olympic"));
        // Sized from the source map so that filling it does not trigger a resize.
        LinkedHashMap linkedHashMap = new LinkedHashMap(MapsKt.mapCapacity(map.size()));
        for (Map.Entry entry : map.entrySet()) {
            // Wrapping each alternation in \b(?:...)\b makes every alternative match only as whole
            // words. For example, the soccer pattern matches "ligue 1 live" but "nba" does not
            // match inside "wnba".
            linkedHashMap.put(entry.getKey(), new Regex("\\b(?:" + ((String) entry.getValue()) + ")\\b"));
        }
        sportPatterns = linkedHashMap;
    }

    public static final boolean matchesFilter(String channelName, SportsFilter filter) {
        Set broadcastCountries = filter.getBroadcastCountries();
        // An empty set means there is no restriction, so every name passes. Otherwise the name
        // passes only when the value sportOf finds for it is in the set.
        return broadcastCountries.isEmpty() || CollectionsKt.contains(broadcastCountries, sportOf(channelName));
    }

    public static final String sportOf(String str) {
        Object objNormalizeName = normalizeName(str);
        // The lookup key is normalized, so "Premier-League" and "premier league" reach the same
        // entry. A name with no entry gives null.
        return (String) ((Map) leagueSports$delegate.getValue()).get(objNormalizeName);
    }

    public static final SportsFilter filterFor(SportsCenterSettings sportsCenterSettings, String sport) {
        // Filters are keyed by canonical sport. A missing entry gives a new default SportsFilter
        // on each call, which is not stored back into the settings.
        SportsFilter sportsFilter = sportsCenterSettings.getSportFilters().get(canonicalSport(sport));
        return sportsFilter == null ? new SportsFilter() : sportsFilter;
    }

    public static final String canonicalSport(String sport) {
        Object objNormalizeName = normalizeName(sport);
        String str = (String) objNormalizeName;
        // The labels are matched after normalization, so "IceHockey" becomes "icehockey" and maps
        // to "ice hockey", and "Formula-1" becomes "formula 1" and maps to "motorsport". Any other
        // name is returned in its normalized form.
        switch (str) {
            case "icehockey":
                return "ice hockey";
            case "mixed martial arts":
                return "mma";
            case "aussie rules":
                return "australian football";
            case "formula 1":
            case "formula one":
            case "motor sports":
                return "motorsport";
            case "football":
                return "soccer";
            case "americanfootball":
                return "american football";
            default:
                return str;
        }
    }

    // Strips accents, lowercases and collapses every run of non-alphanumerics into one space.
    public static final String normalizeName(String str) {
        String strReplace$default;
        // A null input is treated as the empty string, so the result is never null. NFD splits
        // accented letters into a base letter and combining marks so the next step can drop the
        // marks.
        String strNormalize = Normalizer.normalize(str == null ? "" : str, Normalizer.Form.NFD);
        strReplace$default = diacriticsPattern.replace(strNormalize, "");
        Locale rOOT = Locale.ROOT;
        // Locale.ROOT keeps lowercasing independent of the device language, which avoids rules
        // such as Turkish dotted and dotless i.
        String strY = strReplace$default.toLowerCase(rOOT);
        Regex regex = nonAlphanumericPattern;
        // Trimming removes the space left by leading or trailing separators. For example, "
        // Ligue-1 (FR) " first becomes " ligue 1 fr " and then "ligue 1 fr".
        return StringsKt.trim(regex.replace(strY, " ")).toString();
    }
}
