package app.epg3;

import com.albevo.wave_iptv.MyWaveFragment;
import com.albevo.wave_iptv.simkl.ui.SimklSettingsViewModel;
import com.albevo.wave_iptv.viewmodels.VodBrowseBackdropViewModel;

import app.dao.ApiException2;
import app.grid.RowGridOverlay;
import app.playlist.SubtitleLookupTask;
import app.playlist.VodBackdropCallback;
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
 * Deferred completion steps, chosen by kind: 0 for MyWaveFragment, 1 for SimklSettingsViewModel,
 * any other value for VodBrowseBackdropViewModel. Each kind casts the generic fields to its own
 * types.
 */
public final class DeferredActionRunnable implements Runnable {

    public final int kind;
    public final long timestamp;
    public final Object target;
    public final boolean flag;
    public final Serializable error;
    public final Object pair;
    public final Object callback;
    public final Object payload;

    /**
     * This constructor always yields kind 1.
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
                MyWaveFragment myWaveFragment = (MyWaveFragment) target;
                Throwable failure = (Throwable) error;
                MediaItem2 mediaItem2 = (MediaItem2) pairValue;
                MediaItem2 fallbackItem = (MediaItem2) callback;
                com.google.firebase.remoteconfig.internal.b_2 selection = (com.google.firebase.remoteconfig.internal.b_2) payload;
                // timestamp identifies the request; a result for an older request is ignored.
                if (timestamp == myWaveFragment.requestIdentity) {
                    // With flag set, the result applies only while the overlay is visible;
                    // otherwise pending work is cancelled.
                    if (flag) {
                        RowGridOverlay rowGridOverlay = myWaveFragment.overlayController;
                        if (rowGridOverlay == null || !rowGridOverlay.visible) {
                            myWaveFragment.cancelPending(false);
                            return;
                        }
                    }
                    // Pending state is cleared before the result is shown.
                    myWaveFragment.pendingRequest = null;
                    myWaveFragment.pendingItemKey = null;
                    LatestRequestDebouncer detailsHolder = myWaveFragment.debouncer;
                    if (detailsHolder != null) {
                        detailsHolder.cancel();
                    }
                    myWaveFragment.scrollOnLoad = true;
                    myWaveFragment.adjustPending(false);
                    if (myWaveFragment.isAdded()) {
                        // An error or a missing item falls back to fallbackItem, which must then
                        // be non-null since playable is read unchecked.
                        if (failure != null || mediaItem2 == null) {
                            mediaItem2 = fallbackItem;
                        }
                        MyWaveFragment myWaveFragment2 = (MyWaveFragment) selection.b;
                        MediaItem2 mediaItem23 = (MediaItem2) selection.c;
                        boolean selectionFlag = selection.a;
                        // Both branches store the restore binder first. Unplayable items get the
                        // unavailable dialog, playable ones the match chooser.
                        if (!mediaItem2.playable) {
                            myWaveFragment2.pendingRestore = new PendingItemReplacement(mediaItem23, mediaItem2, 26);
                            myWaveFragment2.showUnavailableDialog(mediaItem2);
                            return;
                        } else {
                            myWaveFragment2.pendingRestore = new PendingItemReplacement(mediaItem23, mediaItem2, 26);
                            myWaveFragment2.showMatchChooser(mediaItem2, selectionFlag);
                            return;
                        }
                    }
                    return;
                }
                return;
            case 1:
                SimklSettingsViewModel simklSettingsViewModel = (SimklSettingsViewModel) target;
                Pair pair = (Pair) pairValue;
                Throwable failure2 = (Throwable) error;
                Function1 onSuccess = (Function1) callback;
                // Applies only to the latest generation and to the account the request was made
                // for. After an account switch the result is ignored.
                if (timestamp == simklSettingsViewModel.requestGeneration && simklSettingsViewModel.session.getAccountId() == ((Number) pair.getFirst()).longValue()) {
                    simklSettingsViewModel.loading.setValue(Boolean.FALSE);
                    // When neither flag nor a pending match holds, the state is reloaded through
                    // refresh instead.
                    if (flag || simklSettingsViewModel.isPending(pair)) {
                        if (failure2 == null) {
                            onSuccess.invoke(payload);
                            return;
                        } else {
                            // Errors are shown through the value of errorCodeOf.
                            String message = ApiException2.errorCodeOf(failure2);
                            simklSettingsViewModel.errorMessage.k(com.bumptech.glide.d_2.getErrorMessageRes(message));
                            return;
                        }
                    }
                    simklSettingsViewModel.refresh();
                    return;
                }
                return;



            default:

                    VodBrowseBackdropViewModel viewModel = (VodBrowseBackdropViewModel) target;
                    String streamId = (String) error;
                    String itemType = (String) pairValue;
                    String primaryLang = (String) callback;
                    String fallbackLang = (String) payload;
                    // The pending lookup is cleared before the generation check, so it is reset
                    // even when this request is discarded.
                    viewModel.pendingLookup = null;
                    long generation = viewModel.requestGeneration;
                    long requestTime = this.timestamp;
                    if (requestTime != generation) {
                        return;
                    }

                    // flag is handed to SubtitleLookupTask unchanged.
                    SubtitleLookupTask lookupTask = new SubtitleLookupTask(streamId, itemType, flag);
                    Single source = Single.fromCallable(lookupTask);
                    ExecutorService executor = viewModel.executor;

                    // Run the lookup on the view model's executor
                    Single observed = source.subscribeOn(Schedulers.from(executor));
                    // Results are delivered on the main thread. Both callbacks get requestTime and
                    // the two languages; kind 0 handles success, kind 1 errors.
                    Scheduler mainScheduler = AndroidSchedulers.mainThread();

                    VodBackdropCallback onSuccessInner = new VodBackdropCallback(viewModel, requestTime, primaryLang, fallbackLang, 0);

                    VodBackdropCallback onErrorInner = new VodBackdropCallback(viewModel, requestTime, primaryLang, fallbackLang, 1);

                    Disposable consumerPair = observed.observeOn(mainScheduler).subscribe(onSuccessInner, onErrorInner);

                // Stored on the view model as its current lookup subscription.
                viewModel.lookupDisposable = consumerPair;
                return;



        }
    }
}
