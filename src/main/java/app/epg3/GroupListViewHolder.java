/*
 * Holds the views of one row in the group list, found once by id when the holder is built: name,
 * item count, accent and selected indicator, plus a back-reference to the owning adapter. Binding
 * code writes into these fields instead of looking views up again on every bind.
 */
package app.epg3;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wavetvplayer.R;

public final class GroupListViewHolder extends RecyclerView.ViewHolder {

    public final TextView nameView;
    public final TextView countView;
    public final View accentView;
    public final View selectedView;
    public final GroupListAdapter adapter;

    public GroupListViewHolder(GroupListAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        this.nameView = (TextView) view.findViewById(R.id.tvGroupName);
        this.countView = (TextView) view.findViewById(R.id.tvItemCount);
        ImageView handleView = (ImageView) view.findViewById(R.id.ivHandle);
        this.accentView = view.findViewById(R.id.viewAccent);
        this.selectedView = view.findViewById(R.id.viewSelected);
    }
}
