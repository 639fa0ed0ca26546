/*
 * Routes broadcasts that affect FilmsActivity, with kind choosing the handling. Kind 0 handles a
 * film watched-state change and kind 1 a completed Trakt sync. Both invalidate VodSerieCountCache
 * and the activity's static caches, clear cancelled2, then reload or post UI work. Kinds 2 to 4
 * reset the activity on group-name or group-order actions, kind 5 refreshes content, and any other
 * kind applies a cloud pull or resets.
 */
package app.epg3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import account.SessionManager;
import com.albevo.wave_iptv.FilmsActivity;

public final class FilmsBroadcastReceiver extends BroadcastReceiver {
    public final FilmsActivity activity;
    /**
     * This is fixed at construction, so each registered instance serves exactly one kind of
     * broadcast.
     */
    public final int kind;

    public FilmsBroadcastReceiver(FilmsActivity activity, int v) {
        super();
        this.kind = v;
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (kind) {
            case 0:
                // Only a "film" contentType updates a single item. The cache invalidation below
                // runs for every broadcast of this kind, including a null intent.
                if (intent != null && "film".equals(intent.getStringExtra("contentType"))) {
                    int serieId = intent.getIntExtra("filmId", -1);
                    // isWatched defaults to true when the extra is absent.
                    boolean serie = intent.getBooleanExtra("isWatched", true);
                    long serie2 = intent.getLongExtra("userId", -1L);
                    long serie3 = intent.getLongExtra("playlistId", -1L);
                    // -1 is the default for a missing filmId, so such broadcasts skip the per-item
                    // update.
                    if (serieId != -1) {
                        activity.runOnUiThread(new FilmWatchedRunnable(this, serie2, serie3, serieId, serie));
                    }
                }
                // Invalider le cache avant le recomptage pour refléter l'état watched à jour.
                VodSerieCountCache.invalidateCounts();
                FilmsActivity.clearStaticCaches();

                // cancelled2 is cleared on every broadcast of this kind, whether or not a reload
                // follows.
                this.activity.cancelled2 = false;
                // Reloading starts only when the screen reports a pending state.
                if (this.activity.isCloudPending()) {
                    this.activity.startLoading();
                }
                break;
            case 1:
                if (intent != null && "com.albevo.wave_iptv.trakt.ACTION_SYNC_COMPLETED".equals(intent.getAction())) {
                    long userId = intent.getLongExtra("extra_user_id", -1L);
                    boolean fullRefresh = intent.getBooleanExtra("extra_full_refresh", false);
                    SessionManager value = this.activity.playlistSession;

                    long playlistSession;
                    if (value != null) {
                        playlistSession = value.getActiveUserId();
                    } else {
                        playlistSession = -1L;
                    }

                    // The sync is applied only for the active user. With no playlistSession the
                    // expected id is -1, which the first test always rejects.
                    if (userId != -1L && userId == playlistSession) {
                        // Beyond the caches cleared for kind 0, the favourites state is also reset
                        // here.
                        FavoritesManager.getOrCreate(this.activity.getApplicationContext()).reset();

                        VodSerieCountCache.invalidateCounts();
                        FilmsActivity.clearStaticCaches();

                        this.activity.cancelled2 = false;
                        // fullRefresh from the intent is handed to the UI-thread runnable.
                        this.activity.runOnUiThread(new androidx.media3.exoplayer.audio.TargetFlagRunnable(7, this, fullRefresh));
                    }
                }
                break;
            case 2:
                // Kinds 2 and 3 behave alike. Like kind 4, they read the action without a null
                // check, so they expect a non-null intent.
                if ("com.albevo.wave_iptv.ACTION_GROUP_NAME_CHANGED".equals(intent.getAction())) {
                    FilmsActivity.resetState(this.activity);
                }
                break;
            case 3:
                if ("com.albevo.wave_iptv.ACTION_GROUP_NAME_CHANGED".equals(intent.getAction())) {
                    FilmsActivity.resetState(this.activity);
                }
                break;
            case 4:
                if ("com.albevo.wave_iptv.ACTION_GROUP_ORDER_CHANGED".equals(intent.getAction())) {
                    FilmsActivity.resetState(this.activity);
                }
                break;
            case 5:
                // Kind 5 refreshes whatever the intent's action or extras are.
                activity.refreshContent();
                break;
            default:
                // A null intent, or one without cloud_pull_applied set, falls back to a full state
                // reset.
                if (intent != null && intent.getBooleanExtra("cloud_pull_applied", false)) {
                    this.activity.handleCloudPull(intent);
                } else {
                    FilmsActivity.resetState(this.activity);
                }
        }
    }
}
