/*
 * Holds direct references to the six subviews of one settings entry row, looked up once when the
 * holder is built so binding code can reuse them without searching the row again.
 */
package app.settings.panel;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wavetvplayer.R;

/**
 * Recycler holder that caches the subviews of one settings panel entry row.
 */
public final class EntryViewHolder extends RecyclerView.ViewHolder {
    public final TextView titleView;
    public final TextView summaryView;
    public final ImageView iconView;
    public final ImageView checkView;
    public final ImageView chevronView;
    public final View selectionIndicatorView;

    /**
     * Each field comes from findViewById on the row, so it is null if the inflated row has no view
     * with that id.
     */
    public EntryViewHolder(View itemView) {
        super(itemView);
        this.titleView = itemView.findViewById(R.id.settingsPanelEntryTitle);
        this.summaryView = itemView.findViewById(R.id.settingsPanelEntrySummary);
        this.iconView = itemView.findViewById(R.id.settingsPanelEntryIcon);
        this.checkView = itemView.findViewById(R.id.settingsPanelEntryCheck);
        this.chevronView = itemView.findViewById(R.id.settingsPanelEntryChevron);
        this.selectionIndicatorView = itemView.findViewById(R.id.settingsPanelEntrySelectionIndicator);
    }
}
