/*
 * Re-checks, when asked, whether a pending action still targets the same item. Kind 0 requires an
 * activity with a details animation and auto-restore whose lastBackPress equals expectedId, and
 * whose adapter still holds the same group object at the position. Kind 1 wraps another supplier
 * and also requires the position to be inside the adapter and its item id to equal expectedId.
 */
package app.epg3;

import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.entity.GroupEntity;

import java.util.function.BooleanSupplier;

public final class ItemMatchSupplier implements BooleanSupplier {

    public final int kind;
    public final Object source;
    public final long expectedId;
    public final int position;
    public final Object group;

    public ItemMatchSupplier(int position, long expectedId, FilmsActivity activity, GroupEntity group) {
        this.kind = 0;
        this.source = activity;
        this.expectedId = expectedId;
        this.position = position;
        this.group = group;
    }

    @Override
    public final boolean getAsBoolean() {
        switch (this.kind) {
            case 0:
                FilmsActivity filmsActivity = (FilmsActivity) source;
                GroupEntity group = (GroupEntity) this.group;
                if (filmsActivity.hasDetailsAnimation && filmsActivity.autoRestore && filmsActivity.lastBackPress == this.expectedId) {
                    GroupAdapter adapter = filmsActivity.filmsAdapter;
                    // Compares the group by identity, not equals, so a reloaded but equal entity
                    // does not match.
                    if (adapter != null && adapter.groupAt(position) == group) {
                        return true;
                    }
                }
                return false;
            default:
                BooleanSupplier booleanSupplier = (BooleanSupplier) source;
                androidx.recyclerview.widget.RecyclerView.Adapter gridAdapter = (androidx.recyclerview.widget.RecyclerView.Adapter) this.group;
                // The wrapped supplier is evaluated first, and the bounds check precedes
                // getItemId, so an out-of-range position is never queried.
                return booleanSupplier.getAsBoolean() && position < gridAdapter.getItemCount() && gridAdapter.getItemId(position) == expectedId;
        }
    }

    public ItemMatchSupplier(BooleanSupplier booleanSupplier, int position, androidx.recyclerview.widget.RecyclerView.Adapter gridAdapter, long expectedId) {
        this.kind = 1;
        this.source = booleanSupplier;
        this.position = position;
        this.group = gridAdapter;
        this.expectedId = expectedId;
    }
}
