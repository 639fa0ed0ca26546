/*
 * Loads one page of a Simkl home section starting at an offset. It rebuilds the sections, takes up
 * to 50 items from that offset, and resolves them through a single-batch lookup before building
 * display items. It fails if the sync state moved on meanwhile. Otherwise it returns the items
 * with the section's full size and the index where the page ended.
 */
package app.dao;

import app.content.ListPair;
import app.content.MyWaveLookup;
import app.epg3.ThrowHelper;
import app.ui.ContentType;
import app.ui.ItemHost;
import app.ui.MediaItem2;
import app.ui.SectionId;
import app.ui.StreamKey;
import app.ui.SyncRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

public final class SectionPageTask implements SyncJob {
    public final SyncRepository data;
    public final long requestId;
    public final SectionId section;
    public final int offset;
    public final ContentType sessionRef;
    public final long generation;
    public final ItemHost query;
    public final long limit;

    public SectionPageTask(SyncRepository data, long requestId, SectionId section, int offset,
                        ContentType sessionRef, long generation, ItemHost query, long limit) {
        this.data = data;
        this.requestId = requestId;
        this.section = section;
        this.offset = offset;
        this.sessionRef = sessionRef;
        this.generation = generation;
        this.query = query;
        this.limit = limit;
    }

    @Override public final Object run() throws InterruptedException, ExecutionException, JSONException {
        SyncRepository data = this.data;
        long requestId = this.requestId;
        StreamKey session = ((SyncManager) data.prefs).sessionById(requestId);
        SectionId section = this.section;
        // Only Simkl sections can be paged, and a negative offset is rejected before any work is
        // done.
        if (!"simkl".equals(section.remoteName) || this.offset < 0) {
            ThrowHelper.throwFailure("invalid_section_page");
            return null;
        }
        int offset = this.offset;
        ContentType sessionRef = this.sessionRef;
        // An unknown section id yields an empty list and so an empty page.
        List<JSONObject> full = (List<JSONObject>) data.buildHomeSections(session, sessionRef)
            .getOrDefault(section.remoteId, Collections.EMPTY_LIST);
        // Example: 120 items at offset 100 gives start 100 and end 120; offset 200 gives start 120
        // and end 120, an empty page.
        int start = Math.min(offset, full.size());
        int end = Math.min(full.size(), start + Math.min(50, 50));
        List<JSONObject> page = full.subList(start, end);
        ListPair tvList = (ListPair) ((MyWaveLookup) data.handler).fetchBatchAsync(
            sessionRef,
            Collections.singletonList(SyncRepository.toSearchResults(page)),
            data.loadBindings(session, sessionRef, this.generation),
            requestId,
            this.generation,
            this.query
        ).get();
        data.linkEntries(tvList.second);
        ArrayList<MediaItem2> items = data.buildItems(page, (List) tvList.first.get(0), sessionRef, this.query);
        if (((AtomicLong) data.syncState).get() != this.limit || !((SyncManager) data.prefs).isCurrent(session)) {
            ThrowHelper.throwFailure("session_changed");
            return null;
        }
        // end is the offset at which the following page would start.
        return new ImportWindow(items, full.size(), end);
    }
}
