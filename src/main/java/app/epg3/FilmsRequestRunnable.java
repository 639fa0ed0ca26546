/*
 * Runs one step of a films request, keyed by itemId, parentId and key and chosen by kind. Kind 0
 * gathers the active user's watch history from the database, sorts it, applies the parental filter
 * and hands either the result or an error action back through postOnUiThread with the same three
 * keys. Kinds 1 to 6 are follow-ups that first ask isCurrentRequest and do nothing for a
 * superseded request; they then reset for a new load or restore focus and scrolling. The arrow
 * labels do not fall through, and kinds above 6 do nothing.
 */
package app.epg3;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmsActivity;

import java.util.ArrayList;
import java.util.HashMap;

import account.SessionManager;
import app.groups.ParentalFilter;
import app.content.BackgroundTaskRunner;

public final class FilmsRequestRunnable implements Runnable {
    public final int kind;
    public final FilmsActivity activity;
    public final long itemId;
    public final long parentId;
    public final String key;

    public FilmsRequestRunnable(FilmsActivity activity, long itemId, long parentId, String key, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.itemId = itemId;
        this.parentId = parentId;
        this.key = key;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0 -> {
                FilmsActivity activity = this.activity;
                long itemId = this.itemId;
                long parentId = this.parentId;
                String key = this.key;
                // Not being logged in is reported through FilmsActionRunnable kind 2, and a
                // missing active user (id -1) through kind 3.
                if (!activity.isLoggedIn()) {
                    activity.postOnUiThread(itemId, parentId, key, new FilmsActionRunnable(activity, 2));
                    return;
                }

                long activeUserId = SessionManager.getInstance(activity).getActiveUserId();
                if (activeUserId == -1L) {
                    activity.postOnUiThread(itemId, parentId, key, new FilmsActionRunnable(activity, 3));
                    return;
                }

                try {
                    AppDatabase database = AppDatabase.getDatabase(activity.getApplicationContext());
                    // Both collections start empty and are filled in place by collectWatchHistory.
                    ArrayList allItems = new ArrayList<>();
                    HashMap historyMap = new HashMap<>();
                    activity.collectWatchHistory(database, activeUserId, activity.getPlaylists(database, activeUserId), activity.defaultFilter, allItems, historyMap);
                    // The session may have ended while the history was being collected.
                    if (!activity.isLoggedIn()) {
                        allItems.clear();
                        historyMap.clear();
                        activity.postOnUiThread(itemId, parentId, key, new FilmsActionRunnable(activity, 2));
                        return;
                    }

                    activity.sortItems(allItems, historyMap);
                    // Sorting happens on the full list before the parental filter, so the filtered
                    // list keeps that order as long as filterAllowed preserves order.
                    ArrayList filteredItems = ParentalFilter.create(database, activeUserId, activity.clock, false, false).filterAllowed(allItems);
                    // The posted task gets its own copy of the history map rather than the one
                    // built here.
                    HashMap itemHistoryMap = new HashMap<>(historyMap);
                    activity.postOnUiThread(itemId, parentId, key, new BackgroundTaskRunner(activity, itemHistoryMap, filteredItems, itemId, parentId, key));
                    return;
                } catch (Exception ignored) {
                    activity.postOnUiThread(itemId, parentId, key, new FilmsIdActionTask(activity, itemId, 8));
                    return;
                }
            }
            case 1 -> {
                FilmsActivity activity = this.activity;
                long itemId = this.itemId;
                long parentId = this.parentId;
                String key = this.key;
                // Every follow-up kind starts with this check, so a step queued for an older
                // request is dropped.
                if (!activity.isCurrentRequest(itemId, parentId, key)) {
                    return;
                }

                // Kinds 1, 2, 4 and 5 all end in resetForNewLoad for a request that is still
                // current.
                activity.resetForNewLoad();
            }
            case 2 -> {
                FilmsActivity activity = this.activity;
                long itemId = this.itemId;
                long parentId = this.parentId;
                String key = this.key;
                if (!activity.isCurrentRequest(itemId, parentId, key)) {
                    return;
                }

                activity.resetForNewLoad();
            }
            case 3 -> {
                FilmsActivity activity = this.activity;
                long itemId = this.itemId;
                long parentId = this.parentId;
                String key = this.key;
                if (!activity.isCurrentRequest(itemId, parentId, key)) {
                    return;
                }

                boolean focused = true;
                String action = FilmsActivity.getRootSectionExtra(activity.getIntent());
                // For the favorites root section with filterType above 0, a successful
                // focusSavedItem ends the step; otherwise the code falls back to scrolling to the
                // selection.
                if ("favorites".equals(action) && activity.filterType > 0) {
                    focused = !activity.focusSavedItem();
                }
                // Scrolling is also skipped while more items are loading.
                if (!focused || activity.isLoadingMore()) {
                    return;
                }

                activity.columnCount2 = 0;
                activity.scrollToSelection();
            }
            case 4 -> {
                FilmsActivity activity = this.activity;
                long itemId = this.itemId;
                long parentId = this.parentId;
                String key = this.key;
                if (!activity.isCurrentRequest(itemId, parentId, key)) {
                    return;
                }

                activity.resetForNewLoad();
            }
            case 5 -> {
                FilmsActivity activity = this.activity;
                long itemId = this.itemId;
                long parentId = this.parentId;
                String key = this.key;
                if (!activity.isCurrentRequest(itemId, parentId, key)) {
                    return;
                }

                activity.resetForNewLoad();
            }
            case 6 -> {
                FilmsActivity activity = this.activity;
                long itemId = this.itemId;
                long parentId = this.parentId;
                String key = this.key;
                if (!activity.isCurrentRequest(itemId, parentId, key)) {
                    return;
                }

                // There is nothing to focus when the adapter is missing or has no items.
                if (activity.contentRecycler.getAdapter() == null || activity.contentRecycler.getAdapter().getItemCount() <= 0) {
                    return;
                }

                boolean focused = true;
                String action = FilmsActivity.getRootSectionExtra(activity.getIntent());
                // Same saved-item rule as kind 3, but for the history root section.
                if ("history".equals(action) && activity.filterType > 0) {
                    focused = !activity.focusSavedItem();
                }

                if (!focused) {
                    return;
                }

                // The first loaded item, if any, is handled before row 0 is selected.
                Object firstItem = activity.allItems.isEmpty() ? null : activity.allItems.get(0);
                if (firstItem != null) {
                    activity.handleFirstItem(firstItem);
                }

                activity.selectPosition(0);
                // Load the next page when the list is too short to scroll.
                if (activity.hasMore && activity.contentRecycler != null && !activity.contentRecycler.canScrollVertically(1)) {
                    // FilmsActionRunnable kind 28 is posted to the list, so it runs later from the
                    // message queue rather than inline.
                    activity.contentRecycler.post(new FilmsActionRunnable(activity, 28));
                }

                if (activity.isLoadingMore()) {
                    return;
                }

                activity.columnCount2 = 0;
                activity.scrollToSelection();
            }
        }
    }
}
