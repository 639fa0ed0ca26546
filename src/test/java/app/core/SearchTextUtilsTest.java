/*
 * Calls SearchTextUtils.matchesAny with a query and any number of candidate texts, true when one
 * of them matches.
 */
package app.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The EPG channel assignment lists keep the channels whose name, custom name or tvg-id answers the typed query. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SearchTextUtilsTest {

    @Test
    public void queryMatchesWholeCompactedOrWordByWord() {
        // Accents, case and punctuation are ignored, words may come in any order, and laliga
        // matches La Liga once spaces are dropped.
        assertTrue(SearchTextUtils.matchesAny("Télé-Sport", "TELE SPORT 1"));
        assertTrue(SearchTextUtils.matchesAny("laliga", "La Liga TV"));
        assertTrue(SearchTextUtils.matchesAny("sport canal", "Canal+ Sport HD"));
        // Null and empty candidates are passed over for a later one.
        assertTrue(SearchTextUtils.matchesAny("bbc1", null, "", "bbc1.uk"));
        // Every word must be found, and news is not in BBC World.
        assertFalse(SearchTextUtils.matchesAny("bbc news", "BBC World"));
    }

    @Test
    public void blankQueryKeepsEverythingAndNoNamesMatchNothing() {
        // Punctuation alone counts as a blank query and matches. With no candidates, nothing
        // matches.
        assertTrue(SearchTextUtils.matchesAny(" !? ", "Arte"));
        assertFalse(SearchTextUtils.matchesAny("arte"));
    }
}
