/*
 * Runnable with two jobs on FilmsActivity, picked by mode. Mode 0 warms the Glide cache with
 * poster images for the leading items of a list. Any other mode selects and clicks the first item.
 * It then either recounts a local favorites or history list, or starts a background fetch with
 * RxJava. That fetch runs on the io scheduler, reports on the main thread through
 * FilmsActivityHandler consumers, and is tracked by the activity's CompositeDisposable.
 */
package app.epg3;

import android.view.animation.DecelerateInterpolator;

import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wavetvplayer.R;

import java.util.HashSet;
import java.util.List;

public final class PosterTask implements Runnable {
    public final int mode;
    public final FilmsActivity activity;
    public final List items;

    public PosterTask(FilmsActivity activity, List items, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.items = items;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int mode = this.mode;
        List items = this.items;
        FilmsActivity activity = this.activity;
        switch (mode) {
            case 0:
                DecelerateInterpolator decelerateInterpolator = FilmsActivity.DECELERATE_INTERPOLATOR;
                // Preload the posters of the first few items
                int min = Math.min(8, items.size());
                // Caps the work at eight items; for a list of 3 the loop runs three times. The set
                // makes a URL shared by several items load only once.
                HashSet hashSet = new HashSet(min);
                for (int i = 0; i < min; i++) {
                    Object item = items.get(i);
                    // The URL comes from FilmEntity.releaseDate or SerieEntity.posterUrl; any
                    // other item type gives null and is skipped.
                    String url = item instanceof FilmEntity ? ((FilmEntity) item).releaseDate : item instanceof SerieEntity ? ((SerieEntity) item).posterUrl : null;
                    if (url != null && !url.isEmpty() && hashSet.add(url)) {
                        com.bumptech.glide.RequestBuilder request = com.bumptech.glide.Glide.with(activity).load(url);
                        // Failed loads show default_image, all disk cache strategies are used,
                        // memory cache stays on, and RGB_565 decoding is preferred.
                        com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions().error(R.drawable.default_image).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).format(com.bumptech.glide.load.DecodeFormat.PREFER_RGB_565).skipMemoryCache(false);
                        // Sets a 30000 ms HTTP timeout and a size taken from the poster dimension
                        // resources. Low priority and preload() fetch into the cache without
                        // binding to a view.
                        request.apply(options.set(com.bumptech.glide.load.model.stream.HttpGlideUrlLoader.TIMEOUT, 30000).override(activity.getResources().getDimensionPixelSize(R.dimen.vod_grid_poster_inner_width), activity.getResources().getDimensionPixelSize(R.dimen.vod_grid_poster_height)).dontAnimate().priority(com.bumptech.glide.Priority.LOW)).preload();
                    }
                }
                return;
            default:
                // The first item is only selected and clicked when a layout manager is attached
                // and the list is non-empty.
                if (activity.contentRecycler.getLayoutManager() != null && !items.isEmpty()) {
                    activity.selectItem(items.get(0));
                    activity.dispatchEntityClick(0, items.get(0));
                }
                // Favorites and history are counted locally: gridAdapter2's items if that adapter
                // exists, else allItems. Paging then ends and page 0 reloads, with no background
                // fetch.
                if (activity.favoritesMode || activity.historyMode) {
                    FilmAdapter gridAdapter2 = activity.gridAdapter2;
                    activity.totalCount = gridAdapter2 != null ? gridAdapter2.items.size() : activity.allItems.size();
                    activity.hasMore = false;
                    activity.reloadPage(0);
                    return;
                }
                io.reactivex.disposables.CompositeDisposable compositeDisposable = activity.compositeDisposable;
                com.google.firebase.crashlytics.internal.common.DeferredCall callable = new com.google.firebase.crashlytics.internal.common.DeferredCall(activity, 8);
                // The DeferredCall callable runs on the io scheduler; observeOn below moves its
                // outcome to the main thread.
                io.reactivex.Single source = io.reactivex.Single.fromCallable(callable).subscribeOn(io.reactivex.schedulers.Schedulers.io());
                io.reactivex.Scheduler scheduler = io.reactivex.android.schedulers.AndroidSchedulers.mainThread();
                FilmsActivityHandler resultHandler = new FilmsActivityHandler(activity, 13);
                FilmsActivityHandler errorHandler = new FilmsActivityHandler(activity, 14);
                // ConsumerSingleObserver takes the success consumer first and the error consumer
                // second.
                io.reactivex.internal.observers.ConsumerSingleObserver observer = new io.reactivex.internal.observers.ConsumerSingleObserver(resultHandler, errorHandler);
                // NullPointerException is rethrown unchanged; any other Throwable from subscribing
                // is wrapped with the message "subscribeActual failed".
                try {
                    source.observeOn(scheduler).subscribe(observer);
                } catch (NullPointerException e) {
                    throw e;
                } catch (Throwable th) {
                    throw kotlin.collections.unsigned.CommonHelpers.subscriptionFailure(th, "subscribeActual failed", th);
                }
                // Adding the observer lets disposing compositeDisposable cancel a still-pending
                // fetch.
                compositeDisposable.add(observer);
                return;
        }
    }
}
