package app.epg3;

import android.view.View;

/**
 * Holder with no view lookups that wraps itemView as given.
 */
public final class PlaceholderViewHolder2 extends androidx.recyclerview.widget.RecyclerView.ViewHolder {

    public PlaceholderViewHolder2(View itemView) {
        super(itemView);
    }
}
