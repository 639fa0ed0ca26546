package app.namerules;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import org.junit.Test;

/** A name-rule preset renames a channel or group: its steps run in order, then spaces are collapsed. */
public class NameRulesTest {

    private static NameRuleStep step(NameRuleType type, String value, String replacement, NameRuleStep... nested) {
        return new NameRuleStep(type, value, replacement, "", Arrays.asList(nested));
    }

    private static String apply(String input, boolean ignoreCase, NameRuleStep... steps) {
        return NameRules.INSTANCE.applyPreset(input,
                new NameRulePreset("p", "p", Arrays.asList(steps), ignoreCase, true, false));
    }

    @Test
    public void presetRemovesTagsReplacesCapitalisesAndCollapsesSpaces() {
        assertEquals("Bfm Tv Channel", apply("FR: HD  bfm tv  ch.", true,
                step(NameRuleType.REMOVE_START, "fr, hd", ""),
                step(NameRuleType.REPLACE, "CH.", "channel"),
                step(NameRuleType.CAPITALIZE, "", "")));
    }

    @Test
    public void removalNeedsAWordBoundaryUnlessBracketedOrLiteral() {
        NameRules rules = NameRules.INSTANCE;
        assertEquals("HDTV News", rules.stripPrefix("HDTV News", "HD", true));
        assertEquals("News", rules.stripPrefix("[HD]News", "HD", true));
        assertEquals("hd News", rules.stripPrefix("hd News", "HD", false));
        assertEquals("News", rules.stripSuffix("News - (fhd)", "FHD", true));
        assertEquals("NewsHD", rules.stripSuffix("NewsHD", "HD", true));
        // a value that is not all letters and digits is cut as it stands, with no trimming
        assertEquals(" x", rules.stripPrefix("VIP: x", "VIP:", true));
        // every tag at the start goes, whatever order they come in
        assertEquals("News", apply("HD | FR News", false, step(NameRuleType.REMOVE_START, "FR,HD", "")));
        // the longest tag is tried first, so "FR 4K" goes whole before "FR" alone could match
        assertEquals("News", apply("FR 4K News", false, step(NameRuleType.REMOVE_START, "FR, FR 4K", "")));
    }

    @Test
    public void replaceFollowsTheCaseSettingAndSkipsAnEmptyNeedle() {
        assertEquals("ba", apply("aAa", true, step(NameRuleType.REPLACE, "aa", "b")));
        assertEquals("aAa", apply("aAa", false, step(NameRuleType.REPLACE, "aa", "b")));
        assertEquals("abc", apply("abc", true, step(NameRuleType.REPLACE, "", "x")));
        assertEquals("3d Film/A:b", apply("3D FILM/a:B", false, step(NameRuleType.CAPITALIZE, "", "")));
        // cleanup runs its nested steps in order
        assertEquals("<news>", apply("news", false, step(NameRuleType.SMART_CLEANUP, "", "",
                step(NameRuleType.PREFIX, "<", ""), step(NameRuleType.SUFFIX, ">", ""))));
    }

    @Test
    public void countryCodeBecomesAFlagOnlyWhenKnownAndAllowed() {
        String fr = new StringBuilder().appendCodePoint(0x1F1EB).appendCodePoint(0x1F1F7).toString();
        NameRules rules = NameRules.INSTANCE;
        Set<String> any = Collections.emptySet();
        assertEquals(fr + " News", rules.prependCountryFlag("(FRA) - News", any));
        assertEquals(fr + " Sport", rules.prependCountryFlag("fr: Sport", any));
        // not a country code, or a longer word
        assertEquals("UK News", rules.prependCountryFlag("UK News", any));
        assertEquals("FRANCE 2", rules.prependCountryFlag("FRANCE 2", any));
        // the step's list takes alpha-3 codes and drops unknown ones
        NameRuleStep onlyFrance = step(NameRuleType.COUNTRY_FLAG_CODE, "fra, xx", "");
        assertEquals(fr + " Info", apply("[FR] Info", false, onlyFrance));
        assertEquals("[DE] Info", apply("[DE] Info", false, onlyFrance));
    }
}
