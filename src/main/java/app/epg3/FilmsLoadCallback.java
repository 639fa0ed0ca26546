/*
 * Receives results of a films grid load, tied to one request by its request id, category id and
 * query. Every branch first calls isCurrentRequest, so results of a superseded request change
 * nothing. Mode 0 handles a load error, mode 1 a total item count, and any other mode a paging
 * error.
 */
package app.epg3;

import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wavetvplayer.R;

import io.reactivex.functions.Consumer;

public final class FilmsLoadCallback implements Consumer {
    /**
     * 0 takes a Throwable from the main load, 1 takes an Integer total, and any other value takes
     * a Throwable from paging.
     */
    public final int mode;
    public final FilmsActivity activity;
    public final long requestId;
    public final long categoryId;
    public final String query;

    public FilmsLoadCallback(FilmsActivity filmsActivity, long requestId, long categoryId, String query, int i) {
        this.mode = i;
        this.activity = filmsActivity;
        this.requestId = requestId;
        this.categoryId = categoryId;
        this.query = query;
    }

    @Override
    public final void accept(Object value) {
        switch (this.mode) {
            case 0:
                Throwable th = (Throwable) value;
                DecelerateInterpolator interpolator = FilmsActivity.DECELERATE_INTERPOLATOR;
                // An error is shown only if canShowRow also allows the activity's current content
                // type; otherwise it is ignored even for the current request.
                if (this.activity.isCurrentRequest(this.requestId, this.categoryId, this.query) && this.activity.canShowRow(this.activity.contentType)) {
                    this.activity.loadingMore = false;
                    this.activity.hasMore = false;
                    this.activity.contentPending = false;
                    // On error, paging stops, the comparator marks this request failed, the
                    // error text shows and the grid is hidden (8 is GONE).
                    this.activity.contentComparator.markFailed(this.requestId);
                    if (this.activity.emptyMessageView != null) {
                        this.activity.setLoadingVisibility(0, false);
                        this.activity.emptyMessageView.setText(this.activity.getString(R.string.vod_all_grid_error));
                    }
                    this.activity.contentRecycler.setVisibility(View.GONE);
                    this.activity.resetBackdrop();
                }
                return;
            case 1:
                Integer countValue = (Integer) value;
                DecelerateInterpolator interpolator2 = FilmsActivity.DECELERATE_INTERPOLATOR;
                if (this.activity.isCurrentRequest(this.requestId, this.categoryId, this.query)) {
                    FilmsActivity filmsActivity = this.activity;
                    filmsActivity.totalCount = countValue.intValue();
                    // hasMore compares the items loaded so far with the new total. For example, 40
                    // loaded of 120 keeps paging on, while 120 of 120 turns it off.
                    this.activity.hasMore = this.activity.loadedCount < this.activity.totalCount;
                    this.activity.updateLoadingState(0);
                    if (!this.activity.gridActive && this.activity.hasMore) {
                        View contentRecycler = this.activity.contentRecycler;
                        // When the list cannot scroll further down (1 is down), scrolling can't
                        // ask for more items, so a FilmsActionRunnable is posted on the recycler
                        // instead. This is skipped while gridActive is set.
                        if (contentRecycler != null && !contentRecycler.canScrollVertically(1)) {
                            this.activity.contentRecycler.post(new FilmsActionRunnable(this.activity, 28));
                            return;
                        }
                    }
                    return;
                }
                return;
            default:
                Throwable th2 = (Throwable) value;
                DecelerateInterpolator interpolator3 = FilmsActivity.DECELERATE_INTERPOLATOR;
                if (this.activity.isCurrentRequest(this.requestId, this.categoryId, this.query)) {
                    // A paging error only stops further pages; the items already loaded and the
                    // grid stay as they are.
                    this.activity.hasMore = false;
                    return;
                }
                return;
        }
    }
}
