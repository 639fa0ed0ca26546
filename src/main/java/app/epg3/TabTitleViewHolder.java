/*
 * Holder for a tab title row. titleView starts null and is set by whoever binds the holder.
 */
package app.epg3;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class TabTitleViewHolder extends RecyclerView.ViewHolder {
    public TextView titleView;

    public TabTitleViewHolder(View view) {
        super(view);
    }
}
