/*
 * Handles the first row of a series action dialog by asking for confirmation before the watched
 * state is toggled. The confirm label reads mark unwatched when the item is already watched, and
 * mark watched otherwise. The confirm dialog receives a DeferredActionRunnable carrying the index
 * and the current state, plus a SerieDetailsScreenRunnable as its second callback.
 */
package app.epg3;

import android.content.DialogInterface;

import com.albevo.wave_iptv.SerieDetailsActivity;
import com.albevo.wavetvplayer.R;

import java.util.regex.Pattern;

import app.onboarding.callbacks.DeferredActionRunnable;

public final class SerieWatchedDialogListener implements DialogInterface.OnClickListener {
    public final SerieDetailsActivity activity;
    public final int index;
    public final boolean watched;

    public SerieWatchedDialogListener(SerieDetailsActivity serieDetailsActivity, boolean watched, int index) {
        this.activity = serieDetailsActivity;
        this.watched = watched;
        this.index = index;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        Pattern pattern = SerieDetailsActivity.TMDB_DECIMAL_NUMBER_PATTERN;
        // Any other row or button index does nothing.
        if (which == 0) {
            boolean z = this.watched;
            int confirmLabelRes = z ? R.string.trakt_action_mark_unwatched : R.string.trakt_action_mark_watched;
            SerieDetailsActivity serieDetailsActivity = this.activity;
            int i3 = this.index;
            // The runnable gets the current flag, not its inverse, e.g. watched true at index 3
            // passes (3, true) along with the unwatched label.
            serieDetailsActivity.showConfirmDialog(confirmLabelRes, new DeferredActionRunnable(serieDetailsActivity, i3, z, 5), new SerieDetailsScreenRunnable(serieDetailsActivity, 2));
        }
    }
}
