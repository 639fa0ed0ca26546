/*
 * Applies a favorite flag, computed elsewhere, to a recycler row only if that row still shows the
 * item the lookup was started for. Kinds 0, 1 and 2 handle global search rows. For these the
 * holder must still be bound to the same owner id and key and hold the same bound state, and then
 * both the adapter's cached checked state and the row's favorite icon are updated. Any other kind
 * handles film rows, which match by item identity, bind time and an entity id read back from the
 * adapter's list.
 */
package app.epg3;

import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;
import films.adapter.FilmAdapter;
import films.adapter.FilmViewHolder;

import java.util.function.Consumer;

public final class BooleanResultConsumer implements Consumer {

    /**
     * Selects the branch in accept: 0 to 2 are search rows and every other value is a film row.
     */
    public final int kind;
    public final RecyclerView.Adapter target;
    public final RecyclerView.ViewHolder holder;
    public final Object key;
    /**
     * Matched against the holder's owner id for search rows and against its last bind time for
     * film rows, so a recycled holder rejects results meant for its earlier item.
     */
    public final long ownerId;
    /**
     * Expected bound state for search rows, or the expected film type or series provider id for
     * film rows.
     */
    public final int entityId;

    public BooleanResultConsumer(RecyclerView.Adapter adapter, RecyclerView.ViewHolder viewHolder, Object key, long ownerId, int entityId, int kind) {
        this.kind = kind;
        this.target = adapter;
        this.holder = viewHolder;
        this.key = key;
        this.ownerId = ownerId;
        this.entityId = entityId;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object value) {
        switch (this.kind) {
            case 0:
                SearchSectionItemAdapter searchResultAdapter2 = (SearchSectionItemAdapter) this.target;
                GlobalSearchViewHolder globalSearchViewHolder = (GlobalSearchViewHolder) this.holder;
                String key = (String) this.key;
                Boolean favorite = (Boolean) value;
                // The result is dropped when the holder was rebound in the meantime, so a late
                // answer never lands on another item's row.
                if (globalSearchViewHolder.isBoundTo(this.ownerId, key) && globalSearchViewHolder.boundState == this.entityId) {
                    searchResultAdapter2.checkedStates.put(key, favorite);
                    globalSearchViewHolder.setFavorite(favorite);
                    break;
                }
                break;
            case 1:
                SearchSectionItemAdapter searchResultAdapter22 = (SearchSectionItemAdapter) this.target;
                GlobalSearchViewHolder globalSearchViewHolder2 = (GlobalSearchViewHolder) this.holder;
                String key2 = (String) this.key;
                Boolean favorite2 = (Boolean) value;
                if (globalSearchViewHolder2.isBoundTo(this.ownerId, key2) && globalSearchViewHolder2.boundState == this.entityId) {
                    searchResultAdapter22.checkedStates.put(key2, favorite2);
                    globalSearchViewHolder2.setFavorite(favorite2);
                    break;
                }
                break;
            case 2:
                SearchSectionItemAdapter searchResultAdapter23 = (SearchSectionItemAdapter) this.target;
                GlobalSearchViewHolder globalSearchViewHolder3 = (GlobalSearchViewHolder) this.holder;
                String key3 = (String) this.key;
                Boolean favorite3 = (Boolean) value;
                if (globalSearchViewHolder3.isBoundTo(this.ownerId, key3) && globalSearchViewHolder3.boundState == this.entityId) {
                    searchResultAdapter23.checkedStates.put(key3, favorite3);
                    globalSearchViewHolder3.setFavorite(favorite3);
                    break;
                }
                break;
            default:
                FilmAdapter filmAdapter = (FilmAdapter) this.target;
                FilmViewHolder filmViewHolder = (FilmViewHolder) this.holder;
                Boolean favorite4 = (Boolean) value;
                // The key is compared by reference, so only the very same bound object matches.
                if (filmViewHolder.boundItem == this.key && filmViewHolder.lastBindTime == this.ownerId) {
                    int adapterPosition = filmViewHolder.getAdapterPosition();
                    // With a header row present, adapter position 1 maps to item index 0.
                    if (filmAdapter.hasHeader) {
                        adapterPosition--;
                    }
                    // An out-of-range position, such as -1 for a detached holder, yields null, and
                    // null then compares as -1.
                    Object boundEntry = (adapterPosition < 0 || adapterPosition >= filmAdapter.items.size()) ? null : filmAdapter.items.get(adapterPosition);
                    // A film compares its type and a series its provider id against entityId; any
                    // other entry gives -1.
                    if ((boundEntry instanceof FilmEntity ? ((FilmEntity) boundEntry).type : boundEntry instanceof SerieEntity ? ((SerieEntity) boundEntry).providerId : -1) == this.entityId) {
                        filmViewHolder.favoriteIcon.setVisibility(favorite4.booleanValue() ? View.VISIBLE : View.GONE);
                        break;
                    }
                }
                break;
        }
    }
}
