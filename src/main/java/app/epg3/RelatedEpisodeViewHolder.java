/*
 * Holds the views of a related-episode card plus mutable per-bind state: episode id, position,
 * duration and a highlight flag. The constructor looks up each child view by id and attaches a
 * FocusZoomController to the card and its image.
 */
package app.epg3;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wavetvplayer.R;

import app.core.FocusZoomController;

public final class RelatedEpisodeViewHolder extends RecyclerView.ViewHolder {
    public final ImageView image;
    public final TextView numberLabel;
    public final TextView titleLabel;
    public final ProgressBar progressBar;
    public final TextView watchedBadge;
    public final FocusZoomController focusScaler;
    public String episodeId;
    public int position;
    public int duration;
    public boolean highlighted;

    public RelatedEpisodeViewHolder(View view) {
        super(view);
        this.image = (ImageView)view.findViewById(R.id.playerRelatedEpisodeImage);
        // The controller is built after the image lookup because it takes the image view as an
        // argument.
        this.focusScaler = new FocusZoomController(view, view, this.image, 1.025F, 140L, false);
        this.numberLabel = (TextView)view.findViewById(R.id.playerRelatedEpisodeNumber);
        this.titleLabel = (TextView)view.findViewById(R.id.playerRelatedEpisodeTitle);
        this.progressBar = (ProgressBar)view.findViewById(R.id.playerRelatedEpisodeProgress);
        this.watchedBadge = (TextView)view.findViewById(R.id.playerRelatedWatchedBadge);
        // currentIndicator is declared below the constructor, but as a final field it must still
        // be assigned here.
        this.currentIndicator = view.findViewById(R.id.playerRelatedCurrentIndicator);
    }

    public final View currentIndicator;
}
