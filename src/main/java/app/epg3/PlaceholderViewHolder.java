/*
 * RecyclerView holder that only wraps an item view, with no fields or binding of its own.
 */
package app.epg3;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class PlaceholderViewHolder extends RecyclerView.ViewHolder {
    public PlaceholderViewHolder(View itemView) {
        super(itemView);
    }
}
