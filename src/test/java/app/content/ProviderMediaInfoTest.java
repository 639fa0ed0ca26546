/*
 * Checks the VOD info path in three steps: ProviderMediaInfo's static parsers for rating text, for
 * plain, placeholder and JSON-array values, and RequestMapper applying a fetched ProviderMediaInfo
 * to a MediaItem2 to give a merged item. The tests share no state, and each builds its own inputs.
 */
package app.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import app.ui.ContentType;
import app.ui.MediaItem2;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The VOD info lookup (InfoMapper reading a provider's info JSON, then RequestMapper merging it into the shown item)
 * keeps only usable values and never lets fetched metadata overwrite what the item already has.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProviderMediaInfoTest {

    @Test
    public void aRatingCountsOnlyAboveZeroUpToTenWithEitherDecimalMark() {
        // Surrounding spaces are trimmed and a comma works as the decimal point, so " 7,5 " reads
        // as 7.5.
        assertEquals(7.5, ProviderMediaInfo.parseRating(" 7,5 "), 0d);
        assertEquals(10d, ProviderMediaInfo.parseRating("10"), 0d);
        // Values past ten, zero, NaN and text that is not a number all come back as 0.
        assertEquals(0d, ProviderMediaInfo.parseRating("11"), 0d);
        assertEquals(0d, ProviderMediaInfo.parseRating("0"), 0d);
        assertEquals(0d, ProviderMediaInfo.parseRating("NaN"), 0d);
        assertEquals(0d, ProviderMediaInfo.parseRating("n/a"), 0d);
        // Through the constructor, a rating text that parses to 0 leaves the rating field null,
        // not 0.
        assertNull(new ProviderMediaInfo("12", null, null, "0.0", null, null).rating);
    }

    @Test
    public void placeholdersAreSkippedAndAnArrayGivesItsFirstRealValue() throws Exception {
        // Both arguments are trimmed, and a placeholder such as N/A or the text null is passed
        // over for the next argument.
        assertEquals("Drama", ProviderMediaInfo.firstNonEmpty(" N/A ", " Drama "));
        assertEquals("Drama", ProviderMediaInfo.firstNonEmpty("null", "Drama"));
        // A value that is not a string is given in its text form.
        assertEquals("7", ProviderMediaInfo.cleanString(7));
        // In an array, empty and "null" entries are skipped, and a string holding a JSON array is
        // parsed the same way.
        assertEquals("b.jpg", ProviderMediaInfo.firstString(new JSONArray("[\"\", \"null\", \"b.jpg\"]")));
        assertEquals("b.jpg", ProviderMediaInfo.firstString("[\"\", \"b.jpg\"]"));
        // A string that starts like an array but does not parse gives null, not the raw text,
        // while a plain string is only trimmed.
        assertNull(ProviderMediaInfo.firstString("[\"b.jpg\""));
        assertEquals("b.jpg", ProviderMediaInfo.firstString(" b.jpg "));
    }

    @Test
    public void theItemsOwnValuesWinAndMetadataFillsOnlyBlanks() {
        ProviderMediaInfo fetched = new ProviderMediaInfo("550", "Fetched plot", "1999-10-15", "8,4", "poster.jpg", "backdrop.jpg");
        // Each blank, empty, null or zero field of the bare item is taken from the fetched info,
        // so "8,4" arrives as the rating 8.4 and the poster and backdrop fill logoUrl and
        // trailerUrl, while the title the item already has stays.
        MediaItem2 bare = new MediaItem2(" ", "Fight Club", "", null, 0d, null, null, null, null, false,
                ContentType.MOVIE, null);
        MediaItem2 merged = (MediaItem2) new RequestMapper(bare, 0).apply(fetched);
        assertEquals("550", merged.tmdbId);
        assertEquals("Fight Club", merged.title);
        assertEquals("Fetched plot", merged.description);
        assertEquals("1999-10-15", merged.releaseDate);
        assertEquals(8.4, merged.rating, 1e-9);
        assertEquals("poster.jpg", merged.logoUrl);
        assertEquals("backdrop.jpg", merged.trailerUrl);

        // The full item already has all of these fields, so the merge keeps its own values,
        // including its rating of 6 over the fetched 8.4.
        MediaItem2 full = new MediaItem2("42", "Fight Club", "Own plot", "1999", 6d, null, null, "own.jpg", "own-bd.jpg",
                false, ContentType.MOVIE, null);
        MediaItem2 kept = (MediaItem2) new RequestMapper(full, 0).apply(fetched);
        assertEquals("42", kept.tmdbId);
        assertEquals("Own plot", kept.description);
        assertEquals("1999", kept.releaseDate);
        assertEquals(6d, kept.rating, 0d);
        assertEquals("own.jpg", kept.logoUrl);
        assertEquals("own-bd.jpg", kept.trailerUrl);
    }
}
