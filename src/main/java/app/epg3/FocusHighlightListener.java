/*
 * Applies and removes the focused look of a search result row when its view gains or loses focus.
 * On gain, it shows the focus overlay and turns on selection for the title and group name. It
 * clears the channel and programme titles and posts a FocusSelectTask for each, scales the row
 * through SearchResultAdapter.applyFocusScale, and for films may ask the adapter to fetch missing
 * details. On loss, it hides the overlay, clears selection on all five text views and scales the
 * row back.
 */
package app.epg3;

import android.view.View;
import android.widget.TextView;

import com.albevo.wave_iptv.FilmEntity;

public final class FocusHighlightListener implements View.OnFocusChangeListener {
    /**
     * item is the bound model; key and id are passed to each FocusSelectTask together with a slot
     * number from 0 to 2, one per title view.
     */
    public final Object item;
    public final SearchResultViewHolder views;
    public final String key;
    public final long id;
    public final SearchResultAdapter holder;

    public FocusHighlightListener(SearchResultAdapter holder, Object item, SearchResultViewHolder views, String key, long id) {
        this.holder = holder;
        this.item = item;
        this.views = views;
        this.key = key;
        this.id = id;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        SearchResultViewHolder holder = this.views;
        if (hasFocus) {
            View overlay = holder.focusOverlay;
            TextView nextProgramTitle = holder.nextProgramTitle;
            TextView currentProgramTitle = holder.currentProgramTitle;
            TextView title = holder.channelName;
            TextView contentTitle = holder.title;
            TextView category = holder.groupName;

            if (overlay != null) {
                overlay.setVisibility(View.VISIBLE);
            }

            if (contentTitle != null) {
                contentTitle.setSelected(true);
            }

            String key = this.key;
            long id = this.id;
            if (title != null) {
                // Selection is cleared now, and the posted FocusSelectTask for slot 0, given key
                // and id, runs in a later pass of the view's message queue.
                title.setSelected(false);
                title.post(new FocusSelectTask(holder, key, id, 0));
            }

            if (currentProgramTitle != null) {
                currentProgramTitle.setSelected(false);
                currentProgramTitle.post(new FocusSelectTask(holder, key, id, 1));
            }

            if (nextProgramTitle != null) {
                nextProgramTitle.setSelected(false);
                nextProgramTitle.post(new FocusSelectTask(holder, key, id, 2));
            }

            if (category != null) {
                category.setSelected(true);
            }

            SearchResultAdapter.applyFocusScale(holder, true);
            Object item = this.item;
            // Fetch missing film details once the item gets focus
            if (item instanceof FilmEntity) {
                FilmEntity film = (FilmEntity) item;
                SearchResultAdapter searchResultAdapter = this.holder;
                String itemKey = searchResultAdapter.itemKey(film);
                // A fetch starts only while the adapter is enabled, the film still needs details,
                // and its key is in neither fetchingKeys nor loadedKeys.
                if (searchResultAdapter.enabled && searchResultAdapter.needsFilmDetails(film) && !searchResultAdapter.fetchingKeys.contains(itemKey) && !searchResultAdapter.loadedKeys.contains(itemKey)) {
                    searchResultAdapter.fetchFilmDetails(film, itemKey);
                }
            }

            // The return keeps the unfocus path below from running on gain.
            return;
        }

        View overlay = holder.focusOverlay;
        if (overlay != null) {
            overlay.setVisibility(View.GONE);
        }

        TextView contentTitle = holder.title;
        if (contentTitle != null) {
            contentTitle.setSelected(false);
        }

        TextView title = holder.channelName;
        if (title != null) {
            title.setSelected(false);
        }

        TextView currentProgramTitle = holder.currentProgramTitle;
        if (currentProgramTitle != null) {
            currentProgramTitle.setSelected(false);
        }

        TextView nextProgramTitle = holder.nextProgramTitle;
        if (nextProgramTitle != null) {
            nextProgramTitle.setSelected(false);
        }

        TextView category = holder.groupName;
        if (category != null) {
            category.setSelected(false);
        }

        SearchResultAdapter.applyFocusScale(holder, false);
    }
}
