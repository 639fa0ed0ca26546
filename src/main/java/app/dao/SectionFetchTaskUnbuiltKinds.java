// Lines of SectionFetchTask.run (the Simkl home sections of My Wave, source mode 4, built by
// MyWaveViewModel.refresh) whose recovered text cannot compile here: they read SyncRepository.buildHomeSections,
// toSearchResults, linkEntries and buildItems, a Simkl home-section builder (section lists per key, batch search
// queries, entry links, item building) that no class of the tree has or shows. Set apart as they are, out of the
// build; run() keeps its session/cache, generation and hero steps over no sections.
package app.dao;

import android.content.Context;

import app.content.ListPair;
import app.content.MyWaveLookup;
import app.sync.SyncImporter;
import app.ui.ContentType;
import app.ui.ItemHost;
import app.ui.MediaItem2;
import app.ui.SectionData;
import app.ui.SectionId;
import app.ui.StreamKey;
import app.ui.SyncRepository;

import com.albevo.wavetvplayer.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

final class SectionFetchTaskUnbuiltKinds {
    static ArrayList<SectionData> buildSections(SyncRepository service, StreamKey session, ContentType sessionRef, long requestId, long pageSize, ItemHost query) throws Exception {
        LinkedHashMap<String, List<JSONObject>> sections = service.buildHomeSections(session, sessionRef);
        LinkedHashMap<String, String> titles = new LinkedHashMap<>();
        Context ctx = service.context;
        // Section keys not listed here and not matching a pinned list get a null title.
        titles.put("continue", ctx.getString(R.string.privavia_section_continue));
        titles.put("upnext", ctx.getString(R.string.privavia_section_up_next));
        titles.put("start", ctx.getString(R.string.privavia_section_start));
        titles.put("watchlist", ctx.getString(R.string.privavia_section_watchlist));
        titles.put("history", ctx.getString(R.string.privavia_section_history));
        titles.put("week", ctx.getString(R.string.simkl_trending_week));
        titles.put("month", ctx.getString(R.string.simkl_trending_month));
        SyncImporter store = (SyncImporter) ((SyncManager) service.prefs).generation;
        // A pinned list is keyed "list:" plus its id. Its title is its name, else its title, else
        // "".
        for (JSONObject pin : (List<JSONObject>) store.listEntries(session, "pins")) {
            titles.put("list:" + MediaRef.readTrimmedId(pin, "id"),
                pin.optString("name", pin.optString("title", "")));
        }

        ArrayList<SectionData> out = new ArrayList<>();
        ArrayList batches = new ArrayList<>();
        for (List<JSONObject> items : sections.values()) {
            // Only the first 40 items of each section are resolved. Batches follow the sections'
            // insertion order, which the loop below relies on when it reads results by index.
            batches.add(SyncRepository.toSearchResults(items.subList(0, Math.min(40, items.size()))));
        }
        ArrayList allMeta = service.loadBindings(session, sessionRef, pageSize);
        // Blocks this thread until the batch lookup finishes.
        ListPair tvList = (ListPair) ((MyWaveLookup) service.handler).fetchBatchAsync(sessionRef, batches, allMeta, requestId, pageSize, query).get();
        service.linkEntries(tvList.second);
        int idx = 0;
        for (Map.Entry<String, List<JSONObject>> entry : sections.entrySet()) {
            SectionId sectionId = SectionId.ofRemote("simkl", entry.getKey());
            List<JSONObject> full = entry.getValue();
            // Uses the same 40-item window as the batch, so items line up with their results.
            List<JSONObject> window = full.subList(0, Math.min(40, full.size()));
            ArrayList batchResults = tvList.first;
            int currentIdx = idx++;
            // Records the full section size, not the window. For example, 120 items show 40 but
            // store 120.
            ArrayList<MediaItem2> items = service.buildItems(window, (List) batchResults.get(currentIdx), sessionRef, query);
            ((ConcurrentHashMap) service.traktClient).put(sessionRef + ":" + sectionId.toKey(), full.size());

            // Empty sections are dropped. idx has already advanced, so later sections still read
            // their own results.
            if (!items.isEmpty()) {
                out.add(new SectionData(sectionId, titles.get(entry.getKey()), items));
            }
        }
        return out;
    }
}
