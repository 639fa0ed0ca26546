package app.ui;

import java.util.Map;
import java.util.Set;
import java.util.function.ToIntFunction;

/**
 * Sort key of a PrivaVia home section (kind 0, the only kind built, by PrivaViaSectionLoader): the
 * config position of the section's list id. A "/" list id that is not pinned ranks at the
 * "discovery" entry's place, the same folding the loader uses to decide which sections show.
 */
public final class ComparatorFactory implements ToIntFunction {
    public final Map order;
    public final Set pinned;

    public ComparatorFactory(Map order, Set pinned, int kind) {
        this.order = order;
        this.pinned = pinned;
    }

    @Override
    public int applyAsInt(Object obj) {
        String key = ((SectionData) obj).header.remoteId;
        if (key != null && key.startsWith("/") && !pinned.contains(key)) {
            key = "discovery";
        }
        Integer position = (Integer) order.get(key);
        return position != null ? position : Integer.MAX_VALUE;
    }
}
