package app.epg3;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.ActionQueueHolder;
import app.ui.ClickDispatcher;

import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wavetvplayer.R;

import java.util.List;

/**
 * FilmsActivity's group list for one content type ("VOD" or "SERIE"). Each row shows the group's
 * name and its cached count; a click applies the group as the activity's filter (ClickDispatcher
 * kind 14) and up/down keys go to the activity (ActionQueueHolder kind 28).
 */
public final class FilmsGroupListAdapter extends RecyclerView.Adapter<FilmsGroupListAdapter.Holder> {
    public final Context context;
    public final List<GroupEntity> groups;
    /** FilmsActivityHandler whose activity receives the group filter. */
    public final Object listener;
    public final String contentType;

    public FilmsGroupListAdapter(Context context, List<GroupEntity> groups, FilmsActivityHandler listener, String contentType) {
        this.context = context;
        this.groups = groups;
        this.listener = listener;
        this.contentType = contentType;
    }

    @Override
    public final int getItemCount() {
        return this.groups.size();
    }

    @Override
    public final Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group, parent, false));
    }

    @Override
    public final void onBindViewHolder(Holder holder, int position) {
        GroupEntity group = this.groups.get(position);
        holder.nameView.setText(group.getCustomName());
        // Counts come from the shared cache; a negative value means not known yet.
        int count = "SERIE".equalsIgnoreCase(this.contentType)
                ? VodSerieCountCache.getSerieCount(group.getId())
                : VodSerieCountCache.getVodCount(group.getId());
        if (count >= 0) {
            holder.countView.setText(String.valueOf(count));
            holder.countView.setVisibility(View.VISIBLE);
        } else {
            holder.countView.setText("");
            holder.countView.setVisibility(View.INVISIBLE);
        }
        holder.itemView.setOnClickListener(new ClickDispatcher(this, group, this.contentType, 14));
        holder.itemView.setOnKeyListener(new ActionQueueHolder(this, 28));
    }

    public static final class Holder extends RecyclerView.ViewHolder {
        public final TextView nameView;
        public final TextView countView;

        public Holder(View view) {
            super(view);
            this.nameView = (TextView) view.findViewById(R.id.tvGroupName);
            this.countView = (TextView) view.findViewById(R.id.tvItemCount);
        }
    }
}
