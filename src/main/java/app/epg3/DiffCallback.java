/*
 * Compares a snapshot list of season numbers with the owner adapter's current seasons for
 * DiffUtil. The old side comes from items and extras, which holds the old episode counts per
 * season. The new side is read live from owner.seasons and owner.episodeCounts, so the adapter
 * must already hold the new data when the diff runs.
 */
package app.epg3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public final class DiffCallback extends androidx.recyclerview.widget.DiffUtil.Callback {
    public final ArrayList items;
    public final SeasonTabAdapter owner;
    public final HashMap extras;
    public final int highlightedId;
    public final int selectedId;

    public DiffCallback(SeasonTabAdapter owner, ArrayList items, HashMap extras, int highlightId, int selectedId) {
        this.owner = owner;
        this.items = items;
        this.extras = extras;
        this.highlightedId = highlightId;
        this.selectedId = selectedId;
    }

    @Override
    public final boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // A season is unchanged when its old count in extras equals its current count and its
        // highlighted test matches its selected test; e.g. highlight 3 and selected 4 mark seasons
        // 3 and 4 as changed, while season 5 stays unchanged if its count is the same.
        Integer season = (Integer) owner.seasons.get(newItemPosition);
        int seasonNumber = season;
        return Objects.equals(extras.get(season), owner.episodeCounts.get(season))
                && (highlightedId == seasonNumber) == (selectedId == seasonNumber);
    }

    @Override
    public final boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // Items match by season number, with the old number from the snapshot and the new one from
        // the adapter.
        return ((Integer) items.get(oldItemPosition)).equals(owner.seasons.get(newItemPosition));
    }

    @Override
    public final int getNewListSize() {
        return owner.seasons.size();
    }

    @Override
    public final int getOldListSize() {
        return items.size();
    }
}
