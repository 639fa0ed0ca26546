package app.epg3;

import com.albevo.wave_iptv.FilmsActivity;

import account.SessionManager;

/**
 * Posted by the FilmsActivity playlist picker (DialogChoiceListener kind 0) once a sync of the chosen
 * playlist is queued: makes it the session's active playlist and reloads the screen for it, as
 * FilmsActivity.applyPlaylist does. A later pick bumps FilmsActivity.groupNames, so a switch whose
 * generation is no longer current, or whose profile is no longer the active one, does nothing.
 */
public final class PlaylistSwitchRunnable implements Runnable {
    public final FilmsActivity activity;
    public final long generation;
    public final SessionManager session;
    public final long ownerId;
    public final long playlistId;
    public final int kind;

    public PlaylistSwitchRunnable(FilmsActivity activity, long generation, SessionManager session, long ownerId,
                                  long playlistId, int kind) {
        this.activity = activity;
        this.generation = generation;
        this.session = session;
        this.ownerId = ownerId;
        this.playlistId = playlistId;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (activity.isFinishing() || activity.groupNames.get() != generation) {
            return;
        }
        if (session.getActiveUserId() != ownerId) {
            return;
        }
        session.setActivePlaylistId(playlistId, true);
        activity.handlePlaylistChange(playlistId);
    }
}
