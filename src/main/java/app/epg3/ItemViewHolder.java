/*
 * RecyclerView holder for a row with title, subtitle and time text and a logo image. The
 * constructor only passes the row view to the base class, so the four fields start as null.
 */
package app.epg3;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class ItemViewHolder
        extends RecyclerView.ViewHolder {
    public TextView titleView;
    public TextView subtitleView;
    public TextView timeView;
    public ImageView logoView;

    public ItemViewHolder(View view) {
        super(view);
    }
}
