/*
 * Range consumer that hands each block of items to the update service, as series for kind 0 and as
 * films for any other kind. Every call passes the same captured maps, sets, lists and count
 * arrays, so results build up across blocks in objects the caller holds. A block is skipped while
 * the service is inactive. A processing call that returns false stops the run with a
 * RuntimeException.
 */
package app.epg3;

import android.os.PowerManager;

import app.ratings.RangeConsumer;
import com.albevo.wave_iptv.UpdateService;
import com.albevo.wave_iptv.dao.ContentHashDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public final /* synthetic */ class UpdateBatchTask implements RangeConsumer {
    public final /* synthetic */ int kind;
    public final /* synthetic */ UpdateService service;
    public final /* synthetic */ HashMap cache;
    public final /* synthetic */ Map lookup;
    public final /* synthetic */ HashMap index;
    public final /* synthetic */ HashSet ids;
    public final /* synthetic */ HashSet keys;
    public final /* synthetic */ HashSet skipped;
    public final /* synthetic */ ArrayList pendingA;
    public final /* synthetic */ ArrayList pendingB;
    public final /* synthetic */ ArrayList pendingC;
    public final /* synthetic */ int[] countsA;
    public final /* synthetic */ int[] countsB;
    public final /* synthetic */ int[] countsC;
    public final /* synthetic */ int[] limits;
    public final /* synthetic */ int attempts;
    public final /* synthetic */ ContentHashDao hashDao;
    public final /* synthetic */ UpdateService owner;
    /**
     * The collections and arrays are stored as references, so the service's changes to them are
     * visible to whoever created this task.
     */
    public /* synthetic */ UpdateBatchTask(UpdateService service, HashMap cache, Map lookup, HashMap index, HashSet ids, HashSet keys, HashSet skipped, ArrayList pendingA, ArrayList pendingB, ArrayList pendingC, int[] countsA, int[] countsB, int[] countsC, int[] limit, int attempts, ContentHashDao hashDao, UpdateService owner, int kind) {
        this.kind = kind;
        this.service = service;
        this.cache = cache;
        this.lookup = lookup;
        this.index = index;
        this.ids = ids;
        this.keys = keys;
        this.skipped = skipped;
        this.pendingA = pendingA;
        this.pendingB = pendingB;
        this.pendingC = pendingC;
        this.countsA = countsA;
        this.countsB = countsB;
        this.countsC = countsC;
        this.limits = limit;
        this.attempts = attempts;
        this.hashDao = hashDao;
        this.owner = owner;
    }

    @Override
    public final void accept(ArrayList block, int offset, int seen) {
        switch (kind) {
            case 0: {
                PowerManager.WakeLock wakeLock = UpdateService.wakeLock2;

        // An inactive service drops the block silently rather than throwing.
        if (!this.service.isActive()) return;

        try {
            // The count passed on is at least limits[0]: with seen 120 and limits[0] 500 it is
            // 500, and with seen 800 it is 800. The database, playlist and user come from the
            // service itself.
            if (!this.service.processSeries(block, this.cache, this.lookup, this.index, this.ids, this.keys, this.skipped, this.pendingA, this.pendingB, this.pendingC, this.countsA, this.countsB, this.countsC, this.limits, Math.max(seen, this.limits[0]), this.attempts, this.service.database, this.hashDao, this.owner, this.service.playlistId, this.service.userId))
                throw new RuntimeException("Processing interrupted");
        } catch (RuntimeException e) {
            // RuntimeExceptions, including the interruption above, propagate to the caller. Other
            // exceptions are wrapped in a RuntimeException by ThrowHelper.throwRuntime.
            throw e;
        } catch (Exception e2) {
            ThrowHelper.throwRuntime(e2);
        }
                return;
            }
            default: {
                PowerManager.WakeLock wakeLock = UpdateService.wakeLock2;

        if (!this.service.isActive()) return;

        try {
            // Same call shape as the series branch, using processFilmBatch with the same lower
            // bound on the count.
            if (!this.service.processFilmBatch(block, this.cache, this.lookup, this.index, this.ids, this.keys, this.skipped, this.pendingA, this.pendingB, this.pendingC, this.countsA, this.countsB, this.countsC, this.limits, Math.max(seen, this.limits[0]), this.attempts, this.service.database, this.hashDao, this.owner, this.service.playlistId, this.service.userId))
                throw new RuntimeException("Processing interrupted");
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e2) {
            ThrowHelper.throwRuntime(e2);
        }
                return;
            }
        }
    }
}
