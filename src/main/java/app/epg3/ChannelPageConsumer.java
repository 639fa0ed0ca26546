/*
 * Applies the outcome of one asynchronous page load to a FilmsActivity group list. Kind 0 receives
 * the loaded List and any other kind receives a Throwable. Each instance captures the playlist,
 * group, query and refresh token when the load starts. On delivery, the page is applied only if
 * isCurrentRequest still matches, refreshVersion still equals the token and the DownloadTask is
 * still in groupResults, so stale pages are dropped. Applied items go into the DownloadTask's
 * shared item list and, when that task is the current one, into the visible adapter.
 */
package app.epg3;

import android.view.animation.DecelerateInterpolator;

import io.reactivex.functions.Consumer;
import com.albevo.wave_iptv.FilmsActivity;

import java.util.ArrayList;
import java.util.List;

// CALLBACK : CHARGEMENT D'UNE PAGE D'ITEMS
// ─────────────────────────────────────────────────────────────────────────────
public final class ChannelPageConsumer implements Consumer {
    public final FilmsActivity activity;
    public final DownloadTask pageState;
    public final long playlistId;
    public final long groupId;
    public final String query;
    /**
     * This is the activity's refreshVersion when the load started. Any different refreshVersion at
     * delivery makes this page stale.
     */
    public final long requestToken;
    /**
     * 0 selects the success path, where the payload is cast to List. Any other value selects the
     * error path, where it is cast to Throwable.
     */
    public final int kind;

    public ChannelPageConsumer(FilmsActivity activity, DownloadTask pageState, long playlistId, long groupId, String query, long request, int v) {
        this.kind = v;
        this.activity = activity;
        this.pageState = pageState;
        this.playlistId = playlistId;
        this.groupId = groupId;
        this.query = query;
        this.requestToken = request;
    }

    // requestToken capturé au lancement → comparé à refreshVersion
    @Override
    public final void accept(Object t) {
        switch (kind) {
            case 0:
                List newItems = (List) t;
                DecelerateInterpolator DECELERATE_INTERPOLATOR = FilmsActivity.DECELERATE_INTERPOLATOR;
                // This is reset before the staleness check, so it is cleared even when the page is
                // then discarded.
                this.pageState.cancelled = false;
                final FilmsActivity activity = this.activity;
                if (activity.isCurrentRequest(this.playlistId, this.groupId, this.query) && this.requestToken == activity.refreshVersion && activity.groupResults.contains(pageState)) {
                    if (!newItems.isEmpty()) {

                        ArrayList items = this.pageState.items;
                        if (!newItems.isEmpty()) {
                            items.addAll(newItems);
                            // endIndex follows the accumulated size: 40 stored items plus a page
                            // of 20 gives 60.
                            this.pageState.endIndex = items.size();
                        }

                        this.pageState.done = this.pageState.endIndex < this.pageState.startIndex;
                        // Ne mettre à jour l'adapter que si currentItemId correspond à cette page
                        FilmAdapter groupAdapter = activity.groupAdapter;
                        // Only the page whose id equals currentItemId reaches the visible adapter.
                        // Other pages still accumulate in pageState.items.
                        if (groupAdapter != null && this.pageState.id == activity.currentItemId) {
                            groupAdapter.appendItems(newItems);
                        }
                        // The count view is hidden only for the activity's contentLoader2 task.
                        if (this.pageState == activity.contentLoader2) {
                            activity.hideCountView();
                        }
                    } else {
                        this.pageState.done = false;
                    }
                }

                break;
            default:
                // On the error path, cancelled is reset exactly as on success, and no other
                // pageState field changes.
                Throwable error = (Throwable) t;
                DecelerateInterpolator interpolator = FilmsActivity.DECELERATE_INTERPOLATOR;
                this.pageState.cancelled = false;
                FilmsActivity activity1 = this.activity;
                if (activity1.isCurrentRequest(this.playlistId, this.groupId, this.query) && this.requestToken == activity1.refreshVersion) {
                    activity1.groupResults.contains(pageState);
                }
        }
    }
}
