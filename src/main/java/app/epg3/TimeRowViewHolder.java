/*
 * Wraps a time row's item view for a RecyclerView, adding nothing to the base holder.
 */
package app.epg3;

import android.view.View;

public final class TimeRowViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {

    public TimeRowViewHolder(View itemView) {
        super(itemView);
    }
}
