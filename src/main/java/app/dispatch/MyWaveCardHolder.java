/*
 * Holds the views of a media card, each looked up once by id, and a FocusZoomController built on
 * the card and its poster. It has the same card fields as MyWaveSearchCardHolder but no search
 * overlay and no bound key.
 */
package app.dispatch;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.core.FocusZoomController;

import com.albevo.wavetvplayer.R;

public final class MyWaveCardHolder extends RecyclerView.ViewHolder {

    public final ImageView posterView;
    public final TextView titleView;
    public final TextView playlistView;
    public final TextView ratingView;
    public final View ratingRow;
    public final TextView unavailableView;
    public final FocusZoomController focusScaler;

    public MyWaveCardHolder(@NonNull View view) {
        super(view);
        posterView = view.findViewById(R.id.ivMyWaveCardPoster);
        // The poster is looked up before the controller is built, because the controller receives
        // it.
        focusScaler = new FocusZoomController(view, view, posterView, 1.1f, 180L, false);
        titleView = view.findViewById(R.id.tvMyWaveCardTitle);
        playlistView = view.findViewById(R.id.tvMyWaveCardPlaylist);
        ratingView = view.findViewById(R.id.tvMyWaveCardRating);
        ratingRow = view.findViewById(R.id.myWaveCardRatingRow);
        unavailableView = view.findViewById(R.id.tvMyWaveUnavailable);
    }
}
