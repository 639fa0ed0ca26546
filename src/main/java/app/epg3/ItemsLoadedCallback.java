/*
 * Declares a single callback that receives a list of loaded items.
 */
package app.epg3;

import java.util.List;

public interface ItemsLoadedCallback<T> {
    void onItemsLoaded(List<T> results);
}
