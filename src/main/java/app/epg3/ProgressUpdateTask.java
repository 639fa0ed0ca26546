/*
 * UI callback with two kinds whose fields are reused. Kind 0 applies a loaded FilmProgressEntity
 * to FilmDetailsActivity's progress button when there is no error and the result still matches the
 * request. Kind 1 writes a loaded expiry string to PlaylistGeneralFragment's static cache and
 * shows it, with token holding the user id, contentId the playlist id and sessionId the expiry
 * value.
 */
package app.epg3;

import android.view.View;

import com.albevo.wave_iptv.FilmDetailsActivity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.PlaylistGeneralFragment;
import com.albevo.wave_iptv.entity.FilmProgressEntity;

import account.SessionManager;

public final class ProgressUpdateTask implements Runnable {

    public final int kind;

    public final Object owner;
    public final Object extra;
    public final long token;
    public final long contentId;
    public final long sessionId;
    public final int itemId;
    public final Object payload;

    public ProgressUpdateTask(FilmDetailsActivity filmDetailsActivity, Throwable th, long j, long j2, long j3, int i, FilmProgressEntity filmProgressEntity) {
        this.kind = 0;
        this.owner = filmDetailsActivity;
        this.extra = th;
        this.token = j;
        this.contentId = j2;
        this.sessionId = j3;
        this.itemId = i;
        this.payload = filmProgressEntity;
    }

    @Override
    public final void run() {
        int i = this.kind;
        long j = this.sessionId;
        Object obj = this.payload;
        Object obj2 = this.extra;
        Object obj3 = this.owner;
        switch (i) {
            case 0:
                FilmDetailsActivity filmDetailsActivity = (FilmDetailsActivity) obj3;
                Throwable th = (Throwable) obj2;
                FilmProgressEntity filmProgressEntity = (FilmProgressEntity) obj;
                if (th == null) {
                    // Stale results are dropped: the request sequence must equal token, the
                    // activity must be alive, and its user and playlist ids must equal contentId
                    // and sessionId.
                    if (this.token == filmDetailsActivity.requestSequence && !filmDetailsActivity.isFinishing() && !filmDetailsActivity.isDestroyed() && filmDetailsActivity.userId == this.contentId && filmDetailsActivity.playlistId == j) {
                        FilmEntity filmEntity = filmDetailsActivity.film;
                        // The film type must also equal itemId, and the session's active user must
                        // still be contentId.
                        if (filmEntity != null && filmEntity.type == this.itemId && SessionManager.getInstance(filmDetailsActivity).getActiveUserId() == this.contentId) {
                            FilmProgressEntity filmProgressEntity2 = filmDetailsActivity.pendingProgress;
                            // Pending local progress is discarded only if the loaded entry is at
                            // least as new. With pending at 500, a loaded entry at 500 wins, while
                            // one at 400 leaves the pending one displayed.
                            if (filmProgressEntity2 != null && filmProgressEntity != null && filmProgressEntity.updatedAt >= filmProgressEntity2.updatedAt) {
                                filmDetailsActivity.pendingProgress = null;
                            }
                            FilmProgressEntity filmProgressEntity3 = filmDetailsActivity.pendingProgress;
                            if (filmProgressEntity3 == null) {
                                filmProgressEntity3 = filmProgressEntity;
                            }
                            // Shows pending progress when present, otherwise the loaded entry,
                            // which may be null.
                            filmDetailsActivity.updateProgressButton(filmProgressEntity3);
                        }
                    }
                    return;
                }
                int defaultState = FilmDetailsActivity.DEFAULT_STATE;
                // With a throwable, nothing is applied.
                return;
            default:
                PlaylistGeneralFragment playlistGeneralFragment = (PlaylistGeneralFragment) obj3;
                View view = (View) obj2;
                String str = (String) obj;
                int i2 = this.itemId;
                long j2 = this.token;
                long j3 = this.contentId;
                // The static expiry cache is written, and isLoadingExpiry cleared, only for the
                // still-current request. A stale result leaves both untouched.
                if (playlistGeneralFragment.isCurrentExpiryRequest(i2, j2, j3, view)) {
                    PlaylistGeneralFragment.cachedExpirationDateStr = str;
                    // The expiry timestamp is carried in sessionId.
                    PlaylistGeneralFragment.cachedExpirationDate = j;
                    PlaylistGeneralFragment.cachedExpiryUserId = j2;
                    PlaylistGeneralFragment.cachedExpiryPlaylistId = j3;
                    playlistGeneralFragment.showExpiryInfo();
                    PlaylistGeneralFragment.isLoadingExpiry = false;
                    return;
                }
                return;
        }
    }

    public ProgressUpdateTask(PlaylistGeneralFragment playlistGeneralFragment, long j, long j2, int i, View view, String str, long j3) {
        this.kind = 1;
        this.owner = playlistGeneralFragment;
        this.token = j;
        this.contentId = j2;
        this.itemId = i;
        this.extra = view;
        this.payload = str;
        this.sessionId = j3;
    }
}
