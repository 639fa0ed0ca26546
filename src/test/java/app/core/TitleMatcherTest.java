/*
 * Pins how TitleMatcher.normalize cleans names and how TitleMatcher.similarity scores a query
 * against a candidate, including the inputs that score 0.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Global search ranks stream names against a query by TitleMatcher's tiers (the app class stays out of the build yet). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TitleMatcherTest {

    @Test
    public void normalizeDropsCaseAccentsAndPunctuation() {
        // Case is lowered, punctuation and runs of spaces collapse to single spaces, and the ends
        // are trimmed.
        assertEquals("sport hd fr", TitleMatcher.normalize("  Sport+ HD (FR) "));
        assertEquals("tele evasion", TitleMatcher.normalize("Télé   Évasion"));
        // Null comes back as the empty string.
        assertEquals("", TitleMatcher.normalize(null));
    }

    @Test
    public void exactPrefixAndSubstringScoreInTiers() {
        // After normalization "Canal+" is "canal", an exact match worth 100. A prefix scores 96, a
        // word inside scores 90, and the same words in another order still score 100.
        assertEquals(100, TitleMatcher.similarity("Canal+", "canal"));
        assertEquals(96, TitleMatcher.similarity("canal", "Canal+ Sport HD"));
        assertEquals(90, TitleMatcher.similarity("sport", "Canal+ Sport HD"));
        assertEquals(100, TitleMatcher.similarity("news 24", "24 News"));
        assertTrue(TitleMatcher.similarity("cartoon network", "bbc world news") < 60);
    }

    @Test
    public void tooShortOrDigitOnlyTitlesAndOversizedCandidatesScoreZero() {
        assertEquals(0, TitleMatcher.similarity("ab", "ab"));
        assertEquals(0, TitleMatcher.similarity("C8 1", "C8 1"));
        // The one-letter candidate and the 165-character one both score 0, even though each shares
        // text with the query.
        assertEquals(0, TitleMatcher.similarity("arte", "a"));
        assertEquals(0, TitleMatcher.similarity("arte", "arte " + "x".repeat(160)));
    }
}
