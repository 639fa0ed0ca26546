package app.epg3;

import android.view.View;
import android.widget.TextView;

/** Simple view holder for single text item. */
public final class SimpleViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
    /**
     * titleView and root start null because the constructor does not set them.
     */
    public TextView titleView;
    public View root;

    public SimpleViewHolder(View itemView) {
        super(itemView);
    }
}
