/*
 * Holder shared by two row layouts, picked by the int passed in: type 1 is a playlist row, and any
 * other value is a group row.
 */
package app.epg3;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wavetvplayer.R;

public final class GroupItemViewHolder extends RecyclerView.ViewHolder {

    public final TextView titleView;
    public final TextView nameView;
    public final TextView groupCountView;

    public final TextView countView;
    public final ImageView expandIcon;
    public final View accentView;

    public GroupItemViewHolder(View view, int i) {
        super(view);
        // Playlist rows fill the title, group count and expand icon. The group-row fields stay
        // null, so binding code must know the row type before touching them.
        if (i == 1) {
            this.nameView = null;
            this.countView = null;
            this.accentView = null;
            this.titleView = view.findViewById(R.id.tvPlaylistTitle);
            this.groupCountView = view.findViewById(R.id.tvPlaylistGroupCount);
            this.expandIcon = view.findViewById(R.id.ivPlaylistExpanded);
            return;
        }
        // Any type other than 1 takes this path and leaves the three playlist-row fields null.
        this.titleView = null;
        this.groupCountView = null;
        this.expandIcon = null;
        this.nameView = view.findViewById(R.id.tvGroupName);
        this.countView = view.findViewById(R.id.tvGroupCount);
        this.accentView = view.findViewById(R.id.viewAccent);
    }
}
