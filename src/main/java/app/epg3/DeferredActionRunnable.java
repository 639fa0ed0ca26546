/*
 * Runs a deferred completion step whose effect depends on kind, and only kind 1 does any work.
 * Kind 1 finishes a request for a settings view model, and applies the result only while the view
 * model's generation still equals the captured timestamp and the active user still matches the
 * first value of the pair. It then clears the progress flag and does one of three things: invokes
 * the success callback with the payload, publishes an error message resource, or refreshes. Every
 * other kind returns at once.
 */
package app.epg3;

import com.albevo.wave_iptv.MyWaveFragment;
import com.albevo.wave_iptv.simkl.ui.SimklSettingsViewModel;

import app.dao.SyncApiException;
import app.playlist.SubtitleLookupTask;
import app.ui.LatestRequestDebouncer;
import app.ui.MediaItem2;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.concurrent.ExecutorService;

import kotlin.Pair;
import kotlin.jvm.functions.Function1;

/**
 * Deferred completion steps, chosen by kind: 1 for SimklSettingsViewModel. Kind 0 (MyWaveFragment)
 * and any other value (VodBrowseBackdropViewModel) are set apart in DeferredActionRunnableUnbuiltKinds.
 * Each kind casts the generic fields to its own types.
 */
public final class DeferredActionRunnable implements Runnable {

    public final int kind;
    /**
     * Generation captured when the step was created; if it no longer matches, a newer request has
     * superseded this one.
     */
    public final long timestamp;
    public final Object target;
    /**
     * When true, the result is applied even if the pair is no longer the current one.
     */
    public final boolean flag;
    public final Serializable error;
    /**
     * For kind 1, its first element holds the user id the request was made for.
     */
    public final Object pair;
    public final Object callback;
    public final Object payload;

    /**
     * Always builds kind 1 and keeps the throwable in the Serializable error field.
     */
    public DeferredActionRunnable(long timestamp, SimklSettingsViewModel simklSettingsViewModel, Pair pair, boolean flag, Throwable error, Function1 callback, Object payload) {
        this.kind = 1;
        this.timestamp = timestamp;
        this.target = simklSettingsViewModel;
        this.pair = pair;
        this.flag = flag;
        this.error = error;
        this.callback = callback;
        this.payload = payload;
    }

    public DeferredActionRunnable(Object target, long timestamp, boolean flag, Serializable error, Object pair, Object callback, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.timestamp = timestamp;
        this.flag = flag;
        this.error = error;
        this.pair = pair;
        this.callback = callback;
        this.payload = payload;
    }

    @Override // java.lang.Runnable
    public final void run() {
        long timestamp = this.timestamp;
        Object payload = this.payload;
        Object callback = this.callback;
        Object pairValue = this.pair;
        Serializable error = this.error;
        boolean flag = this.flag;
        Object target = this.target;
        switch (this.kind) {
            case 0:
                // kinds nothing builds (DeferredActionRunnableUnbuiltKinds)
                return;
            case 1:
                SimklSettingsViewModel simklSettingsViewModel = (SimklSettingsViewModel) target;
                Pair pair = (Pair) pairValue;
                Throwable failure2 = (Throwable) error;
                Function1 onSuccess = (Function1) callback;
                // A stale result, from an older generation or for a different active user, is
                // dropped without touching progress.
                if (timestamp == simklSettingsViewModel.getGeneration() && simklSettingsViewModel.getSessionManager().getActiveUserId() == ((Number) pair.getFirst()).longValue()) {
                    simklSettingsViewModel.getProgress().setValue(Boolean.FALSE);
                    // Without the flag, a result for a pair that is no longer current is discarded
                    // and the view model refreshes instead.
                    if (flag || simklSettingsViewModel.isCurrent(pair)) {
                        if (failure2 == null) {
                            onSuccess.invoke(payload);
                            return;
                        } else {
                            // The failure is reduced to an error code, which is then mapped to a
                            // string resource id for display.
                            String message = SyncApiException.errorCodeOf(failure2);
                            simklSettingsViewModel.getErrorRes().setValue(com.bumptech.glide.d_2.getErrorMessageRes(message));
                            return;
                        }
                    }
                    simklSettingsViewModel.refresh();
                    return;
                }
                return;



            default:
                // kinds nothing builds (DeferredActionRunnableUnbuiltKinds)
                return;



        }
    }
}
