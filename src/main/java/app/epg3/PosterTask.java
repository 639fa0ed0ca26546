package app.epg3;

import android.view.animation.DecelerateInterpolator;

import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wavetvplayer.R;

import java.util.HashSet;
import java.util.List;

/**
 * Mode 0 preloads posters. Any other mode selects the first item and then finishes the page.
 */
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
                HashSet hashSet = new HashSet(min);
                for (int i = 0; i < min; i++) {
                    Object item = items.get(i);
                    // Films read the URL from releaseDate and series from posterUrl. Other item
                    // types give null and are skipped.
                    String url = item instanceof FilmEntity ? ((FilmEntity) item).releaseDate : item instanceof SerieEntity ? ((SerieEntity) item).posterUrl : null;
                    // The set skips duplicate URLs, so each image is requested once per run.
                    if (url != null && !url.isEmpty() && hashSet.add(url)) {
                        com.bumptech.glide.RequestBuilder request = com.bumptech.glide.Glide.with(activity).m(url);
                        s5.a_2 options = (com.bumptech.glide.request.RequestOptions) ((com.bumptech.glide.request.RequestOptions) ((com.bumptech.glide.request.RequestOptions) ((com.bumptech.glide.request.RequestOptions) new com.bumptech.glide.request.RequestOptions().error(R.drawable.default_image)).f(c5.m_2.b)).p(a5.a_2.PREFER_RGB_565)).skipMemoryCache(false);
                        request.a(((com.bumptech.glide.request.RequestOptions) ((com.bumptech.glide.request.RequestOptions) ((com.bumptech.glide.request.RequestOptions) options.C(h5.a_2.b, 30000)).v(activity.getResources().getDimensionPixelSize(R.dimen.vod_grid_poster_inner_width), activity.getResources().getDimensionPixelSize(R.dimen.vod_grid_poster_height))).g()).y(com.bumptech.glide.j_2.LOW)).T();
                    }
                }
                return;
            default:
                // Index 0 is touched only with a non-empty list and an attached layout manager.
                if (activity.contentRecycler.getLayoutManager() != null && !items.isEmpty()) {
                    activity.selectItem(items.get(0));
                    activity.dispatchEntityClick(0, items.get(0));
                }
                // Favorites and history are counted from memory: the total comes from
                // gridAdapter2's items when it exists, else from allItems, and hasMore is cleared.
                if (activity.favoritesMode || activity.historyMode) {
                    FilmCache gridAdapter2 = activity.gridAdapter2;
                    activity.totalCount = gridAdapter2 != null ? gridAdapter2.items.size() : activity.allItems.size();
                    activity.hasMore = false;
                    activity.reloadPage(0);
                    return;
                }
                pe.a_2 compositeDisposable = activity.compositeDisposable;
                com.google.firebase.crashlytics.internal.common.i_2 callable = new com.google.firebase.crashlytics.internal.common.i_2(activity, 8);
                ne.f_2 source = new we.b_2(callable, 1).e(cf.f_2.b);
                oe.e_2 scheduler = oe.b_2.a();
                GroupSelection2 resultHandler = new GroupSelection2(activity, 13);
                GroupSelection2 errorHandler = new GroupSelection2(activity, 14);
                ue.c_2 observer = new ue.c_2(resultHandler, errorHandler);
                // A NullPointerException is rethrown unchanged. Any other Throwable is wrapped
                // with the message first.
                try {
                    source.c(new xe.e_2(observer, scheduler));
                } catch (NullPointerException e) {
                    throw e;
                } catch (Throwable th) {
                    throw kotlin.collections.unsigned.a_2.f(th, "subscribeActual failed", th);
                }
                compositeDisposable.a(observer);
                return;
        }
    }
}
