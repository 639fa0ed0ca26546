/*
 * Row view holder for a group list that caches the name text and colour indicator views, found
 * once in the item layout.
 */
package app.ui2;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wavetvplayer.R;

public final class GroupHolder extends RecyclerView.ViewHolder {
    public final View colorIndicator;
    public final TextView nameView;

    public GroupHolder(View item) {
        super(item);
        View viewFindViewById = item.findViewById(R.id.tvGroupName);
        this.nameView = (TextView) viewFindViewById;
        View viewFindViewById2 = item.findViewById(R.id.viewColorIndicator);
        this.colorIndicator = viewFindViewById2;
    }
}
