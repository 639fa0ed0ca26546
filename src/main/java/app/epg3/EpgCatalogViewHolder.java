/*
 * Caches the five text views and the assign button of one EPG catalog row, so binding code can
 * fill the names, id, sources, link state and programs without looking views up again.
 */
package app.epg3;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.albevo.wavetvplayer.R;

/** View holder for an EPG catalog entry row. */
public final class EpgCatalogViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
    public final TextView namesView;
    public final TextView idView;
    public final TextView sourcesView;
    public final TextView linkedView;
    public final TextView programsView;
    public final Button assignButton;

    /**
     * Each findViewById runs once per holder; a layout without one of these ids leaves that field
     * null.
     */
    public EpgCatalogViewHolder(View itemView) {
        super(itemView);
        namesView = (TextView) itemView.findViewById(R.id.tvEpgCatalogItemNames);
        idView = (TextView) itemView.findViewById(R.id.tvEpgCatalogItemId);
        sourcesView = (TextView) itemView.findViewById(R.id.tvEpgCatalogItemSources);
        linkedView = (TextView) itemView.findViewById(R.id.tvEpgCatalogItemLinked);
        programsView = (TextView) itemView.findViewById(R.id.tvEpgCatalogItemPrograms);
        assignButton = (Button) itemView.findViewById(R.id.btnEpgCatalogItemAssign);
    }
}
