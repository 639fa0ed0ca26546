/*
 * Checks MediaIds.getKey against fixed sets of ids: the key is the first usable id in the order
 * tmdb, tvdb, imdb, trakt, slug, written as prefix:value, and it is null when no id is usable.
 */
package trakt.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Trakt sync keys each film or show by its best id (MediaIds.getKey), skipping ids that are not usable. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MediaIdsTest {

    @Test
    public void keyTakesTheFirstIdInPriorityOrder() {
        assertEquals("tmdb:603", new MediaIds("12", "the-matrix", "tt0133093", "603", "169").getKey());
        assertEquals("tvdb:169", new MediaIds("12", "the-matrix", "tt0133093", null, "169").getKey());
        assertEquals("trakt:12", new MediaIds("12", "the-matrix", " ", null, null).getKey());
    }

    @Test
    public void unusableIdsFallThrough() {
        // In these cases zero, negative, decimal, non-numeric and twenty-digit numbers are
        // refused, and blank text or the word null in any case is skipped, so a usable imdb id
        // wins over tmdb "0" and tvdb " null ".
        assertEquals("imdb:tt0133093", new MediaIds("12", "the-matrix", "tt0133093", "0", " null ").getKey());
        // Text is trimmed before use, so " the-matrix " gives the key slug:the-matrix once every
        // id ahead of it is refused.
        assertEquals("slug:the-matrix", new MediaIds("-5", " the-matrix ", "", "6.0", "99999999999999999999").getKey());
        assertNull(new MediaIds(null, "NULL", null, "", "abc").getKey());
    }
}
