// The end of FilmAdapter.onItemFocused that cannot compile here, set apart as it is, out of the build: after the
// details are shown, an incomplete film or series starts a details lookup whose result goes to DetailsLookupCallback,
// a class that exists nowhere (neither FilmAdapter nor FilmsActivity has such a details fetch).
package films.adapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.core.BackgroundExecutor;
import app.ui.DeferredAction;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;

final class FilmAdapterUnbuiltKinds {
    /** onItemFocused(holder, item, bindTime, version), after "if (detailsComplete || isStalker) return;" (word for word: "this" and the fields are the adapter's). */
    static void detailsLookup(FilmAdapter self, FilmViewHolder holder, Object item, long bindTime, long version, boolean isFilm) {
        long contentId = getContentId(item);
        long secondaryId;
        if (isFilm) {
            secondaryId = ((FilmEntity) item).endTime;
        } else if (item instanceof SerieEntity) {
            secondaryId = ((SerieEntity) item).episodeNumber;
        } else {
            secondaryId = -1;
        }
        DetailsLookupCallback callback = new DetailsLookupCallback(this, holder, item, bindTime, version);
        HashMap pending = (HashMap) posterLoader.b;
        // A lookup needs both ids to be positive. Otherwise the callback receives null at once.
        if (contentId > 0 && secondaryId > 0) {
            // The key joins both ids; for example, user 123 and playlist 45 give "123:45".
            String key = contentId + ":" + secondaryId;
            // A result already recorded for this key is delivered synchronously.
            Boolean cached = (Boolean) ((HashMap) posterLoader.f).get(key);
            if (cached != null) {
                callback.accept(cached);
                return;
            }
            List waiting = (List) pending.get(key);
            // Lookups are coalesced: a later focus on the same key joins the waiting list instead
            // of starting a second task.
            if (waiting != null) {
                waiting.add(callback);
                return;
            }
            // First request for this key: queue the callback and start the lookup
            ArrayList<Object> queue = new ArrayList<>();
            queue.add(callback);
            pending.put(key, queue);
            // The loader's current c value travels with the task, together with the key under
            // which the callbacks wait.
            int loaderGeneration = posterLoader.c;
            BackgroundExecutor.execute(new DeferredAction(posterLoader, secondaryId, contentId, loaderGeneration, key));
            return;
        }
        callback.accept(null);
    }
}
