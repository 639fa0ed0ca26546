package app.epg3;

import android.view.View;

import app.grid.ItemSelectListener;
import com.albevo.wave_iptv.GlobalSearchActivity;
import films.adapter.ActionUtils;
import films.adapter.ClearAllClickListener;

/**
 * Bridges adapter and grid callbacks to GlobalSearchActivity. Long presses go to
 * openItemDetails whatever the kind, and selecting an item opens it.
 */
public final class GlobalSearchCallback implements SearchLoadMoreListener, ItemPredicate, ItemSelectListener, ItemMarker, ClearAllClickListener, ActionUtils {

    public final int kind;
    public final GlobalSearchActivity activity;

    public GlobalSearchCallback(GlobalSearchActivity globalSearchActivity, int kind) {
        this.kind = kind;
        this.activity = globalSearchActivity;
    }

    @Override // app.epg3.ItemPredicate
    public boolean test(Object item) {
        // Kind 3 and every other kind take the same path here.
        switch (this.kind) {
            case 3:
                return this.activity.openItemDetails(item);
            default:
                return this.activity.openItemDetails(item);
        }
    }

    @Override // app.grid.ItemSelectListener
    public void onItemSelected(View view, Object item) {
        this.activity.openResult(item);
    }
}
