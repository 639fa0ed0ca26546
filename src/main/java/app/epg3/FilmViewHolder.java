/*
 * Looks up a list item's poster, title, favorite icon and watched badge views once, when the
 * holder is built, and attaches a FocusZoomController to the item. Keeping the views in final
 * fields means each findViewById runs only at creation, not on each bind.
 */
package app.epg3;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wavetvplayer.R;

import app.core.FocusZoomController;

/**
 * Shared view holder for rows showing a poster, title, and optional badges.
 */
public final class FilmViewHolder extends RecyclerView.ViewHolder {
    public final Context context;
    public final ImageView thumbnail;
    public final FocusZoomController focusScaler;
    public final TextView nameView;
    public final ImageView favoriteIcon;
    public final TextView watchedBadge;

    public FilmViewHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
        thumbnail = itemView.findViewById(R.id.ivFilmThumbnail);
        // Null when the inflated layout has no poster card, which selects the branch below.
        View focusTarget = itemView.findViewById(R.id.vodPosterCard);

        FocusZoomController controller;
        // Layouts with a poster card zoom the card; others zoom the whole item.
        if (focusTarget != null) {
            controller = new FocusZoomController(
                    itemView,
                    focusTarget,
                    thumbnail,
                    1.1F,
                    200L,
                    true
            );
        } else {
            // Same arguments as the card branch except the zoom target, which is the item itself,
            // and the final flag, which is false here.
            controller = new FocusZoomController(
                    itemView,
                    itemView,
                    thumbnail,
                    1.1F,
                    200L,
                    false
            );
        }
        focusScaler = controller;
        nameView = itemView.findViewById(R.id.tvFilmName);
        // findViewById returns null for an id missing from the layout, so these two badge views
        // can be null and need a check before use.
        favoriteIcon = itemView.findViewById(R.id.ivFavoriteIcon);
        watchedBadge = itemView.findViewById(R.id.tvWatchedBadge);
    }
}
