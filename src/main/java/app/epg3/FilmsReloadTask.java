/*
 * Deferred reload for the films screen. It drops its own pending entry, then starts
 * trackSeriesLoad for its category, playlist and label only while the screen is alive, resumed and
 * focused, and the session and search still match what the task was created for. Every early exit
 * removes the loading state kept under cacheKey.
 */
package app.epg3;

import com.albevo.wave_iptv.FilmsActivity;

import account.SessionManager;
import app.core.AppUtils;

public final class FilmsReloadTask implements Runnable {
    public final FilmsActivity films;
    public final String cacheKey;
    public final String searchText;
    public final long playlistId;
    public final long categoryId;
    public final String label;

    public FilmsReloadTask(long playlistId, long categoryId, FilmsActivity films,
                    String cacheKey, String searchText, String label) {
        this.films = films;
        this.cacheKey = cacheKey;
        this.searchText = searchText;
        this.playlistId = playlistId;
        this.categoryId = categoryId;
        this.label = label;
    }

    @Override
    public void run() {
        films.entityCache.remove(cacheKey, this);
        if (films.isFinishing() || films.isDestroyed()) {
            films.loadingStates.remove(cacheKey);
            return;
        }
        SessionManager sm = films.playlistSession;
        // Falls back to the application-wide session when the activity has none.
        if (sm == null) sm = SessionManager.getInstance(films.getApplicationContext());

        // Requires auto-restore and that searchText equals the current query after cacheExpiry,
        // ignoring case.
        boolean pendingAutoRestore = films.autoRestore
                && searchText.equalsIgnoreCase(FilmsActivity.cacheExpiry(films.searchQuery));
        // The playlist check is skipped when the menu groups by playlist.
        boolean matchesMenuLayout = "grouped_by_playlist".equals(
                AppUtils.getGroupMenuLayout(films))
                || sm.getActivePlaylistId() == playlistId;

        // Only continue the load while the session and screen state still match this task
        if (sm.getActiveUserId() != categoryId || !pendingAutoRestore
                || !matchesMenuLayout || !films.isResumedAndFocused()) {
            films.loadingStates.remove(cacheKey);
            return;
        }

        films.trackSeriesLoad(categoryId, playlistId, label);
    }
}
