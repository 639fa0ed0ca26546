/*
 * Holds the views of one global search result row and records which item the row is bound to. The
 * constructor looks up the title, group, playlist, schedule, rating, favorite, thumbnail, artwork
 * and overlay views, and attaches a FocusZoomController to the item and its thumbnail. boundId and
 * boundKey identify the item shown, so code that finishes later can call isBoundTo to check the
 * row still shows that item.
 */
package app.epg3;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wavetvplayer.R;

import app.core.FocusZoomController;

public final class GlobalSearchViewHolder extends RecyclerView.ViewHolder {
    public final TextView titleView;
    public final TextView groupView;
    public final TextView playlistView;
    public final TextView scheduleView;
    public final LinearLayout ratingRow;
    public final TextView ratingView;
    public final ImageView favoriteIconView;
    public final ImageView thumbnailView;
    public final View artworkView;
    public final View focusOverlayView;
    public final FocusZoomController focusScaler;
    public final int position;
    /**
     * Width from the item's layout params at creation, or WRAP_CONTENT when it has none.
     */
    public final int defaultWidth;
    /**
     * Volatile, so a value written on one thread is visible to others. It starts at 0, and
     * boundKey starts empty.
     */
    public volatile long boundId;
    public volatile String boundKey;
    public int boundState;

    public GlobalSearchViewHolder(View itemView, int position) {
        super(itemView);
        artworkView = itemView.findViewById(R.id.cvGlobalSearchAllArtwork);
        thumbnailView = itemView.findViewById(R.id.ivGlobalSearchAllThumbnail);
        focusScaler = new FocusZoomController(itemView, itemView, thumbnailView, 1.1f, 180L, false);
        titleView = itemView.findViewById(R.id.tvGlobalSearchAllTitle);
        groupView = itemView.findViewById(R.id.tvGlobalSearchAllGroup);
        playlistView = itemView.findViewById(R.id.tvGlobalSearchAllPlaylist);
        scheduleView = itemView.findViewById(R.id.tvGlobalSearchAllSchedule);
        ratingRow = itemView.findViewById(R.id.llGlobalSearchAllRatingRow);
        ratingView = itemView.findViewById(R.id.tvGlobalSearchAllRating);
        favoriteIconView = itemView.findViewById(R.id.ivGlobalSearchAllFavoriteIcon);
        focusOverlayView = itemView.findViewById(R.id.vGlobalSearchAllFocusOverlay);
        defaultWidth = itemView.getLayoutParams() != null
                ? itemView.getLayoutParams().width
                : LinearLayout.LayoutParams.WRAP_CONTENT;
        this.position = position;
        boundId = 0L;
        boundKey = "";
        boundState = 0;
    }

    /**
     * A non-favorite hides the icon with GONE so it takes no space; the star drawable is set only
     * when the icon is shown.
     */
    public final void setFavorite(boolean favorite) {
        favoriteIconView.setVisibility(favorite ? View.VISIBLE : View.GONE);
        if (favorite) {
            favoriteIconView.setImageResource(R.drawable.ic_star_filled_yellow);
        }
    }

    /**
     * Multiplies dp by the display density and rounds to the nearest pixel; for example, 10 dp at
     * density 2.75 gives 27.5, which rounds to 28.
     */
    public static int dpToPx(int dp, View view) {
        return Math.round(dp * view.getResources().getDisplayMetrics().density);
    }

    /**
     * A null key never matches, and a match needs both the id and the key to equal the bound
     * values.
     */
    public final boolean isBoundTo(long id, String key) {
        return key != null && id == boundId && key.equals(boundKey);
    }
}
