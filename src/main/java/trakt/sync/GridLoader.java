/*
 * Serves one page of a Trakt grid for a fixed user, content type and list type, drawing either on
 * locally stored section snapshot rows or on the remote list endpoint. loadSections is the entry
 * point: it reads the snapshot rows once, fetches the recommended list once, pages other uncached
 * list types remotely through loadPage, and hands the page's rows to TraktSectionBuilder to build
 * the display items. checkSession runs before and after each page and inside loadPage, so a page
 * built across a change of user, integration revision or token is rejected. pageSeen keeps the
 * fingerprint of each remote page fetched so far.
 */
package trakt.sync;

import account.SessionManager;
import android.net.Uri;

import app.ui.ContentType;

import com.google.protobuf.ThrowHelper;
import com.albevo.wave_iptv.entity.TraktSectionSnapshotEntity;

import integration.IntegrationStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public final class GridLoader {

    public final TraktSyncManager syncContext;
    public final TraktSectionBuilder sectionStore;
    public final long userId;
    public final long sessionStamp;
    public final ContentType mediaType;
    public final ListType sectionType;
    public final long initialStamp;
    /**
     * Maps a remote page offset to the fingerprint its response carried; loadSections uses it to
     * catch a different offset returning the same content.
     */
    public final HashMap pageSeen = new HashMap();
    /**
     * Null until the first loadSections call, then this section's snapshot rows; for RECOMMENDED
     * it is replaced by the rows of the one remote fetch.
     */
    public ArrayList sections;
    /**
     * Trimmed TMDB ids of WATCHLIST rows, filled from the same snapshot read and passed to every
     * buildSectionItem call.
     */
    public HashSet watchlistIds;
    /**
     * Keeps the RECOMMENDED remote fetch to a single call per loader; later pages slice the rows
     * it stored.
     */
    public boolean recommendedLoaded;

    public GridLoader(TraktSyncManager syncContext, TraktSectionBuilder sectionStore, long userId,
               long sessionStamp, ContentType mediaType, ListType sectionType) {
        this.syncContext = syncContext;
        this.sectionStore = sectionStore;
        this.userId = userId;
        this.sessionStamp = sessionStamp;
        this.mediaType = mediaType;
        this.sectionType = sectionType;
        // Revision captured once; checkSession fails if the stored revision has changed since, so
        // a loader cannot outlive an integration change.
        initialStamp = IntegrationStore.getRevision(syncContext.context, userId);
    }

    /**
     * Fails with grid_session_changed when the active user differs from userId, the revision
     * differs from initialStamp, or the token store no longer holds a token for the user.
     */
    public final void checkSession() {
        TraktSyncManager syncManager = syncContext;
        long activeUserId = SessionManager.getInstance(syncManager.context).getActiveUserId();
        long requestedUserId = userId;
        if (activeUserId != requestedUserId
                || initialStamp != IntegrationStore.getRevision(syncManager.context, requestedUserId)
                || !syncManager.tokenStore.hasToken(requestedUserId)) {
            ThrowHelper.throwIomError("grid_session_changed");
        }
    }

    public final RemoteGridPage loadPage(int page, int pageSize) throws JSONException, TraktHttpException {
        ContentType type;
        ListType sectionType;
        TraktSyncManager syncManager = syncContext;
        long currentUserId = userId;
        String token = syncManager.getAccessToken(currentUserId);
        if (token == null) {
            ThrowHelper.throwIomError("missing_session");
            return null;
        }
        // Generation taken before the request and compared with the same token after it, so a
        // re-login during the fetch discards the page.
        long initialGeneration = syncManager.tokenStore.getSessionGeneration(currentUserId);
        syncManager.traktApi.getClass();
        type = mediaType;
        sectionType = this.sectionType;
        // A null path yields an empty page with no more pages instead of a request.
        String path = TraktClient.listPath(type, sectionType);
        RemoteGridPage result;

        if (path != null) {
            Uri uri = Uri.parse(TraktClient.buildApiUrl(path));
            // The query is rebuilt from the base URL's parameters minus any existing page and
            // limit, which are then set here; page 0 with size 50 gives page=1&limit=50, and
            // RECOMMENDED gets no page parameter.
            Uri.Builder builder = uri.buildUpon().clearQuery();

            for (String parameterName : uri.getQueryParameterNames()) {
                if ("limit".equals(parameterName) || "page".equals(parameterName)) {
                    continue;
                }
                for (String parameterValue : uri.getQueryParameters(parameterName)) {
                    builder.appendQueryParameter(parameterName, parameterValue);
                }
            }
            if (sectionType != ListType.RECOMMENDED) {
                builder.appendQueryParameter("page", String.valueOf(page + 1));
            }
            builder.appendQueryParameter("limit", String.valueOf(pageSize));

            GridResponse response = TraktClient.fetchPage(builder.build().toString(), token);
            JSONArray array = response.items;
            int totalItems = response.limit;
            if (!response.valid) {
                ThrowHelper.throwIomError("invalid_grid_page");
                return null;
            }

            int returnedPage = response.page;
            // A reported page of zero or less is taken as not reported; otherwise it must equal
            // the 1-based page asked for.
            if (returnedPage > 0 && returnedPage != page + 1) {
                ThrowHelper.throwIomError("invalid_grid_page");
                return null;
            }

            boolean hasMore;
            if (sectionType != ListType.RECOMMENDED) {
                // With a page count, page 2 of 3 gives 3 < 3, so no more pages. Without one, a
                // page counts as having more when it is not empty and either no limit came back or
                // it returned at least the limit, e.g. limit 50 with 50 items means more, 20 items
                // means done.
                int pageCount = response.pageCount;
                if (pageCount >= 0) {
                    hasMore = page + 1 < pageCount;
                } else {
                    hasMore = array.length() > 0 && (totalItems <= 0 || array.length() >= totalItems);
                }
            } else {
                hasMore = false;
            }
            // A response that claims more pages but carries no items cannot advance, so it is
            // rejected as incomplete.
            if (hasMore && array.length() == 0) {
                ThrowHelper.throwIomError("incomplete_grid_page");
                return null;
            }

            // Entries are parsed with no count cap, and a negative total count is clamped to zero.
            result = new RemoteGridPage(
                    TraktClient.parseEntries(array, type, sectionType, true, Integer.MAX_VALUE),
                    hasMore,
                    Math.max(0, response.totalCount),
                    response.fingerprint
            );
        } else {
            result = new RemoteGridPage(new ArrayList(), false, 0, 0L);
        }

        long currentSessionUserId = userId;
        // Both the generation-and-token check and checkSession must pass after the fetch before
        // the page is returned.
        if (!syncManager.tokenStore.isCurrentSession(currentSessionUserId, initialGeneration, token)) {
            ThrowHelper.throwIomError("session_changed");
            return null;
        } else {
            checkSession();
            return result;
        }
    }

    /**
     * Copies ids and display fields into a snapshot row keyed by user, content type name and
     * section name; subtitle goes to overview, detail to releaseDate, collected to watched and
     * genre to lastWatchedAt.
     */
    public final TraktSectionSnapshotEntity toEntity(ProgressEntry entry) {
        TraktSectionSnapshotEntity entity = new TraktSectionSnapshotEntity();
        entity.userId = userId;
        entity.contentType = mediaType.name();
        entity.sectionKey = sectionType.name();
        entity.itemKey = entry.account.getKey();
        entity.traktId = entry.account.trakt;
        entity.imdbId = entry.account.imdb;
        entity.tmdbId = entry.account.tmdb;
        entity.slug = entry.account.slug;
        entity.title = entry.title;
        entity.overview = entry.subtitle;
        entity.releaseDate = entry.detail;
        entity.year = entry.year;
        entity.traktRating = entry.rating;
        entity.watched = entry.collected;
        entity.lastWatchedAt = entry.genre;
        return entity;
    }

    /**
     * The meaning of offset depends on the branch: for remotely paged list types it is a page
     * index and nextOffset is offset + 1, for the others it is an item index and nextOffset is the
     * end of the slice.
     */
    public final GridPage loadSections(int offset, int limit) throws JSONException, TraktHttpException {
        checkSession();
        ListType section = sectionType;
        List pageEntities;
        boolean hasMore;
        int totalItems;
        int nextOffset;
        if (sections == null) {
            // The rows are filtered below by section key, so one read fills both this section's
            // rows and the watchlist id set.
            List allEntities = (List) syncContext.database
                    .runInTransaction(new com.google.firebase.crashlytics.internal.common.DispatchCallable(this, 12));
            sections = new ArrayList();
            watchlistIds = new HashSet();
            for (Object entityObject : allEntities) {
                TraktSectionSnapshotEntity entity = (TraktSectionSnapshotEntity) entityObject;
                if (section.name().equals(entity.sectionKey)) {
                    sections.add(entity);
                }
                if ("WATCHLIST".equals(entity.sectionKey) && entity.tmdbId != null) {
                    watchlistIds.add(entity.tmdbId.trim());
                }
            }
        }

        // RECOMMENDED fetches one page of up to 100 entries once, then falls into the slicing
        // branch below like the locally stored types.
        if (section == ListType.RECOMMENDED && !recommendedLoaded) {
            RemoteGridPage page2 = loadPage(0, 100);
            ArrayList entities = new ArrayList();
            for (Object entryObject : page2.entries) {
                entities.add(toEntity((ProgressEntry) entryObject));
            }
            sections = entities;
            recommendedLoaded = true;
        }

        // List types outside this set are not held locally and are fetched from the server on
        // every call.
        if (section != ListType.WATCHLIST
                && section != ListType.FAVORITES
                && section != ListType.CONTINUE_WATCHING
                && section != ListType.START_WATCHING
                && section != ListType.PLAYBACK_PROGRESS
                && section != ListType.WATCHED
                && section != ListType.RECOMMENDED) {
            RemoteGridPage page2 = loadPage(offset, limit);
            List entries = page2.entries;
            long responseGeneration = page2.fingerprint;

            // A page is rejected when another offset already returned the same fingerprint and
            // this page has entries; e.g. offset 0 gave F and offset 1 returns F again. Reloading
            // the same offset is allowed.
            for (Map.Entry seenEntry : (Set<Map.Entry>) pageSeen.entrySet()) {
                if (((Integer) seenEntry.getKey()).intValue() != offset
                        && ((Long) seenEntry.getValue()).longValue() == responseGeneration
                        && !entries.isEmpty()) {
                    ThrowHelper.throwIomError("grid_page_repeated");
                    return null;
                }
            }

            pageSeen.put(offset, responseGeneration);

            pageEntities = new ArrayList();
            for (Object entryObject : entries) {
                pageEntities.add(toEntity((ProgressEntry) entryObject));
            }

            hasMore = page2.hasMore;
            totalItems = page2.totalItems;
            nextOffset = offset + 1;
        } else {
            // Both bounds are clamped; with 30 rows, offset 20 and limit 20 give rows 20 to 30, no
            // more pages and nextOffset 30, while offset 40 gives an empty slice.
            int end = Math.min(offset + limit, sections.size());
            int start = Math.min(offset, end);
            pageEntities = sections.subList(start, end);
            hasMore = end < sections.size();
            totalItems = sections.size();
            nextOffset = end;
        }

        HashSet watchlistSet = watchlistIds;
        TraktSectionBuilder sectionStore = this.sectionStore;
        long currentUserId = userId;
        long sessionStamp = this.sessionStamp;
        ContentType contentType = mediaType;
        // Actions are built once for the whole page and looked up per row by sectionItemKey; the
        // similar map is shared across all rows of this page.
        LinkedHashMap actionsByItemKey = sectionStore.buildSections(
                currentUserId, sessionStamp, contentType, pageEntities);

        HashMap similar = new HashMap();
        ArrayList items = new ArrayList();
        for (Object entityObject : pageEntities) {
            TraktSectionSnapshotEntity entity2 = (TraktSectionSnapshotEntity) entityObject;
            List actions = (List) actionsByItemKey.get(TraktSectionBuilder.sectionItemKey(entity2));
            items.add(sectionStore.buildSectionItem(
                    contentType, sectionType, entity2, actions, similar, watchlistSet));
        }
        // Checked again after building, since building the items may take long enough for the
        // session to change.
        checkSession();
        return new GridPage(items, hasMore, totalItems, nextOffset);
    }

}
