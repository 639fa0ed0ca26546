/*
 * Pages through grid items from a GridLoader and returns only items whose buildKey was not
 * returned before or given at construction. nextPage holds the instance lock while it fetches, so
 * calls run one at a time. It commits cursor, hasMore and the seen keys only after its fetch loop
 * ends, so a loader exception leaves the pager unchanged.
 */
package trakt.sync;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;

import org.json.JSONException;

public final class GridPager {
  public final GridLoader api;
  public final Executor executor;
  public int cursor;
  public boolean hasMore = true;
  public int pageSize;
  public final HashSet seenKeys = new HashSet();

  public GridPager(GridLoader api, Executor executor, List initial) {
    this.api = api;
    this.executor = executor;
    Iterator it = initial.iterator();
    while (it.hasNext()) {
      this.seenKeys.add(((app.ui.MediaItem2) it.next()).buildKey());
    }
  }

  public final GridPage nextPage(int limit) throws JSONException, TraktHttpException {
    synchronized (this) {
      // The first call's limit fixes the page size, and later limits are ignored.
      if (this.pageSize == 0) {
        this.pageSize = limit;
      }

      int requestLimit = this.pageSize;
      ArrayList items = new ArrayList();
      HashSet added = new HashSet();
      int cursor = this.cursor;
      boolean hasMore = this.hasMore;
      int loadedCount = this.seenKeys.size();
      // After five fetches with nothing new, the call returns an empty list, and hasMore may still
      // be true so the caller can ask again.
      int attempts = 0;
      // Keep fetching (up to 5 pages) until a page yields items not seen before.
      while (hasMore && items.isEmpty() && attempts++ < 5) {
        GridPage page = this.api.loadSections(cursor, requestLimit);
        // A page that claims more items without moving the cursor forward would make the loop
        // request the same page again, so it is rejected.
        if (page.hasMore && page.cursor <= cursor) {
          throw new IllegalStateException("grid_cursor_not_advanced");
        }
        Iterator it = page.items.iterator();
        while (it.hasNext()) {
          app.ui.MediaItem2 item = (app.ui.MediaItem2) it.next();
          String key = item.buildKey();
          // The added set also drops keys repeated across this call's own pages.
          if (!this.seenKeys.contains(key) && added.add(key)) {
            items.add(item);
          }
        }
        cursor = page.cursor;
        hasMore = page.hasMore;
        loadedCount = page.count;
      }

      this.cursor = cursor;
      this.hasMore = hasMore;
      this.seenKeys.addAll(added);
      // While more remain, the count is the larger of the loader's total and the keys seen, so 100
      // and 40 give 100; once exhausted it is the exact number of distinct keys.
      int count = hasMore ? Math.max(loadedCount, this.seenKeys.size()) : this.seenKeys.size();
      return new GridPage(items, hasMore, count, cursor);
    }
  }
}
