package app.epg3;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wavetvplayer.R;

/**
 * Row of DaySelectorAdapter (layout day_selector_item): the day's label and the row's context.
 */
public final class DayViewHolder extends RecyclerView.ViewHolder {
    public final TextView dayLabel;
    public final Context context;

    public DayViewHolder(View itemView) {
        super(itemView);
        this.dayLabel = itemView.findViewById(R.id.tabTextView);
        this.context = itemView.getContext();
    }
}
