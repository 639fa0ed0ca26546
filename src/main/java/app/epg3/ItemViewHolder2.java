package app.epg3;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A row holder whose title and logo stay null until the caller assigns them.
 */
public final class ItemViewHolder2 extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
    public TextView title;
    public ImageView logo;

    public ItemViewHolder2(View itemView) {
        super(itemView);
    }
}
