package app.epg3;

import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;

/**
 * Background step of SearchResultAdapter's detail queue (processQueue, kind 13): starts the details
 * fetch for the queued item, a film or a series, bare or wrapped in a SearchResult, then posts
 * ControllerActionRunnable kind 1 to the adapter's main handler, which frees the in-flight slot and
 * takes the next key. A throw here goes to processQueue's exceptionally handler (ResultMapper kind
 * 10), which frees the slot instead.
 */
public final class QueuedDetailsTask implements Runnable {
    public final SearchResultAdapter adapter;
    public final Object item;
    public final String key;
    public final int kind;

    public QueuedDetailsTask(SearchResultAdapter adapter, Object item, String key, int kind) {
        this.adapter = adapter;
        this.item = item;
        this.key = key;
        this.kind = kind;
    }

    @Override
    public final void run() {
        Object entity = item instanceof SearchResult ? ((SearchResult) item).payload : item;
        if (entity instanceof FilmEntity) {
            adapter.fetchFilmDetails((FilmEntity) entity, key);
        } else if (entity instanceof SerieEntity) {
            adapter.fetchSerieDetails((SerieEntity) entity, key);
        }
        adapter.mainHandler.post(new ControllerActionRunnable(adapter, 1));
    }
}
