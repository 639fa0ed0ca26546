/*
 * Holds one card's views for a RecyclerView adapter; the constructor leaves the icon, title and
 * nested list fields null for the binding code to assign.
 */
package app.epg3;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class CardViewHolder extends RecyclerView.ViewHolder {
    public ImageView iconView;
    public RecyclerView nestedList;
    public TextView titleView;

    public CardViewHolder(View view) {
        super(view);
    }
}
