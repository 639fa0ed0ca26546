/*
 * RecyclerView holder for an episode row. The constructor sets none of the view fields, so they
 * stay null until assigned.
 */
package app.epg3;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class EpisodeViewHolder extends RecyclerView.ViewHolder {

    public TextView titleView;
    public TextView timeView;
    public TextView descriptionView;
    public TextView badgeView;
    public TextView subtitleView;
    public TextView statusView;
    public ProgressBar progressBar;

    public EpisodeViewHolder(View itemView) {
        super(itemView);
    }
}
