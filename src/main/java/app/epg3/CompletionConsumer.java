/*
 * Completion callback for asynchronous work that receives a result and a Throwable, in the shape
 * CompletableFuture completion callbacks use. Kind 0 finishes a series info request in
 * SerieDetailsActivity: it logs timing on failure, then, under the activity's lock, forgets the
 * pending request only when it is still this future and ended in failure or cancellation. Any
 * other kind posts the lookup result and error to a Handler, so TrialManager handles them on that
 * Handler's thread.
 */
package app.epg3;

import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import com.albevo.wave_iptv.SerieDetailsActivity;

import app.content.DispatchTask;
import app.privavia.sync.ListSession;
import app.privavia.sync.LookupResult;
import entitlement.TrialManager;

import java.util.concurrent.CompletableFuture;
import java.util.function.BiConsumer;

import org.json.JSONObject;

public final class CompletionConsumer implements BiConsumer {
    public final int kind;
    public final Object owner;
    /**
     * Start time carried into logTiming for kind 0, or into the posted task for other kinds.
     */
    public final long startTime;
    /**
     * The CompletableFuture for kind 0, a ListSession for other kinds.
     */
    public final Object future;

    @Override
    public final void accept(final Object obj, final Object obj2) {
        switch (this.kind) {
            case 0:
                SerieDetailsActivity serieDetailsActivity = (SerieDetailsActivity)this.owner;
                long n = this.startTime;
                CompletableFuture completableFuture = (CompletableFuture)this.future;
                Throwable t = (Throwable)obj2;
                if (t != null) {
                    SerieDetailsActivity.logTiming(n, t);
                }
                else {
                    JSONObject jsonObject = (JSONObject)obj;
                    String s = "hasResponse=" + (jsonObject != null) + ", hasInfo=" + ((jsonObject != null && jsonObject.opt("info") != null)) + ", hasEpisodes=" + ((jsonObject != null && jsonObject.opt("episodes") != null));
                    SystemClock.elapsedRealtime();
                    TextUtils.isEmpty(s);
                }
                // Guarded by seriesInfoLock because the pending request can be replaced from another
                // thread.
                synchronized (serieDetailsActivity.seriesInfoLock) {
                    // Identity check: if a newer request has replaced pendingSeriesInfoFuture, the
                    // fields are left alone. A successful completion also keeps them set; only
                    // failure or cancellation resets the id to -1.
                    if (serieDetailsActivity.pendingSeriesInfoFuture == completableFuture && (completableFuture.isCompletedExceptionally() || completableFuture.isCancelled())) {
                        serieDetailsActivity.pendingSeriesInfoFuture = null;
                        serieDetailsActivity.pendingSeriesInfoId = -1;
                    }
                }
                return;
            default:
                TrialManager trialManager = (TrialManager)this.owner;
                long startTime = this.startTime;
                ListSession listSession = (ListSession)this.future;
                LookupResult lookupResult = (LookupResult)obj;
                // The error and result go to DispatchTask together with code 20. Posting means the
                // completing thread does not run TrialManager's handling itself.
                Throwable error = (Throwable)obj2;
                ((Handler)trialManager.keyProvider).post(new DispatchTask(trialManager, startTime, listSession, error, lookupResult, 20));
        }
    }

    public CompletionConsumer(Object owner, long startTime, Object future, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.startTime = startTime;
        this.future = future;
    }
}
