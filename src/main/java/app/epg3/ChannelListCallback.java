/*
 * Contract for reacting to loaded channel groups, refreshes and favourites visibility changes.
 */
package app.epg3;

import java.util.List;

public interface ChannelListCallback {
    void onGroupsLoaded(List groups, boolean isFavorites);
    void onRefresh();
    void onVisibilityChanged(boolean favoritesVisible);
}
