/*
 * Callbacks for clicks, long clicks and selection changes on list items.
 */
package app.epg3;

import android.view.View;

public interface ItemEventListener {
    void onItemClick(View view, Object item);
    boolean onItemLongClick(View view, Object item);
    void onItemSelectionChanged(View view, Object item, boolean isSelected);
}
