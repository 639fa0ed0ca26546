/*
 * Holds a group row's name label; updateSelection sets the row's selected state and highlights the
 * label when the row is selected or currently has focus.
 */
package app.epg3;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wavetvplayer.R;

public final class GroupViewHolder
        extends RecyclerView.ViewHolder
{
    public final TextView groupName;

    public GroupViewHolder(View view) {
        super(view);
        groupName = (TextView) view.findViewById(R.id.group_name);
    }

    public final void updateSelection(boolean selected) {
        itemView.setSelected(selected);
        boolean active = selected || itemView.hasFocus();
        groupName.setSelected(active);
    }
}
