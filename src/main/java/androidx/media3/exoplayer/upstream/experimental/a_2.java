package androidx.media3.exoplayer.upstream.experimental;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import androidx.media3.common.util.Clock;

import c7.c_2;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.database.connection.PersistentConnectionImpl;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.PlaylistSettingsFragment;
import com.albevo.wave_iptv.simkl.persistence.SimklDao;
import com.albevo.wave_iptv.viewmodels.VodBrowseBackdropViewModel;

import app.dao.ProgressAction;

import app.epg3.FilmsActionRunnable;
import app.epg3.GroupRefreshRunnable;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;

import stalker.ProgressListener;

import app.ui.StreamKey;

import v6.j_2;

/**
 * Holds one long and one target object for several callbacks. For accept(), the kind in a selects
 * the behaviour.
 */
public final class a_2 implements SlidingWeightedAverageBandwidthStatistic.SampleEvictionFunction, c_2, OnFailureListener, Consumer, ProgressListener, ProgressAction {
    public final int a;
    public final long b;
    public final Object c;

    public a_2(long value, Object target, int kind) {
        super();
        this.a = kind;
        this.b = value;
        this.c = target;
    }

    /**
     * Same fields as the constructor above, with the arguments in a different order.
     */
    public a_2(Object target, long value, int kind) {
        super();
        this.a = kind;
        this.c = target;
        this.b = value;
    }

    /**
     * Always kind 6. The String argument is not stored.
     */
    public a_2(VodBrowseBackdropViewModel viewModel, long requestId, String unused) {
        this.a = 6;
        this.c = viewModel;
        this.b = requestId;
    }

    @Override  // stalker.ProgressListener
    public final void report(int progress) {
        PlaylistSettingsFragment fragment = (PlaylistSettingsFragment)this.c;
        Handler handler = fragment.mainHandler;
        // Without a fragment handler, progress is still posted to the main thread.
        if(handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }

        handler.post(new GroupRefreshRunnable(fragment, this.b, progress));
    }

    @Override  // app.dao.ProgressAction
    public final void accept(Object value) {
        switch(this.a) {
            case 3: {
                FilmsActivity activity = (FilmsActivity)this.c;
                long requestId = this.b;
                List items = (List)value;
                HashMap filters = activity.activeFilters;
                // Results from a superseded request, or arriving during a full reload or after
                // destroy, are dropped, and loadingMore is left as it was.
                if(!activity.clock.isCurrent(requestId)) {
                    return;
                }

                if(activity.dataLoading) {
                    return;
                }

                if(activity.destroyed) {
                    return;
                }

                if(!items.isEmpty()) {
                    activity.allItems.addAll(items);
                    activity.loadedCount = activity.loadedCount + items.size();
                    // Appending in place is only valid for the "date_ajout" order with no filter.
                    // Any other case re-sorts everything and hands the adapter a copy.
                    if("date_ajout".equals(activity.resolveSortKey(activity.sortOrder)) && !activity.isFilterActive && filters.isEmpty()) {
                        activity.gridAdapter2.appendItems(items);
                    }
                    else {
                        activity.sortItems(activity.allItems, filters);
                        activity.gridAdapter2.setItems(new ArrayList(activity.allItems));
                    }

                    activity.hasMore = activity.loadedCount < activity.totalCount;
                    if(activity.loadedCount >= activity.totalCount) {
                        activity.hasMore = false;
                    }

                    // Clamps the selection to the last loaded and shown item. For example, 30
                    // loaded and 25 shown gives 24. An empty adapter gives 0.
                    activity.updateSelectionPosition(Math.max(0, Math.min(activity.loadedCount - 1, Math.max(activity.gridAdapter2.items.size() - 1, 0))));
                    // Keep loading while the list is too short to scroll.
                    if(activity.hasMore && activity.contentRecycler != null && !activity.contentRecycler.canScrollVertically(1)) {
                        activity.contentRecycler.post(new FilmsActionRunnable(activity, 28));
                    }
                }
                else {
                    // An empty page ends paging even if totalCount says more exist.
                    activity.hasMore = false;
                }

                activity.loadingMore = false;
                return;
            }
            default: {
                VodBrowseBackdropViewModel viewModel = (VodBrowseBackdropViewModel)this.c;
                // Only the latest request may clear the backdrop. An older failure leaves the
                // current one alone.
                if(this.b == viewModel.requestId) {
                    viewModel.backdrop = null;
                    viewModel.backdropSource = null;
                    return;
                }

                return;
            }
        }
    }

    @Override  // c7.c_2
    public final Object apply(Object input) {
        String[] whereArgs = new String[2];
        j_2 transportContext = (j_2)this.c;
        SQLiteDatabase database = (SQLiteDatabase)input;
        ContentValues values = new ContentValues();
        // Upsert keyed by backend name and priority. Insert only when the update matched no row.
        values.put("next_request_ms", Long.valueOf(this.b));
        String backendName = whereArgs[0] = transportContext.a;
        s6.c_2 priority = transportContext.c;
        whereArgs[1] = String.valueOf(f7.a_2.a(priority));
        if(database.update("transport_contexts", values, "backend_name = ? and priority = ?", whereArgs) < 1) {
            values.put("backend_name", backendName);
            values.put("priority", Integer.valueOf(f7.a_2.a(priority)));
            database.insert("transport_contexts", null, values);
        }

        return null;
    }

    @Override  // io.reactivex.functions.Consumer
    public final Object apply(SimklDao dao) {
        StreamKey key = (StreamKey)this.c;
        dao.markRetry(key.ownerId, key.position, this.b, key.source);
        return null;
    }

    @Override  // SlidingWeightedAverageBandwidthStatistic.SampleEvictionFunction
    public final boolean shouldEvictSample(Deque samples) {
        return SlidingWeightedAverageBandwidthStatistic.a(this.b, ((Clock)this.c), samples);
    }

    @Override  // com.google.android.gms.tasks.OnFailureListener
    public final void onFailure(Exception exception) {
        PersistentConnectionImpl.e(((PersistentConnectionImpl)this.c), this.b, exception);
    }
}
