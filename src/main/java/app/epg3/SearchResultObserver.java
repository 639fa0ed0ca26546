/*
 * Reacts to LiveData changes for GlobalSearchActivity, with mode choosing the kind of value. Mode
 * 0 shows, refreshes or hides the keyword dropdown with slide animations. Modes 1, 2 and 3 apply a
 * favorite change for a channel, film or serie to the flat results adapter and to every section
 * adapter in actorsAdapter. Any other mode replaces the search results and clears the result
 * adapter's caches. All branches touch views and adapters, and LiveData calls observers on the
 * main thread.
 */
package app.epg3;

import android.view.View;

import androidx.lifecycle.Observer;

import com.albevo.wave_iptv.GlobalSearchActivity;

import films.adapter.KeywordAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** LiveData observers for GlobalSearchActivity — keyword dropdown, item updates and search results. */
public final class SearchResultObserver implements Observer {

    /**
     * 0 is keywords, 1 channel, 2 film, 3 serie and anything else search results; it decides what
     * type onChanged casts value to.
     */
    public final int mode;
    public final GlobalSearchActivity activity;

    public SearchResultObserver(GlobalSearchActivity activity,
                    int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onChanged(Object value) {
        switch (mode) {

            // keyword autocomplete dropdown
            case 0 -> {
                List keywords = (List) value;
                // A null list is treated like an empty one, so it hides the dropdown instead of
                // throwing.
                boolean hasResults = keywords != null &&
                        !keywords.isEmpty();
                if (hasResults) {
                    KeywordAdapter keywordAdapter = activity.keywordAdapter;
                    // The adapter holds its own copy, so later changes to the observed list don't
                    // alter the keywords it shows.
                    keywordAdapter.keywords = new ArrayList<>(keywords);
                    keywordAdapter.notifyDataSetChanged();
                    // The slide-in and relayout happen only on the change from hidden to visible;
                    // an already visible dropdown just refreshes its data.
                    if (activity.recentKeywordsRecycler.getVisibility() != View.VISIBLE) {
                        activity.recentKeywordsRecycler.setVisibility(View.VISIBLE);
                        activity.recentKeywordsRecycler.startAnimation(activity.slideInAnimation);
                        activity.relayoutResults();
                    }
                } else {
                    if (activity.recentKeywordsRecycler.getVisibility() == View.VISIBLE) {
                        activity.recentKeywordsRecycler.startAnimation(activity.slideOutAnimation);
                        // No visibility change or relayout happens here; instead, a
                        // SearchAnimationListener in mode 0 is attached to the slide-out
                        // animation.
                        activity.slideOutAnimation.setAnimationListener(
                                new SearchAnimationListener(activity, 0));
                    } else {
                        // When the dropdown is already hidden, it is set to GONE and the results
                        // are laid out again without animation.
                        activity.recentKeywordsRecycler.setVisibility(View.GONE);
                        activity.relayoutResults();
                    }
                }
            }

            // channel changed
            case 1 -> {
                FavoriteChange change = (FavoriteChange) value;
                // A null change is ignored.
                if (change == null) return;
                // The change is sent to the flat result list, when there is one.
                if (activity.resultsAdapter != null) {
                    activity.resultsAdapter.updateChannelFavorite(
                            change.groupId, change.kind,
                            change.itemId, change.isFavorite);
                }
                if (activity.actorsAdapter != null) {
                    // Each non-null section holder's adapter gets the same groupId, kind, itemId
                    // and isFavorite as the flat list.
                    for (AnimatedViewHolder section : activity.actorsAdapter.holdersByType.values()) {
                        if (section != null) {
                            section.adapter.updateChannelChecked(
                                    change.groupId, change.kind,
                                    change.itemId, change.isFavorite);
                        }
                    }
                }
            }

            // film changed
            case 2 -> {
                FavoriteChange change = (FavoriteChange) value;
                if (change == null) return;
                // This follows the same flow as the channel case, through the film-specific update
                // methods.
                if (activity.resultsAdapter != null) {
                    activity.resultsAdapter.updateFilmFavorite(
                            change.groupId, change.kind,
                            change.itemId, change.isFavorite);
                }
                if (activity.actorsAdapter != null) {
                    for (AnimatedViewHolder section : activity.actorsAdapter.holdersByType.values()) {
                        if (section != null) {
                            section.adapter.updateFilmChecked(
                                    change.groupId, change.kind,
                                    change.itemId, change.isFavorite);
                        }
                    }
                }
            }

            // serie changed
            case 3 -> {
                FavoriteChange change = (FavoriteChange) value;
                if (change == null) return;
                // This follows the same flow again, with the serie-specific methods.
                if (activity.resultsAdapter != null) {
                    activity.resultsAdapter.updateSerieFavorite(
                            change.groupId, change.kind,
                            change.itemId, change.isFavorite);
                }
                if (activity.actorsAdapter != null) {
                    for (AnimatedViewHolder section : activity.actorsAdapter.holdersByType.values()) {
                        if (section != null) {
                            section.adapter.updateSerieChecked(
                                    change.groupId, change.kind,
                                    change.itemId, change.isFavorite);
                        }
                    }
                }
            }

            // search results loaded
            default -> {
                List filtered = (List) value;
                // A destroyed activity or a null list leaves the current results untouched.
                if (activity.isDestroyed() || filtered == null) return;
                SearchResultAdapter resultAdapter = activity.resultsAdapter;
                ArrayList items = resultAdapter.items;
                // The list is cleared and refilled in place, so the adapter keeps the same
                // ArrayList instance.
                items.clear();
                items.addAll(filtered);
                // The detail caches are cleared together with the items, so no entry is left from
                // the old list.
                resultAdapter.detailCache.clear();
                resultAdapter.loadedKeys.clear();
                // onItemsReset runs after the caches are cleared and before notifyDataSetChanged
                // rebinds every row.
                resultAdapter.onItemsReset();
                activity.resultsAdapter.notifyDataSetChanged();
                // Once the rows are rebound, a focus restore is scheduled when a focus controller
                // exists.
                if (activity.focusController != null) {
                    activity.focusController.scheduleRestore();
                }
            }
        }
    }
}
