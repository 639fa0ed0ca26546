/*
 * Pairs an item list with a total clamped at zero; a total of -3 is stored as 0.
 */
package app.epg3;

import java.util.ArrayList;

public final class ItemBatch {
    public final ArrayList items;
    public final int total;
    public ItemBatch(int total, ArrayList items) {
        this.items = items;
        this.total = Math.max(0, total);
    }
}
