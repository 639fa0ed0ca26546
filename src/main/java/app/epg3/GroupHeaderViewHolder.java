/*
 * Row holder for a group header. It keeps its owning MultiTypeAdapter and looks up the name, count
 * and selection-marker views once, in the constructor, so binding code can reuse them without
 * further lookups.
 */
package app.epg3;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ui2.MultiTypeAdapter;

import com.albevo.wavetvplayer.R;

public final class GroupHeaderViewHolder extends RecyclerView.ViewHolder {

    public final MultiTypeAdapter adapter;

    public final TextView nameView;
    public final TextView countView;
    public final View selectedView;

    public GroupHeaderViewHolder(MultiTypeAdapter multiTypeAdapter, View view) {
        super(view);
        this.adapter = multiTypeAdapter;
        this.nameView = view.findViewById(R.id.tvGroupName);
        this.countView = view.findViewById(R.id.tvItemCount);
        this.selectedView = view.findViewById(R.id.viewSelected);
    }
}
