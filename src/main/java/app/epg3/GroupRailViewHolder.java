package app.epg3;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wavetvplayer.R;

/**
 * One row of the VOD group rail: the adapter it belongs to and the group's name view.
 */
public final class GroupRailViewHolder extends RecyclerView.ViewHolder {
    public final VodGroupAdapter adapter;
    public final TextView titleView;

    public GroupRailViewHolder(VodGroupAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        this.titleView = (TextView) view.findViewById(R.id.tvGroupName);
    }
}
