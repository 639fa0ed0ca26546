package app.core;

import app.epg3.SearchResult;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Set;

/**
 * One playlist's share of a multi-playlist search (SearchTask): it runs the engine's search for
 * that playlist page by page, the way PlaylistSearchTask does for a single playlist, and hands out the
 * results one at a time so SearchTask can merge the playlists round-robin. nextItem() gives null
 * once a page comes back empty or short and its items are used up.
 */
public final class ChannelPager {
    public final SearchEngine owner;
    public final long playlistId;
    public final Set<Long> allowedGroupIds;
    public final long requestId;
    public final long userId;
    public final String query;
    public final String searchScope;
    public final int pageSize;
    public final String searchField;
    public final boolean extendedMatch;
    private final boolean firstPageOnly;
    public final ArrayDeque<SearchResult> buffer = new ArrayDeque<>();
    public int nextPage;
    public boolean exhausted;
    public Boolean stalkerPlaylist;

    public ChannelPager(SearchEngine owner, long playlistId, Set<Long> allowedGroupIds, long requestId, long userId, String query, String searchScope, int pageSize, long timeoutMs, String searchField, boolean firstPageOnly, boolean extendedMatch) {
        this.owner = owner;
        this.playlistId = playlistId;
        this.allowedGroupIds = allowedGroupIds;
        this.requestId = requestId;
        this.userId = userId;
        this.query = query;
        this.searchScope = searchScope;
        this.pageSize = pageSize;
        this.searchField = searchField;
        this.extendedMatch = extendedMatch;
        this.firstPageOnly = firstPageOnly;
    }

    /** The next result of this playlist, fetching its next page when needed; null when none is left. */
    public SearchResult nextItem() {
        if (buffer.isEmpty() && !exhausted) {
            List<SearchResult> page = fetchPage(nextPage++);
            if (page == null || page.isEmpty()) {
                exhausted = true;
            } else {
                if (firstPageOnly || pageSize <= 0 || page.size() < pageSize) exhausted = true;
                for (SearchResult item : page) {
                    if (item != null) buffer.add(item);
                }
            }
        }
        return buffer.poll();
    }

    /** One page of this playlist's results, chosen by scope as PlaylistSearchTask chooses them. */
    public List<SearchResult> fetchPage(int page) {
        if (!owner.isCurrentSearch(requestId)) return null;
        if (stalkerPlaylist == null) {
            stalkerPlaylist = owner.context != null && playlistId != -1L
                    && AppUtils.isStalkerPlaylist(owner.database.playlistDao().findByKey(playlistId));
        }
        if (stalkerPlaylist) {
            return owner.searchLocal(userId, playlistId, query, searchScope, page, pageSize, searchField);
        }
        String scope = searchScope != null ? searchScope : "";
        switch (scope) {
            case "cha\u00eenes tv":
            case "channels":
                return owner.searchChannels(userId, playlistId, query, page, pageSize, allowedGroupIds);
            case "series":
            case "s\u00e9ries":
                return owner.searchSeries(userId, playlistId, query, page, pageSize, allowedGroupIds);
            case "programs":
            case "programmes tv":
                return owner.searchEpg(userId, playlistId, query, page, pageSize, searchField, allowedGroupIds);
            case "movies":
            case "films":
                return owner.searchFilms(userId, playlistId, query, page, pageSize, searchField, allowedGroupIds, extendedMatch);
            default:
                return owner.searchAll(userId, playlistId, query, page, pageSize, searchField, allowedGroupIds, extendedMatch);
        }
    }
}
