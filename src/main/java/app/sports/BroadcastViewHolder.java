/*
 * Caches a broadcast row's widgets so binding code can fill them without repeated view lookups.
 * The lookups happen once, in the constructor, against ids from the row layout.
 */
package app.sports;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wavetvplayer.R;

import app.dispatch.MixedListAdapter;

/** Viewholder for a broadcast row; holds the channel and country text views. */
public final class BroadcastViewHolder extends RecyclerView.ViewHolder {
    public final MixedListAdapter callback;    public final TextView channel;    public final TextView country;

    public BroadcastViewHolder(MixedListAdapter callback, View itemView) {
        super(itemView);
        this.callback = callback;
        View findViewById = itemView.findViewById(R.id.tvSportsBroadcastChannel);
        // The casts assume the layout gives these ids to TextViews; a missing id leaves the field
        // null, and a view of another type throws ClassCastException.
        this.channel = (TextView) findViewById;
        View findViewById2 = itemView.findViewById(R.id.tvSportsBroadcastCountry);
        this.country = (TextView) findViewById2;
    }
}
