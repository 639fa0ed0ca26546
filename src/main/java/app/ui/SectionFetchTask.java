/*
 * Loads one page of a remote section, supporting only sections whose remote name is "privavia" and
 * a non-negative page index. A remoteId starting with "/" is a list path: it is fetched whole, or
 * page by page through cursors stored in the sync manager's shared map. Other remoteIds name a
 * fixed set of sections, each mapped to an endpoint and then deduplicated, filtered or merged
 * before a page is cut out. The session is re-checked after every blocking fetch, and unsupported
 * input ends in an illegal-argument or illegal-state throw.
 */
package app.ui;

import app.dao.SyncManager;
import app.privavia.sync.PrivaViaRepository;
import app.privavia.sync.PagedResponse;
import app.privavia.sync.SyncTask;
import app.privavia.sync.TraktSyncTask;
import app.playback.MediaUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;

public final class SectionFetchTask implements ThrowingSupplier {
    public final SyncManager client;
    public final StreamKey account;
    public final SectionId section;
    public final int pageIndex;
    public final ContentType type;
    public final long requestId;
    public final ItemHost options;

    public SectionFetchTask( SyncManager c, StreamKey a, SectionId s, int pageIndex,
                             ContentType t, long epoch, ItemHost o ) {
        this.client = c; this.account = a; this.section = s;
        this.pageIndex = pageIndex; this.type = t; this.requestId = epoch; this.options = o;
    }

    @Override
    public final Object get() throws InterruptedException, ExecutionException, JSONException {
        // The client's store is cast to the repository, so this task requires a SyncManager backed
        // by that repository.
        PrivaViaRepository repository = (PrivaViaRepository) this.client.store;
        StreamKey account = this.account;
        SyncManager syncManager = this.client;
        // Called before the first request and again after each blocking get, so every network step
        // starts with the session check.
        syncManager.ensureSession(account);
        long accountId = account.ownerId;
        SectionId section = this.section;
        if ("privavia".equals(section.remoteName)) {
            int pageIndex = this.pageIndex;
            if (pageIndex >= 0) {
                // The page size always works out to 50.
                int limit = Math.min(100, 50);
                String remotePath = section.remoteId;
                ContentType type = this.type;
                long requestId = this.requestId;
                ItemHost options = this.options;
                if (remotePath != null && remotePath.startsWith("/")) {
                    // A map shared through the sync manager, so a cursor stored by one task can be
                    // read by the next task for the same list.
                    ConcurrentHashMap<String, Object> cursors = syncManager.listLocks;
                    // Only list item paths are accepted, optionally under an external prefix and
                    // containing just letters, digits, underscore, slash and hyphen.
                    if (!remotePath.matches("/(?:external/)?lists/[A-Za-z0-9_/-]+/items")) {
                        com.google.protobuf.ThrowHelper.throwIllegalArgument("invalid_list_path");
                        return null;
                    }
                    JSONObject response = (JSONObject) repository.sendNote(accountId, remotePath).get();
                    syncManager.ensureSession(account);
                    // If the first response is already complete, the whole list is parsed and
                    // fetchPage cuts out the requested page locally, without any cursor.
                    if (response.optBoolean("_complete")) {
                        ArrayList<TmdbMovieMapper> items = MediaUtils.parseMediaItems(response, type, false, false);
                        return syncManager.fetchPage(account, items, type, requestId, options,
                                pageIndex, limit, false);
                    }
                    // The page index is used as an item offset in the cursor key. The key combines
                    // the account cache key, the type, the path and the offset, so cursors never
                    // mix across accounts, types or lists.
                    String cursorKey = account.toCacheKey() + type + remotePath + ":";
                    String cursor = (String) cursors.get(cursorKey + pageIndex);
                    // With no stored cursor, page 0 starts with a null cursor and later offsets
                    // fall back to an offset-prefixed value.
                    if (cursor == null && pageIndex > 0) cursor = kotlin.collections.unsigned.CommonHelpers.prefixed(pageIndex, "offset:");
                    String url = SyncManager.buildListUrl(limit, type, remotePath);
                    PagedResponse page = (PagedResponse) repository.fetchAsync( repository.ioExecutor, accountId, new TraktSyncTask( repository, url, cursor, 1 )).get();
                    syncManager.ensureSession(account);
                    JSONArray raw = page.items;
                    JSONObject json = page.json;
                    String nextToken = page.nextCursor;
                    boolean clientMore = page.hasMore;
                    // The next offset is the current offset plus the number of returned items:
                    // offset 50 with 50 items gives 100, and the next cursor is stored under that
                    // key.
                    int nextOffset = pageIndex + raw.length();
                    // A page that claims more items but returns none would give the same offset
                    // again, so it is rejected instead of looping.
                    if (clientMore && nextOffset <= pageIndex) {
                        com.google.protobuf.ThrowHelper.throwIllegalStateMessage("empty_continuation_page");
                        return null;
                    }
                    if (nextToken != null) {
                        cursors.put(cursorKey + nextOffset, nextToken);
                    }
                    ArrayList<TmdbMovieMapper> items = MediaUtils.parseMediaItems(json, type, false, false);
                    // Wrapping the items in a group lets fetchItemsForGroups fill in the resolved
                    // items, which are read back from the holder.
                    ItemGroup holder = new ItemGroup(null, null, items, false);
                    syncManager.fetchItemsForGroups(account,
                            Collections.singletonList(holder), type, requestId, options);
                    List<TmdbMovieMapper> resolvedItems = holder.mediaItems;
                    syncManager.prefetchPosters(account, items);
                    JSONObject pagination = json.optJSONObject("pagination");
                    int listTotal = pagination != null ? pagination.optInt("total", -1) : -1;
                    // When the server has no more items and gives no total, the end offset is the
                    // total: 30 items at offset 50 give 80. While more pages remain, the server
                    // total is used as given, or -1.
                    int serverTotal = !clientMore && listTotal < 0 ? nextOffset : listTotal;
                    return new PageResult(resolvedItems, clientMore, serverTotal, nextOffset);
                }
                android.support.v4.media.e_2 profileView = syncManager.loadListSnapshot(account, requestId);
                // Maps the fixed section names to endpoints; any other name is rejected just
                // below.
                String remotePathSnapshot = "continue".equals(remotePath) ? "/sync/playback"
                        : "upnext".equals(remotePath) ? "/upnext"
                        : "start".equals(remotePath) ? "/upnext/watchlist"
                        : "watchlist".equals(remotePath) ? "/watchlist/items"
                        : "history".equals(remotePath) ? "/sync/watched"
                        : null;
                if (remotePathSnapshot == null) {
                    com.google.protobuf.ThrowHelper.throwIllegalArgument("unknown_section");
                    return null;
                }
                // Watchlist and continue use SyncTask modes 2 and 4 on the note executor, while
                // other sections request their mapped path directly.
                JSONObject raw = "watchlist".equals(remotePath)
                        ? (JSONObject) repository.fetchAsync( repository.noteExecutor, accountId, new SyncTask( repository, 2 )).get()
                        : "continue".equals(remotePath)
                                ? (JSONObject) repository.fetchAsync( repository.noteExecutor, accountId, new SyncTask( repository, 4 )).get()
                                : (JSONObject) repository.sendNote(accountId, remotePathSnapshot).get();
                syncManager.ensureSession(account);
                ArrayList<TmdbMovieMapper> items;
                // Only the flag arguments passed to the parser differ between sections; every
                // result goes through the same binding step.
                if ("watchlist".equals(remotePath)) {
                    items = profileView.applyMovieBindings(MediaUtils.parseMediaItems(raw, type, true, false));
                } else if ("continue".equals(remotePath)) {
                    items = profileView.applyMovieBindings(MediaUtils.parseMediaItems(raw, type, false, true));
                } else {
                    items = profileView.applyMovieBindings(MediaUtils.parseMediaItems(raw, type, false, false));
                }
                // For upnext and start this stays the same list object as items, so the removals
                // further down also change the returned page.
                List<TmdbMovieMapper> onlineHistory = items;
                // Continue items are deduplicated by recency and then filtered with
                // GroupFilter(1).
                if ("continue".equals(remotePath)) {
                    items = SyncManager.dedupeByRecency(items);
                    onlineHistory = items;
                    items.removeIf(new GroupFilter(1));
                }
                if ("history".equals(remotePath)) {
                    items = SyncManager.dedupeByRecency(items);
                    onlineHistory = items;
                }
                if ("upnext".equals(remotePath) || "start".equals(remotePath)) {
                    // Both upnext and start need the mode-4 data, parsed, bound and deduplicated
                    // into next.
                    JSONObject upNextCollapsed = (JSONObject) repository.fetchAsync( repository.noteExecutor, accountId, new SyncTask( repository, 4 )).get();
                    syncManager.ensureSession(account);
                    ArrayList<TmdbMovieMapper> next = SyncManager.dedupeByRecency(
                            profileView.applyMovieBindings(MediaUtils.parseMediaItems(upNextCollapsed, type, false, true)));
                    if ("start".equals(remotePath)) {
                        JSONObject watchedJson = (JSONObject) repository.sendNote(accountId, "/sync/watched").get();
                        syncManager.ensureSession(account);
                        boolean watchedComplete = watchedJson.optBoolean("_complete");
                        boolean anySeason = raw.optBoolean("_complete");
                        boolean anyMissing = MediaUtils.hasEpisodesWithoutIds(watchedJson);
                        // The start section is built only when the watched data and the first
                        // response are both complete and no watched episode lacks ids; otherwise
                        // it returns an empty page.
                        if (watchedComplete && anySeason && !anyMissing) {
                            ArrayList<TmdbMovieMapper> watchedList = profileView.applyMovieBindings(MediaUtils.parseMediaItems(watchedJson, type, false, false));
                            watchedList.addAll(next);
                            JSONObject watchlistJson = (JSONObject) repository.fetchAsync( repository.noteExecutor, accountId, new SyncTask( repository, 2 )).get();
                            syncManager.ensureSession(account);
                            SyncManager.removeLocallyRemoved( items, watchlistJson, type );
                            HashMap localMap = syncManager.collectCachedJson(account);
                            // Entries are removed with a predicate built from the watched list,
                            // extended by next, and the cached local JSON.
                            onlineHistory.removeIf(new NegatedMatchPredicate(0, watchedList, localMap));
                            syncManager.removeWatchlisted( account, items,
                                    profileView.applyMovieBindings(MediaUtils.parseMediaItems( watchlistJson, type, true, false )), type, localMap);
                        } else {
                            onlineHistory = Collections.EMPTY_LIST;
                        }
                    } else {
                        // The first entry for each unique key is kept, so a later duplicate in
                        // next cannot replace it.
                        LinkedHashMap<Object, TmdbMovieMapper> historyLookup = new LinkedHashMap<>();
                        for (TmdbMovieMapper nextItem : next) {
                            historyLookup.putIfAbsent(nextItem.uniqueKey(), nextItem);
                        }
                        List<TmdbMovieMapper> currentItems = onlineHistory;
                        for (int index = 0; index < currentItems.size(); ++index) {
                            TmdbMovieMapper currentItem = currentItems.get(index);
                            TmdbMovieMapper nextMatchedItem = historyLookup.get(currentItem.uniqueKey());
                            // Keep the up-next progress only when it lies strictly between 0 and 100
                            if (nextMatchedItem == null || !(nextMatchedItem.rating > 0.0) || !(nextMatchedItem.rating < 100.0)) {
                                TmdbMovieMapper originalItem = currentItems.get( index );
                                // The replacement keeps the original's source, JSON, timestamp and
                                // database id, with a rating of 0.0. Progress 42.5 from up-next is
                                // kept, but 0 or 100 becomes 0.0.
                                nextMatchedItem = new TmdbMovieMapper( originalItem.source, originalItem.json, 0.0, originalItem.timestamp, originalItem.dbId );
                            }
                            currentItems.set( index, nextMatchedItem );
                        }
                    }
                }
                // The final flag is true only for continue and upnext.
                return syncManager.fetchPage(account, onlineHistory, type, requestId,
                        options, pageIndex, limit, "continue".equals(remotePath) || "upnext".equals(remotePath));
            }
        }
        // Reached for any other remote name or for a negative page index.
        com.google.protobuf.ThrowHelper.throwIllegalArgument("invalid_section_page");
        return null;
    }
}
