/*
 * RecyclerView row holder. Its title, subtitle, detail and icon views start null, because the
 * constructor only passes the item view up and looks none of them up.
 */
package app.epg3;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class PlaylistSelectionViewHolder extends RecyclerView.ViewHolder {
    public TextView title, subtitle, detail;
    public View icon;

    public PlaylistSelectionViewHolder(View itemView) {
        super(itemView);
    }
}
