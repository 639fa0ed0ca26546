/*
 * Holds the text view of one sports window option row and moves the selection by a number of rows
 * through the adapter's selectItem.
 */
package app.sports;

import android.view.View;
import android.view.ViewParent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wavetvplayer.R;

public final class SportsOptionViewHolder extends RecyclerView.ViewHolder {
    public final SportsWindowOptionAdapter adapter;
    public final TextView optionText;
    public SportsOptionViewHolder(SportsWindowOptionAdapter adapter, View view) { super(view); this.adapter=adapter; optionText=view.findViewById(R.id.tvSportsWindowOption); }
    // Selects the item delta rows away; false when this holder or its list is not attached.
    public final boolean moveBy(int delta) {
        int position = getBindingAdapterPosition();
        if (position == -1) return false;
        int target = position + delta;
        // Out-of-range targets return true without changing the selection, as with the last row
        // and delta 1, so the key is consumed at the list ends.
        if (target>=0 && target<adapter.items.size()) {
            ViewParent parent = itemView.getParent();
            RecyclerView recyclerView = parent instanceof RecyclerView?(RecyclerView)parent:null;
            if (recyclerView==null) return false;
            adapter.selectItem(recyclerView, target);
        }
        return true;
    }
}
