package app.filter;

import java.util.List;

/**
 * The playlists and visible groups (plain and custom) that one page of films or series is read
 * from; FilmsActivity.buildContentQuery turns them into the query's IN lists.
 */
public final class GroupFilter {
    public final List<Long> playlistIds;
    public final List<Long> visibleGroups;
    public final List<Long> visibleCustomGroups;

    public GroupFilter(List<Long> playlistIds, List<Long> visibleGroups, List<Long> visibleCustomGroups) {
        this.playlistIds = playlistIds;
        this.visibleGroups = visibleGroups;
        this.visibleCustomGroups = visibleCustomGroups;
    }
}
