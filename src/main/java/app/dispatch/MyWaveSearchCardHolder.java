/*
 * Holds the views of a media card plus a search overlay, and records the key of the item last
 * bound. MoreInfoContentAdapter sets boundId in bind and calls updateOverlayVisibility from bind,
 * from setSearchQuery and on recycling, so the overlay follows the current query.
 */
package app.dispatch;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.core.FocusZoomController;

import com.albevo.wavetvplayer.R;

public final class MyWaveSearchCardHolder extends RecyclerView.ViewHolder {

    public final ImageView posterView;
    public final TextView titleView;
    public final TextView playlistView;
    public final TextView ratingView;
    public final View ratingRow;
    public final TextView unavailableView;
    public final FocusZoomController focusScaler;
    public final View searchOverlay;
    /**
     * Null until the first bind, so an unbound holder never shows the overlay.
     */
    public String boundId;

    // The overlay is shown only on the card whose key matches the given one.
    public final void updateOverlayVisibility(String currentSearchQuery) {
        // equals is called on boundId, so a null query never matches and hides the overlay.
        boolean shouldBeVisible = boundId != null && boundId.equals(currentSearchQuery);
        searchOverlay.setVisibility(shouldBeVisible ? View.VISIBLE : View.GONE);
    }

    public MyWaveSearchCardHolder(@NonNull View view) {
        super(view);
        posterView = view.findViewById(R.id.ivMyWaveCardPoster);
        focusScaler = new FocusZoomController(view, view, posterView, 1.1f, 180L, false);
        titleView = view.findViewById(R.id.tvMyWaveCardTitle);
        playlistView = view.findViewById(R.id.tvMyWaveCardPlaylist);
        ratingView = view.findViewById(R.id.tvMyWaveCardRating);
        ratingRow = view.findViewById(R.id.myWaveCardRatingRow);
        unavailableView = view.findViewById(R.id.tvMyWaveUnavailable);
        searchOverlay = view.findViewById(R.id.myWaveCardSearchOverlay);
    }
}
