/*
 * A Runnable with two roles, chosen by constructor argument order. (adapter, film, key) starts a
 * VOD info request for a search result; (adapter, key, film) writes a fetched film back into the
 * SearchResultAdapter. Both use key to find the row and to track it in the adapter's fetchingKeys
 * and loadedKeys.
 */
package app.epg3;

import app.content.InfoMapper;
import app.onboarding.callbacks.ActivityAction;

import com.albevo.wave_iptv.FilmEntity;

public final class MetadataUpdateTask implements Runnable {
    /**
     * 0 requests metadata and 1 applies it; the value is fixed by which constructor ran.
     */
    public final int mode;
    public final SearchResultAdapter adapter;
    public final FilmEntity film;
    public final String key;

    public MetadataUpdateTask(SearchResultAdapter adapter, FilmEntity film, String key) {
        this.mode = 0;
        this.adapter = adapter;
        this.film = film;
        this.key = key;
    }

    public MetadataUpdateTask(SearchResultAdapter adapter, String key, FilmEntity film) {
        this.mode = 1;
        this.adapter = adapter;
        this.key = key;
        this.film = film;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                try {
                    // The request is given film.type. Results go to ActivityAction and failures to
                    // InfoMapper, and both receive the adapter, the film and the key.
                    this.adapter.apiClient.getVodInfo(this.film.type)
                            .thenAccept(new ActivityAction(this.adapter, this.film, this.key, 8))
                            .exceptionally(new InfoMapper(this.adapter, this.film, this.key, 1));
                } catch (Exception e) {
                    // An exception thrown while starting the request releases the key here,
                    // because no callback has been attached for it.
                    this.adapter.fetchingKeys.remove(this.key);
                    this.adapter.scheduleRefresh();
                }
                return;
            default:
                // The row is looked up by key at apply time, since its position may have moved
                // after the request. The payload lets the adapter bind a partial update.
                int position = this.adapter.indexOfKey(this.key);
                if (position != -1) {
                    this.adapter.items.set(position, this.film);
                    this.adapter.notifyItemChanged(position, "metadata_update");
                }
                // The key is marked loaded and released even when no row matched, then the
                // adapter's delayed refresh is scheduled (as after a series fetch).
                this.adapter.loadedKeys.add(this.key);
                this.adapter.fetchingKeys.remove(this.key);
                this.adapter.scheduleRefresh();
                return;
        }
    }
}
