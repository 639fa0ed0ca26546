/*
 * Turns a click on a row view into ListView.performItemClick for a fixed position, passing that
 * position as both the position and the id. Both modes do the same thing, and a click does nothing
 * when the stored container is not a ListView.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

public final class ItemClickListener implements View.OnClickListener {

    /***
     * Класс для слушателя нажатий элемента списка
     */

    public final int mode;
    public final int position;
    public final ViewGroup groupView;

    /**
     * Only the mode, the container and the position are kept. The adapter argument is not stored.
     */
    public ItemClickListener(BaseAdapter menuAdapter, ViewGroup translationOverlay, int position, int mode) {
        this.mode = mode;
        this.groupView = translationOverlay;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                ViewGroup viewGroup = this.groupView;
                if (viewGroup instanceof ListView) {
                    ListView listView = (ListView) viewGroup;
                    int i = this.position;
                    // Passes the same number as position and id, so the item listener receives
                    // matching values.
                    listView.performItemClick(view, i, i);
                }
                break;
            default:
                viewGroup = this.groupView;
                if (viewGroup instanceof ListView) {
                    ListView listView = (ListView) viewGroup;
                    int i2 = this.position;
                    listView.performItemClick(view, i2, i2);
                }
                break;
        }
    }
}
