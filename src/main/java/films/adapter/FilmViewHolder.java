/*
 * Holds one film tile's views, looked up once by id when the holder is created, plus a focus zoom
 * controller built over the item view, poster card and thumbnail.
 */
package films.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.FocusZoomController;

import com.albevo.wavetvplayer.R;

public final class FilmViewHolder extends RecyclerView.ViewHolder {

    public final ImageView thumbnail;
    public final FocusZoomController focusEffect;
    public final TextView nameLabel;

    public final ImageView favoriteIcon;
    public final TextView watchedBadge;

    /**
     * Not assigned in this class; it stays null until other code stores the item shown here.
     */
    public Object boundItem;

    /**
     * Starts at zero and is not updated in this class.
     */
    public long lastBindTime = 0;

    public FilmViewHolder(View itemView) {
        super(itemView);
        thumbnail    = itemView.findViewById(R.id.ivFilmThumbnail);
        View posterCard = itemView.findViewById(R.id.vodPosterCard);
        focusEffect = new FocusZoomController(itemView, posterCard, thumbnail, 1.1f, 200L, true);
        nameLabel    = itemView.findViewById(R.id.tvFilmName);

        favoriteIcon   = itemView.findViewById(R.id.ivFavoriteIcon);
        watchedBadge   = itemView.findViewById(R.id.tvWatchedBadge);
    }
}
