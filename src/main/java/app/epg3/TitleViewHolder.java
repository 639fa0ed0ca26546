/*
 * Row holder with a titleView field that the constructor does not set, so it starts null.
 */
package app.epg3;

import android.view.View;
import android.widget.TextView;

public final class TitleViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
    public TextView titleView;

    public TitleViewHolder(View v) {
        super(v);
    }
}
