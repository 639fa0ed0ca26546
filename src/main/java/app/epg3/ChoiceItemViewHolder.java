/*
 * Holds a list row's title text view and logo image view; the constructor leaves both null.
 */
package app.epg3;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class ChoiceItemViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
    public TextView title;
    public ImageView logo;

    public ChoiceItemViewHolder(View itemView) {
        super(itemView);
    }
}
