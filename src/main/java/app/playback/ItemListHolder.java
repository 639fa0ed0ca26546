/*
 * Pairs a long id with a raw ArrayList reference, both final after construction.
 */
package app.playback;

import java.util.ArrayList;

public final class ItemListHolder {

    public final long id;
    public final ArrayList items;

    public ItemListHolder(long id, ArrayList items) {
        this.id = id;
        this.items = items;
    }
}
