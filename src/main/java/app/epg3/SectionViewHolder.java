/*
 * Caches the child views of one section row in the settings list, each looked up once when the
 * holder is built.
 */
package app.epg3;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.albevo.wavetvplayer.R;

public final class SectionViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
    public final SettingsAdapter adapter;
    public final View selectionView;
    public final TextView nameView;
    public final TextView statusView;
    public final SwitchCompat visibilitySwitch;
    public final View reorderHandle;
    public final View contentView;

    public SectionViewHolder(SettingsAdapter settingsAdapter, View itemView) {
        super(itemView);
        this.adapter = settingsAdapter;
        this.selectionView = itemView.findViewById(R.id.viewSelection);
        this.nameView = (TextView) itemView.findViewById(R.id.textSectionName);
        this.statusView = (TextView) itemView.findViewById(R.id.textSectionStatus);
        this.visibilitySwitch = (SwitchCompat) itemView.findViewById(R.id.switchSectionVisibility);
        this.reorderHandle = itemView.findViewById(R.id.imageReorder);
        // The root must be a ViewGroup or the cast fails; contentView is its first child, null if
        // it has none.
        ViewGroup group = (ViewGroup) itemView;
        this.contentView = group.getChildAt(0);
    }
}
