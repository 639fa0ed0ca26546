/*
 * ViewHolder for one channel row in a SettingsAdapter list. It keeps the adapter and, once at
 * construction, finds the selection view, the name and status texts and the visibility switch.
 * Binding code can then reuse these references instead of searching the item view on every bind.
 */
package app.epg3;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.albevo.wavetvplayer.R;

public final class ChannelVisibilityViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
    public final SettingsAdapter adapter;
    public final TextView nameView;
    public final View selectionView;
    public final TextView statusView;
    public final SwitchCompat visibilitySwitch;

    /**
     * The ids must exist in the inflated layout, or the casts get null fields.
     */
    public ChannelVisibilityViewHolder(SettingsAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        this.selectionView = itemView.findViewById(R.id.viewSelection);
        this.nameView = (TextView) itemView.findViewById(R.id.textChannelName);
        this.statusView = (TextView) itemView.findViewById(R.id.textChannelStatus);
        this.visibilitySwitch = (SwitchCompat) itemView.findViewById(R.id.switchChannelVisibility);
    }
}
