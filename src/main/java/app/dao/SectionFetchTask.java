/*
 * Serves two roles depending on the constructor. As a SyncJob, run builds the home screen sections
 * for a session: it resets caches when the session label changes, then groups items by section and
 * gives each a title. Up to 40 items per section are resolved through one batch lookup, and run
 * then checks that the sync generation is still current. Finally it collects distinct playable
 * hero items. As a Continuation, then schedules a SyncCallable after a successful task.
 */
package app.dao;

import android.content.Context;

import app.content.ListPair;
import app.content.MyWaveLookup;
import app.content.SyncCallable;
import app.epg3.ThrowHelper;
import app.film.FilmDaoImpl;
import app.sync.SyncImporter;
import app.sync3.ItemList;
import app.ui.ContentType;
import app.ui.ItemHost;
import app.ui.MediaItem2;
import app.ui.SectionData;
import app.ui.SectionId;
import app.ui.StreamKey;
import app.ui.SyncRepository;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.albevo.wavetvplayer.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

public final class SectionFetchTask implements SyncJob, Continuation {
    /**
     * Fields are typed Object because the two constructors store different types. run needs an
     * instance built by the first constructor and then one built by the second, since each casts
     * the fields back.
     */
    public final Object service;
    public final long requestId;
    public final Object sessionRef;
    public final long pageSize;
    public final Object query;
    public final long generation;

    /**
     * Constructor for run: limitCode is stored as requestId and limitStarts as pageSize.
     */
    public SectionFetchTask(SyncRepository service, long limitCode, ContentType sessionRef, long limitStarts, ItemHost query, long generation) {
        this.service = service;
        this.requestId = limitCode;
        this.sessionRef = sessionRef;
        this.pageSize = limitStarts;
        this.query = query;
        this.generation = generation;
    }

    @Override
    public Object run() throws InterruptedException, ExecutionException, JSONException {
        SyncRepository service = (SyncRepository) this.service;
        long requestId = this.requestId;
        ContentType sessionRef = (ContentType) this.sessionRef;
        long pageSize = this.pageSize;
        ItemHost query = (ItemHost) this.query;
        long generation = this.generation;

        StreamKey session = ((SyncManager) service.prefs).sessionById(requestId);
        // Drop the caches once the session label changed.
        if (!((String) service.traktSyncer).equals(session.toLabel())) {
            service.itemCache.clear();
            ((ConcurrentHashMap) service.flags).clear();
            ((ConcurrentHashMap) service.traktClient).clear();
            service.traktSyncer = session.toLabel();
        }

        // The iteration order of this LinkedHashMap decides both the section order and which batch
        // result belongs to which section.
        LinkedHashMap<String, List<JSONObject>> sections = service.buildHomeSections(session, sessionRef);
        LinkedHashMap<String, String> titles = new LinkedHashMap<>();
        Context ctx = service.context;
        // Only sections whose key has an entry here get a title; any other section gets a null
        // title.
        titles.put("continue", ctx.getString(R.string.privavia_section_continue));
        titles.put("upnext", ctx.getString(R.string.privavia_section_up_next));
        titles.put("start", ctx.getString(R.string.privavia_section_start));
        titles.put("watchlist", ctx.getString(R.string.privavia_section_watchlist));
        titles.put("history", ctx.getString(R.string.privavia_section_history));
        titles.put("week", ctx.getString(R.string.simkl_trending_week));
        titles.put("month", ctx.getString(R.string.simkl_trending_month));
        SyncImporter store = (SyncImporter) ((SyncManager) service.prefs).generation;
        // Each pinned list adds a title under "list:<id>", using its name, then its title, then
        // "".
        for (JSONObject pin : store.listEntries(session, "pins")) {
            titles.put("list:" + MediaRef.readTrimmedId(pin, "id"),
                pin.optString("name", pin.optString("title", "")));
        }

        ArrayList<SectionData> out = new ArrayList<>();
        ArrayList batches = new ArrayList<>();
        for (List<JSONObject> items : sections.values()) {
            // One batch per section, in map order, limited to the first 40 items.
            batches.add(SyncRepository.toSearchResults(items.subList(0, Math.min(40, items.size()))));
        }
        ArrayList allMeta = service.loadBindings(session, sessionRef, pageSize);
        // get() blocks until the batch lookup finishes, and a failure surfaces as
        // ExecutionException.
        ListPair tvList = (ListPair) ((MyWaveLookup) service.handler).fetchBatchAsync(sessionRef, batches, allMeta, requestId, pageSize, query).get();
        service.linkEntries(tvList.second);
        int idx = 0;
        for (Map.Entry<String, List<JSONObject>> entry : sections.entrySet()) {
            SectionId sectionId = SectionId.ofRemote("simkl", entry.getKey());
            List<JSONObject> full = entry.getValue();
            List<JSONObject> window = full.subList(0, Math.min(40, full.size()));
            ArrayList batchResults = tvList.first;
            // currentIdx pairs each section with its batch result by position, which works because
            // values() and entrySet() follow the same order.
            int currentIdx = idx++;
            ArrayList<MediaItem2> items = service.buildItems(window, (List) batchResults.get(currentIdx), sessionRef, query);
            ((ConcurrentHashMap) service.traktClient).put(sessionRef + ":" + sectionId.toKey(), full.size());

            // Sections that produced no items are left out of the result.
            if (!items.isEmpty()) {
                out.add(new SectionData(sectionId, titles.get(entry.getKey()), items));
            }
        }
        // If another sync started or the session is no longer current while this ran, the result
        // is discarded with a "session_changed" failure.
        if (((AtomicLong) service.syncState).get() != generation || !((SyncManager) service.prefs).isCurrent(session)) {
            ThrowHelper.throwFailure("session_changed");
            return null;
        }
        // Collect distinct playable items across all sections, up to the host's limit.
        LinkedHashMap<String, MediaItem2> unique = new LinkedHashMap<>();
        for (SectionData s : out) {
            for (MediaItem2 item : (List<MediaItem2>) s.items) {
                // Only distinct keys count toward heroCount, and the first item seen for a key
                // wins. With heroCount 5, a repeated key does not use up a slot.
                if (item.playable && unique.size() < query.heroCount) {
                    unique.putIfAbsent(item.buildKey(), item);
                }
            }
        }
        // Returns the hero items together with the ordered list of sections.
        return new app.ui.ListPair(new ArrayList<>(unique.values()), out);
    }

    @Override
    public Object then(Task task) throws Exception {
        FilmDaoImpl service = (FilmDaoImpl) this.service;
        ItemList sessionRef = (ItemList) this.sessionRef;
        String query = (String) this.query;
        // On success, a SyncCallable is scheduled on the service's executor. On failure,
        // handleDeviceUnlinked runs first and then the same exception is rethrown.
        if (task.isSuccessful()) {
            long requestId = this.requestId;
            long pageSize = this.pageSize;
            return Tasks.call((ExecutorService) service.executor, new SyncCallable(service, task, sessionRef, requestId, pageSize, generation, query));
        }
        task.getException();
        service.handleDeviceUnlinked(task.getException(), this.requestId, this.pageSize);
        throw task.getException();
    }

    /**
     * Constructor for use as a Continuation: query is the String passed on to SyncCallable, and
     * sessionRef is an ItemList.
     */
    public SectionFetchTask(FilmDaoImpl service, long requestId, long pageSize, ItemList sessionRef, long generation, String query) {
        this.service = service;
        this.requestId = requestId;
        this.pageSize = pageSize;
        this.sessionRef = sessionRef;
        this.generation = generation;
        this.query = query;
    }
}
