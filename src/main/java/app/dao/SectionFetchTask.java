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

/**
 * Fills two roles. run() builds the Simkl home sections from a SyncRepository (their builder is set
 * apart in SectionFetchTaskUnbuiltKinds, so it yields none), and then()
 * continues a FilmDaoImpl task. The fields are Objects because each constructor stores different
 * types in them.
 */
public final class SectionFetchTask implements SyncJob, Continuation {
    public final Object service;
    public final long requestId;
    public final Object sessionRef;
    public final long pageSize;
    public final Object query;
    public final long generation;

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

        // The Simkl home sections (section lists, batch lookup, item building) are set apart in
        // SectionFetchTaskUnbuiltKinds: SyncRepository has no section builder, so none are built.
        ArrayList<SectionData> out = new ArrayList<>();
        // The whole result is discarded if a newer generation started or the session stopped being
        // current during the fetch.
        if (((AtomicLong) service.syncState).get() != generation || !((SyncManager) service.prefs).isCurrent(session)) {
            ThrowHelper.throwFailure("session_changed");
            return null;
        }
        // Collect distinct playable items across all sections, up to the host's limit.
        LinkedHashMap<String, MediaItem2> unique = new LinkedHashMap<>();
        for (SectionData s : out) {
            for (MediaItem2 item : (List<MediaItem2>) s.items) {
                // The limit counts distinct keys. A repeated item keeps its first occurrence.
                if (item.playable && unique.size() < query.heroCount) {
                    unique.putIfAbsent(item.buildKey(), item);
                }
            }
        }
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
     * Note the argument order differs from the other constructor.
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
