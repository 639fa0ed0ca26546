/*
 * Holds the views of a sidebar row, bound according to the view type passed in. Type 0 binds the
 * group name, group count and accent views; type 1 binds the playlist title, group count and
 * expand icon. Fields of the other type stay null, and any other type leaves all six null, so code
 * reading a field must expect null.
 */
package app.epg3;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wavetvplayer.R;

public final class SidebarItemHolder extends RecyclerView.ViewHolder {
    public final View accentView;
    public final TextView groupCount;
    public final TextView groupName;
    public final TextView playlistGroupCount;
    public final ImageView playlistExpandedIcon;
    public final TextView playlistTitle;

    public SidebarItemHolder(View view, int i) {
        super(view);
        TextView groupNameView;
        TextView groupCountView;
        View accent;
        TextView playlistTitleView;
        TextView playlistGroupCountView;
        ImageView expandedIconView;
        // Each field is decided by its own check, so every final field is assigned exactly once
        // whatever the type.
        if (i == 0) {
            groupNameView = (TextView) view.findViewById(R.id.tvGroupName);
        } else {
            groupNameView = null;
        }
        this.groupName = groupNameView;
        if (i == 0) {
            groupCountView = (TextView) view.findViewById(R.id.tvGroupCount);
        } else {
            groupCountView = null;
        }
        this.groupCount = groupCountView;
        if (i == 0) {
            accent = view.findViewById(R.id.viewAccent);
        } else {
            accent = null;
        }
        this.accentView = accent;
        if (i == 1) {
            playlistTitleView = (TextView) view.findViewById(R.id.tvPlaylistTitle);
        } else {
            playlistTitleView = null;
        }
        this.playlistTitle = playlistTitleView;
        if (i == 1) {
            playlistGroupCountView = (TextView) view.findViewById(R.id.tvPlaylistGroupCount);
        } else {
            playlistGroupCountView = null;
        }
        this.playlistGroupCount = playlistGroupCountView;
        if (i == 1) {
            expandedIconView = (ImageView) view.findViewById(R.id.ivPlaylistExpanded);
        } else {
            expandedIconView = null;
        }
        this.playlistExpandedIcon = expandedIconView;
    }
}
