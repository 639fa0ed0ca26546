// The section adapters' favourite updates of SearchResultObserver modes 1 to 3 (running: the search screen observes the favourites with them); the recovered bodies read a sectioned search adapter (activity.searchAdapter, its sections of SearchSection) of another version of GlobalSearchActivity that the tree has under no name and shows nowhere; set apart as they are, out of the build.
package app.epg3;

import com.albevo.wave_iptv.GlobalSearchActivity;

import java.util.Collection;

public final class SearchResultObserverUnbuiltKinds {
    public final GlobalSearchActivity activity;

    public SearchResultObserverUnbuiltKinds(GlobalSearchActivity activity) {
        this.activity = activity;
    }

    /** channel changed (mode 1) */
    public final void onChangedChannel(FavoriteChange change) {
                if (activity.searchAdapter != null) {
                    for (SearchSection section : (Collection<SearchSection>) activity.searchAdapter.sections.values()) {
                        // Null sections in the map are skipped.
                        if (section != null) {
                            section.adapter.notifyChannelChanged(
                                    change.groupId, change.kind,
                                    change.itemId, change.isFavorite);
                        }
                    }
                }
    }

    /** film changed (mode 2) */
    public final void onChangedFilm(FavoriteChange change) {
                if (activity.searchAdapter != null) {
                    for (SearchSection section : (Collection<SearchSection>) activity.searchAdapter.sections.values()) {
                        if (section != null) {
                            section.adapter.notifyFilmChanged(
                                    change.groupId, change.kind,
                                    change.itemId, change.isFavorite);
                        }
                    }
                }
    }

    /** serie changed (mode 3) */
    public final void onChangedSerie(FavoriteChange change) {
                if (activity.searchAdapter != null) {
                    for (SearchSection section : (Collection<SearchSection>) activity.searchAdapter.sections.values()) {
                        if (section != null) {
                            section.adapter.notifySerieChanged(
                                    change.groupId, change.kind,
                                    change.itemId, change.isFavorite);
                        }
                    }
                }
    }
}
