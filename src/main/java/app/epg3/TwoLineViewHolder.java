/*
 * Holds a row's title, subtitle and accent views; the fields start null until whoever creates the
 * holder assigns them.
 */
package app.epg3;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class TwoLineViewHolder extends RecyclerView.ViewHolder {
    public TextView titleView;
    public TextView subtitleView;
    public View accentView;

    public TwoLineViewHolder(final View view) {
        super(view);
    }
}
