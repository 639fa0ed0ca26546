/*
 * Reports how a film group load ended on FilmsActivity. Every action code first checks the
 * session. If a session is required and the user is logged out, the code only resets the activity
 * for a new load, and only when the request is still current. Otherwise the playlist is marked
 * failed in contentComparator, and an error message and a toast are shown. Codes 0 and 2 always
 * report a session error. Code 1 and any other code report a loading error only while the request
 * for this playlist, group and title is still current, so a stale callback shows nothing.
 */
package app.epg3;

import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wavetvplayer.R;
import app.core.PlaylistUtils;


public final class FilmsLoadRunnable implements Runnable {
    public final int action;
    public final FilmsActivity activity;
    public final boolean requireSession;
    /**
     * playlistId, groupId and groupTitle are passed together to isCurrentRequest, which gates both
     * the reset and the loading-error reports.
     */
    public final long playlistId;
    public final long groupId;
    public final String groupTitle;

    public FilmsLoadRunnable(FilmsActivity activity, boolean requireSession, long playlistId, long groupId, String groupTitle, int action) {
        this.action = action;
        this.activity = activity;
        this.requireSession = requireSession;
        this.playlistId = playlistId;
        this.groupId = groupId;
        this.groupTitle = groupTitle;
    }

    @Override
    public final void run() {
        FilmsActivity _this = activity;
        switch (action) {
            case 0 -> {
                if (requireSession && !_this.isLoggedIn()) {
                    if (_this.isCurrentRequest(playlistId, groupId, groupTitle)) {
                        _this.resetForNewLoad();
                    }
                } else {
                    // This path does not call isCurrentRequest, so even a stale callback marks the
                    // playlist failed and shows the session error.
                    _this.contentComparator.markFailed(playlistId);
                    _this.showError("Erreur de session");
                    PlaylistUtils.makeToast(_this, R.string.toast_session_invalide, 0).show();
                }
            }
            case 1 -> {
                if (requireSession && !_this.isLoggedIn()) {
                    if (_this.isCurrentRequest(playlistId, groupId, groupTitle)) {
                        _this.resetForNewLoad();
                    }
                } else {
                    if (_this.isCurrentRequest(playlistId, groupId, groupTitle)) {
                        _this.contentComparator.markFailed(playlistId);
                        _this.showError("Erreur chargement");
                        PlaylistUtils.makeToast(_this, R.string.toast_erreur_chargement_donnes_groupe, 0).show();
                    }
                }
            }
            case 2 -> {
                if (requireSession && !_this.isLoggedIn()) {
                    if (_this.isCurrentRequest(playlistId, groupId, groupTitle)) {
                        _this.resetForNewLoad();
                    }
                } else {
                    _this.contentComparator.markFailed(playlistId);
                    _this.showError("Erreur de session");
                    PlaylistUtils.makeToast(_this, R.string.toast_session_invalide, 0).show();
                }
            }
            default -> {
                if (requireSession && !_this.isLoggedIn()) {
                    if (_this.isCurrentRequest(playlistId, groupId, groupTitle)) {
                        _this.resetForNewLoad();
                    }
                } else {
                    if (_this.isCurrentRequest(playlistId, groupId, groupTitle)) {
                        _this.contentComparator.markFailed(playlistId);
                        _this.showError("Erreur chargement");
                        PlaylistUtils.makeToast(_this, R.string.toast_erreur_chargement_donnes_groupe, 0).show();
                    }
                }
            }
        }
    }
}
