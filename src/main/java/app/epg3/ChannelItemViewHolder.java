/*
 * Holds a channel row's label, subtitle, badge and selection icon, found once by id when the
 * holder is created so binding code can reuse them.
 */
package app.epg3;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wavetvplayer.R;

public final class ChannelItemViewHolder extends RecyclerView.ViewHolder {
    public final TextView label;
    public final TextView subtitle;
    public final TextView badge;
    public final View selectedIcon;

    public ChannelItemViewHolder(View itemView) {
        // findViewById returns null for any id the row layout lacks.
        super(itemView);
        label = itemView.findViewById(R.id.tvLabel);
        subtitle = itemView.findViewById(R.id.tvSubtitle);
        badge = itemView.findViewById(R.id.tvBadge);
        selectedIcon = itemView.findViewById(R.id.ivSelected);
    }
}
