/*
 * Holds the views of one episode card, looked up once by id from the item view, and attaches a
 * FocusZoomController to the poster.
 */
package app.epg3;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.FocusZoomController;

import com.albevo.wavetvplayer.R;

public final class EpisodeCardViewHolder extends RecyclerView.ViewHolder {
    public final ImageView posterView;
    public final FocusZoomController focusScaler;
    public final TextView titleView;
    public final TextView releaseDateView;
    public final ProgressBar progressBar;
    public final TextView watchedBadge;
    /**
     * detail and label are not set here; whoever binds the card assigns them.
     */
    public String detail;
    public String label;

    public EpisodeCardViewHolder(View itemView) {
        super(itemView);
        posterView = itemView.findViewById(R.id.ivEpisodePoster);
        // The item view fills both first arguments and the poster the third. The controller is
        // created once per holder and reused whenever RecyclerView rebinds it.
        focusScaler = new FocusZoomController(itemView, itemView,
                posterView, 1.035f, 150L, false);
        titleView = itemView.findViewById(R.id.tvEpisodeTitle);
        releaseDateView = itemView.findViewById(R.id.tvEpisodeReleaseDate);
        progressBar = itemView.findViewById(R.id.progressBar);
        watchedBadge = itemView.findViewById(R.id.tvEpisodeWatchedBadge);
    }
}
