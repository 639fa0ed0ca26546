/*
 * BroadcastReceiver tied to a FilmDetailsActivity whose behaviour depends on kind. Kind 0 applies
 * film progress from film_progress_updated intents, and any other kind handles the Trakt
 * sync-completed action. When a sync is for the activity's own user, it resets the watchlist view
 * model if the sync was a full refresh, notifies a data change, queries channel status again
 * through FavoritesManager and refreshes progress.
 */
package app.epg3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.albevo.wave_iptv.FilmDetailsActivity;
import com.albevo.wave_iptv.trakt.ui.TraktWatchlistViewModel;

public final class FilmProgressReceiver extends BroadcastReceiver {

    public final FilmDetailsActivity activity;
    public final int kind;

    public FilmProgressReceiver(FilmDetailsActivity activity, int kind) {
        super();
        this.kind = kind;

        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {

        switch (kind) {
            case 0:
                // A null intent or another action is ignored. The true flag is passed unchanged to
                // applyProgressFromIntent.
                if (intent != null && "film_progress_updated".equals(intent.getAction())) {
                    activity.applyProgressFromIntent(intent, true);
                }
                break;
            default:
                if (intent == null) return;

                if ("com.albevo.wave_iptv.trakt.ACTION_SYNC_COMPLETED".equals(intent.getAction())) {

                    long syncUserId = intent.getLongExtra("extra_user_id", -1);
                    // The extra defaults to -1 when it is absent, so a broadcast without a user id
                    // is dropped. Broadcasts for another user, or while the activity is finishing,
                    // are dropped too.
                    if (syncUserId != -1 && syncUserId == activity.userId && !activity.isFinishing()) {
                        boolean fullRefresh =
                                intent.getBooleanExtra("extra_full_refresh", false);
                        // Only a full refresh resets the watchlist. A partial sync keeps its state
                        // but still notifies.
                        if (fullRefresh) {
                            TraktWatchlistViewModel watchlistViewModel = activity.watchlistViewModel;
                            if (watchlistViewModel != null) {
                                watchlistViewModel.reset();
                            }
                        }

                        activity.notifyDataChanged();

                        // The status query and the progress refresh need a loaded film, and both
                        // the user id and the playlist id must differ from -1.
                        if (activity.film != null
                                && activity.userId != -1
                                && activity.playlistId != -1) {

                            FavoritesManager.getOrCreate(activity)
                                    .queryChannelStatus(
                                            activity.userId,
                                            activity.playlistId,
                                            activity.film.type,
                                            new FilmDetailsCallback(
                                                    activity,
                                                    1
                                            )
                                    );

                            activity.refreshProgress();
                        }
                    }
                }
                break;
        }
    }
}
