/*
 * Holds the channel, title, meta and logo views of a sports match row and lets key handling move
 * focus by a number of rows. moveBy checks the target against the size of the adapter's objects
 * list. It then asks the parent RecyclerView to smooth-scroll there and posts a
 * FocusScrollRunnable for the same position.
 */
package app.sports;

import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.FocusScrollRunnable;
import app.dispatch.MultiTypeAdapter;

import com.albevo.wavetvplayer.R;

import java.util.ArrayList;

public final class SportsMatchViewHolder extends RecyclerView.ViewHolder {
    public final TextView channelView;
    public final MultiTypeAdapter adapter;
    public final TextView titleView;
    public final TextView metaView;
    public final ImageView logoView;
    public SportsMatchViewHolder(MultiTypeAdapter adapter, View view) { super(view);
        this.adapter=adapter; channelView=view.findViewById(R.id.tvSportsMatchChannel);
        titleView=view.findViewById(R.id.tvSportsMatchTitle); metaView=view.findViewById(R.id.tvSportsMatchMeta); logoView=view.findViewById(R.id.ivSportsMatchLogo);
    }
    // Scrolls to the item delta rows away; false when this holder or its list is not attached.
    public final boolean moveBy(int delta) {
        int position = getBindingAdapterPosition();
        if (position == -1) return false;
        int target = position + delta;
        // A target outside the list still returns true without scrolling, so a key at either end
        // is consumed; for example, position 0 with delta -1 gives -1.
        if (target>=0 && target<((ArrayList)adapter.objects).size()) {
            ViewParent parent = itemView.getParent();
            RecyclerView recyclerView = parent instanceof RecyclerView?(RecyclerView)parent:null;
            if (recyclerView==null) return false;
            recyclerView.smoothScrollToPosition(target); recyclerView.post(new FocusScrollRunnable(recyclerView, target, 2, (byte) 0));
        }
        return true;
    }
}
