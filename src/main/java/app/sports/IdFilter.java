/*
 * Holds an id and a flag and tests them against a single id or against a list of GroupRow entries.
 */
package app.sports;

import java.util.List;

import app.epg3.GroupRow;

public final class IdFilter {
    public long id;
    public boolean active;

    public IdFilter(long id, boolean active) {
        this.id = id;
        this.active = active;
    }

    /**
     * True only when the filter is inactive and the ids are equal.
     */
    public boolean matchesId(long otherId) {
        return !active && id == otherId;
    }

    public boolean containsMatch(List values) {
        if (values == null) return false;
        for (var row : (List<GroupRow>) values) {
            // Nulls, non-item rows and other ids are skipped; the first matching row decides, true
            // when its checked state equals active.
            if (row == null || !row.isItem() || row.getId() != id) continue;
            return row.checked == active;
        }
        return false;
    }

    public IdFilter(boolean active, long id) {
        this.active = active;
        this.id = id;
    }

    public IdFilter() {}
}
