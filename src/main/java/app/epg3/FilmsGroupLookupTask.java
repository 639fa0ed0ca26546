/*
 * Runnable whose work is picked by kind, and whose fields carry different meanings per kind. Kinds
 * 0 and 2 load a group by id off the UI thread and post a LoadedGroupOpenTask. Kind 1 runs a
 * staleness check, then shows a group-loading error and empties the adapter. Any other kind
 * compares groupId, playlistId and requestId with the activity's request version, active user and
 * active playlist to decide whether to reload a section or record that it is blocked. The two
 * constructors differ only in the order of the query and request-id parameters.
 */
package app.epg3;

import android.view.animation.DecelerateInterpolator;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wavetvplayer.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import account.SessionManager;
import app.core.AppUtils;
import app.core.PlaylistUtils;

public final class FilmsGroupLookupTask implements Runnable {

    public final int kind;

    public final FilmsActivity activity;
    public final long groupId;
    public final long playlistId;
    public final long requestId;
    public final String query;

    public FilmsGroupLookupTask(FilmsActivity filmsActivity, long j, long j2, long j3, String str, int i) {
        this.kind = i;
        this.activity = filmsActivity;
        this.groupId = j;
        this.playlistId = j2;
        this.requestId = j3;
        this.query = str;
    }

    @Override
    public final void run() {
        GroupEntity groupEntity = null;
        switch (this.kind) {
            case 0:
                FilmsActivity filmsActivity = this.activity;
                long j = this.groupId;
                long j2 = this.playlistId;
                DecelerateInterpolator decelerateInterpolator = FilmsActivity.DECELERATE_INTERPOLATOR;
                try {
                    groupEntity = AppDatabase.getInstance(filmsActivity.getApplicationContext()).groupDao().getGroupById(j);
                } catch (Exception e) {
                    // On a failed lookup, kind 0 posts FilmsIdActionTask with mode 3 instead of
                    // opening the group.
                    filmsActivity.runOnUiThread(new FilmsIdActionTask(filmsActivity, j2, 3));
                    return;
                }
                filmsActivity.runOnUiThread(new LoadedGroupOpenTask(filmsActivity, j2, j, groupEntity, this.query, this.requestId));
                return;
            case 1:
                DecelerateInterpolator decelerateInterpolator2 = FilmsActivity.DECELERATE_INTERPOLATOR;
                FilmsActivity filmsActivity2 = this.activity;
                // Does nothing if the group, playlist or request is no longer current, or if the
                // query changed since the load began.
                if (!filmsActivity2.isStillCurrent(this.groupId, this.playlistId, this.requestId) || !Objects.equals(filmsActivity2.groupsQuery, this.query)) {
                    return;
                }
                PlaylistUtils.makeWaveToast(filmsActivity2, filmsActivity2.getString(R.string.toast_erreur_lors_du_chargement_des_groupes), 0).show();
                filmsActivity2.updateAdapter(new ArrayList<>(), new HashMap<>());
                return;
            case 2:
                FilmsActivity filmsActivity3 = this.activity;
                long j3 = this.groupId;
                DecelerateInterpolator decelerateInterpolator3 = FilmsActivity.DECELERATE_INTERPOLATOR;
                try {
                    groupEntity = AppDatabase.getInstance(filmsActivity3.getApplicationContext()).groupDao().getGroupById(j3);
                } catch (Exception e2) {
                }
                filmsActivity3.runOnUiThread(new LoadedGroupOpenTask(filmsActivity3, this.playlistId, this.requestId, groupEntity, j3, this.query));
                return;
            default:
                FilmsActivity filmsActivity4 = this.activity;
                long j4 = this.groupId;
                // Proceeds only if groupId still equals the request version and the activity is
                // neither finishing nor destroyed.
                if (filmsActivity4.requestVersion.get() == j4 && !filmsActivity4.isFinishing() && !filmsActivity4.isDestroyed()) {
                    SessionManager sessionManager = filmsActivity4.playlistSession;
                    if (sessionManager == null) {
                        sessionManager = SessionManager.getInstance(filmsActivity4.getApplicationContext());
                    }
                    // playlistId is compared with the active user id, and auto-restore must be on.
                    if (sessionManager.getActiveUserId() == this.playlistId && filmsActivity4.autoRestore) {
                        String normalized = FilmsActivity.normalizeQuery(filmsActivity4.searchQuery);
                        String str = this.query;
                        if (str.equalsIgnoreCase(normalized)) {
                            // The grouped_by_playlist layout skips the active-playlist match, and
                            // it decides whether the films or the series blocked flag is touched.
                            boolean equals = "grouped_by_playlist".equals(AppUtils.getGroupMenuLayout(filmsActivity4));
                            if (equals || sessionManager.getActivePlaylistId() == this.requestId) {
                                // When the screen is resumed and focused, has no details animation
                                // or error, and depth is 0 or less, the flag is cleared and the
                                // section reloads. Otherwise the flag is set true.
                                if (filmsActivity4.isResumedAndFocused() && !filmsActivity4.hasDetailsAnimation && !filmsActivity4.hasError && filmsActivity4.depth <= 0) {
                                    if (equals) {
                                        filmsActivity4.blockedFilms = false;
                                    } else {
                                        filmsActivity4.blockedSeries = false;
                                    }
                                    // Reloads with the current activeRequestId and a
                                    // FilmsActivityRunnable of kind 9 as the follow-up.
                                    filmsActivity4.loadSectionAsync(str, filmsActivity4.activeRequestId.get(), true, new FilmsActivityRunnable(filmsActivity4, str, 9));
                                } else if (equals) {
                                    filmsActivity4.blockedFilms = true;
                                } else {
                                    filmsActivity4.blockedSeries = true;
                                }
                            }
                        }
                    }
                }
                return;
        }
    }

    public FilmsGroupLookupTask(FilmsActivity filmsActivity, long j, long j2, String str, long j3, int i) {
        this.kind = i;
        this.activity = filmsActivity;
        this.groupId = j;
        this.playlistId = j2;
        this.query = str;
        this.requestId = j3;
    }
}
