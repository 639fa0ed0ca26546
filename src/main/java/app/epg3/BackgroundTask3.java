/*
 * Wraps one of two jobs in a Runnable, chosen by kind when it is built: kind 0 starts a search on
 * a GlobalSearchActivity's results loader, and kind 1 applies a finished result to a settings view
 * model. Both constructors pack their arguments into the same generic fields, so each field means
 * something different per kind. run() casts the fields back to the types its constructor stored.
 * Search failures are passed to the UI thread through runOnUiThread.
 */
package app.epg3;

import com.albevo.wave_iptv.GlobalSearchActivity;
import com.albevo.wave_iptv.privavia.ui.PrivaViaSettingsViewModel;

import app.util.ArrayUtils;

import java.io.Serializable;
import java.util.ArrayList;

import kotlin.Pair;
import kotlin.jvm.functions.Function1;

public final class BackgroundTask3 implements Runnable {
    public final int kind;

    /**
     * The same slot holds different data per kind. list is the address ArrayList for kind 0 and a
     * Pair for kind 1. query is the query String or a Throwable. callback is a name String or a
     * Function1.
     */
    public final Object target;
    public final boolean flag;
    public final long id1;
    public final long id2;
    public final Serializable list;
    public final Serializable query;
    public final Object callback;
    public final Object text;

    /** kind=0 : runs a search. */
    public BackgroundTask3(GlobalSearchActivity activity, boolean startTextSearch, long queryHash, long locationId, ArrayList addresses, String query, String name, String timestamp) {
        this.kind = 0;
        this.target = activity;
        this.flag = startTextSearch;
        this.id1 = queryHash;
        this.id2 = locationId;
        this.list = addresses;
        this.query = query;
        this.callback = name;
        this.text = timestamp;
    }

    /** kind=1 : delivers a result to the view model. */
    public BackgroundTask3(PrivaViaSettingsViewModel viewModel, long generation, long queryHash, boolean pairNull, Pair pair, Throwable throwable, Function1 callback, Object timestamp) {
        this.kind = 1;
        this.target = viewModel;
        this.id1 = generation;
        this.id2 = queryHash;
        this.flag = pairNull;
        this.list = pair;
        this.query = throwable;
        this.callback = callback;
        this.text = timestamp;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                GlobalSearchActivity activity = (GlobalSearchActivity)target;
                ArrayList addresses = (ArrayList)list;
                String query = (String)this.query;
                String name = (String)this.callback;
                String timestamp = (String)this.text;

                int searchMode = GlobalSearchActivity.DEFAULT_FLAGS;

                try {
                    // The start time is taken here, before the loader call, and passed along with
                    // the request.
                    long startTime = System.currentTimeMillis();
                    long queryHash = id1;
                    long locationId = id2;

                    // When flag is set, the whole id list goes to startSearchByIds. Otherwise only
                    // the first element is used.
                    if (flag) {
                        activity.resultsLoader.startSearchByIds(queryHash, locationId, addresses, query, name, 0, 20, startTime, timestamp);
                        return;
                    }

                    // An empty list throws IndexOutOfBoundsException here, and a null element
                    // fails on unboxing. Both are caught below and reported instead of escaping
                    // run().
                    long firstId = (Long)addresses.get(0);
                    activity.resultsLoader.startSearch(queryHash, locationId, firstId, query, name, 0, 20, startTime, timestamp);
                    return;
                } catch (Exception e) {
                    // Any exception from either loader call ends up here. It is posted to the UI
                    // thread as a SearchErrorRunnable together with the activity.
                    activity.runOnUiThread(new SearchErrorRunnable(activity, e, 0));
                    return;
                }
            }
            default: {
                PrivaViaSettingsViewModel viewModel = (PrivaViaSettingsViewModel)target;
                Pair pair = (Pair)list;
                Throwable throwable = (Throwable)this.query;
                Function1 callback = (Function1)this.callback;
                Object timestamp = this.text;

                long generation = this.id1;
                long queryHash = this.id2;
                boolean pairNull = this.flag;
                // If the generation and query hash no longer match the view model's current ones,
                // the result is dropped. In that case busy is left untouched.
                if (!viewModel.isCurrent(generation, queryHash)) {
                    return;
                }

                // busy is cleared before any branch, so error, success and refresh all leave it
                // false.
                viewModel.busy.setValue(Boolean.FALSE);
                // The result is used when the caller marked the pair as null or the view model
                // accepts it. An invalid pair instead triggers refresh(false).
                if (pairNull || viewModel.isValid(pair)) {
                    if (throwable != null) {
                        viewModel.reportState.setValue(ArrayUtils.errorMessageRes(throwable));
                        // After the error state is set, a positive pendingJobId leads to cancel().
                        // The success callback is not run on an error.
                        if (viewModel.pendingJobId > 0L) {
                            viewModel.cancel();
                            return;
                        }
                    } else {
                        // Only the error-free path reaches the callback, which receives the stored
                        // timestamp object.
                        callback.invoke(timestamp);
                    }
                } else {
                    viewModel.refresh(false);
                }
                return;
            }
        }
    }
}
