/*
 * Builds PagedResponse from a response body plus constructor arguments and checks the items, next
 * offset, next cursor and hasMore it derives. Among those arguments are a cursor and a has-more
 * text that fill in when the body lacks them, the request offset, the page size and a flag that
 * decides full pages of unknown total.
 */
package app.privavia.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Tracker sync pages through a list: where the items are, and whether another page is asked for. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PagedResponseTest {

    private static JSONObject json(String text) throws Exception {
        return new JSONObject(text);
    }

    @Test
    public void pageBelowTheTotalAsksForTheNextOffset() throws Exception {
        PagedResponse page = new PagedResponse(json("{\"items\":[1,2,3],\"pagination\":{\"offset\":50,\"total\":100}}"),
                null, null, -1L, 0L, 3, false);
        // nextOffset is the page offset plus the item count, 50 + 3 = 53, and 53 is still below
        // the total of 100.
        assertEquals(53L, page.nextOffset);
        assertTrue(page.hasMore);
        PagedResponse last = new PagedResponse(json("{\"items\":[1,2,3],\"pagination\":{\"offset\":97,\"total\":100}}"),
                null, null, -1L, 0L, 3, false);
        // 97 + 3 reaches the total of 100, so no page follows.
        assertFalse(last.hasMore);
    }

    @Test
    public void typedListsMergeAndAFullPageOfUnknownTotalContinuesOnlyWhenStrict() throws Exception {
        JSONObject typed = json("{\"movies\":[1,2],\"shows\":[],\"episodes\":[3]}");
        // movies, shows and episodes are joined, 2 + 0 + 1 = 3 items, and the offset argument 10
        // gives a next offset of 13.
        assertEquals(3, new PagedResponse(typed, null, null, -1L, 10L, 3, true).items.length());
        assertEquals(13L, new PagedResponse(typed, null, null, -1L, 10L, 3, true).nextOffset);
        assertTrue(new PagedResponse(typed, null, null, -1L, 10L, 3, true).hasMore);
        // Three items against a page size of 4 is a short page, so paging ends; with the flag off,
        // even a full page ends it.
        assertFalse(new PagedResponse(typed, null, null, -1L, 10L, 4, true).hasMore);
        assertFalse(new PagedResponse(typed, null, null, -1L, 10L, 3, false).hasMore);
        // the first list key wins over the typed lists
        assertEquals(1, new PagedResponse(json("{\"journal\":[9],\"movies\":[1,2]}"), null, null, -1L, 0L, 3, false).items.length());
    }

    @Test
    public void cursorsAndExplicitSignalsDecide() throws Exception {
        PagedResponse cursor = new PagedResponse(json("{\"items\":[],\"pagination\":{\"next_cursor\":\"c2\",\"has_more\":false}}"),
                null, null, -1L, 0L, 3, false);
        assertEquals("c2", cursor.nextCursor);
        // A present next_cursor wins over has_more false.
        assertTrue(cursor.hasMore);
        // a "null" cursor is none, and its key says there is no more, whatever the total
        assertFalse(new PagedResponse(json("{\"items\":[1],\"pagination\":{\"next_cursor\":\"null\",\"total\":100}}"),
                null, null, -1L, 0L, 3, false).hasMore);
        assertEquals("max", new PagedResponse(json("{\"items\":[]}"), "max", null, -1L, 0L, 3, false).nextCursor);
        // The has-more text is matched without regard to case.
        assertTrue(new PagedResponse(json("{\"items\":[]}"), null, "TRUE", -1L, 0L, 3, false).hasMore);
        // An explicit top-level has_more false ends paging.
        assertFalse(new PagedResponse(json("{\"items\":[1],\"has_more\":false}"), null, null, 100L, 0L, 3, false).hasMore);
    }
}
