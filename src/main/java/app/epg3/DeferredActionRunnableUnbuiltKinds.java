// Kinds of DeferredActionRunnable that nothing in this tree builds (kind 0, the MyWaveFragment fetch result, built only by app/epg3/FetchCompleteCallback.java which nothing constructs, using com.google.firebase.remoteconfig.internal.b_2 which exists nowhere; and every kind other than 0 and 1, the VodBrowseBackdropViewModel subtitle lookup, com.albevo.wave_iptv.viewmodels.VodBrowseBackdropViewModel existing nowhere); set apart as they are, out of the build.
package app.epg3;

import com.albevo.wave_iptv.MyWaveFragment;
import com.albevo.wave_iptv.viewmodels.VodBrowseBackdropViewModel;
import app.dao.SyncApiException;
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
 * Runnable whose run() picks its branch by kind. Kind 0 applies a fetched item to a fragment's
 * selection, and any other kind starts a subtitle lookup on a view model. What each Object field
 * holds depends on the kind.
 */
public final class DeferredActionRunnableUnbuiltKinds implements Runnable {

    public final int kind;
    public final long timestamp;
    public final Object target;
    public final boolean flag;
    /**
     * error is declared Serializable so that one slot can carry two types: kind 0 casts it to a
     * Throwable, and the default branch casts it to the stream id String.
     */
    public final Serializable error;
    public final Object pair;
    public final Object callback;
    public final Object payload;

    public DeferredActionRunnableUnbuiltKinds(Object target, long timestamp, boolean flag, Serializable error, Object pair, Object callback, Object payload, int kind) {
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
        // The fields are copied into locals once, so that each branch can cast the same values to
        // its own types.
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
                // A result is applied only while timestamp still equals the fragment's
                // requestIdentity. A newer request changes that value, so a stale result reaches
                // the final return without touching any state.
                if (timestamp == myWaveFragment.requestIdentity) {
                    // With flag set, the result is dropped through cancelPending(false) unless the
                    // overlay exists and is visible.
                    if (flag) {
                        RowGridOverlay rowGridOverlay = myWaveFragment.overlayController;
                        if (rowGridOverlay == null || !rowGridOverlay.visible) {
                            myWaveFragment.cancelPending(false);
                            return;
                        }
                    }
                    // The pending request, item key and debouncer are cleared before the isAdded
                    // check, so a detached fragment also stops waiting on this request.
                    myWaveFragment.pendingRequest = null;
                    myWaveFragment.pendingItemKey = null;
                    LatestRequestDebouncer detailsHolder = myWaveFragment.debouncer;
                    if (detailsHolder != null) {
                        detailsHolder.cancel();
                    }
                    myWaveFragment.scrollOnLoad = true;
                    myWaveFragment.adjustPending(false);
                    if (myWaveFragment.isAdded()) {
                        // Either a failure or a null result falls back to the captured
                        // fallbackItem. For example, a non-null failure together with a non-null
                        // mediaItem2 still uses fallbackItem.
                        if (failure != null || mediaItem2 == null) {
                            mediaItem2 = fallbackItem;
                        }
                        MyWaveFragment myWaveFragment2 = (MyWaveFragment) selection.b;
                        MediaItem2 mediaItem23 = (MediaItem2) selection.c;
                        boolean selectionFlag = selection.a;
                        // Both branches record a PendingItemReplacement that pairs the selection's
                        // item with the chosen result. A non-playable item then opens the
                        // unavailable dialog, and a playable one opens the match chooser with the
                        // selection's flag.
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
            default:

                    // In this branch the error slot carries the stream id, and the pair, callback
                    // and payload slots carry the item type and the two language strings.
                    VodBrowseBackdropViewModel viewModel = (VodBrowseBackdropViewModel) target;
                    String streamId = (String) error;
                    String itemType = (String) pairValue;
                    String primaryLang = (String) callback;
                    String fallbackLang = (String) payload;
                    // pendingLookup is cleared before the generation check, so a superseded post
                    // also stops counting as pending.
                    viewModel.pendingLookup = null;
                    long generation = viewModel.requestGeneration;
                    long requestTime = this.timestamp;
                    // Only the post whose timestamp matches requestGeneration starts a lookup. A
                    // post made at generation 4 returns here once the generation is 5.
                    if (requestTime != generation) {
                        return;
                    }

                    SubtitleLookupTask lookupTask = new SubtitleLookupTask(streamId, itemType, flag);
                    // fromCallable defers the task, so the lookup runs only after subscribe below,
                    // on a thread from the view model's executor.
                    Single source = Single.fromCallable(lookupTask);
                    ExecutorService executor = viewModel.executor;

                    // Run the lookup on the view model's executor
                    Single observed = source.subscribeOn(Schedulers.from(executor));
                    // Results are delivered on the Android main thread.
                    Scheduler mainScheduler = AndroidSchedulers.mainThread();

                    // One callback class serves both outcomes and is chosen by the last argument,
                    // 0 for success and 1 for error. Each callback receives requestTime and both
                    // language strings.
                    VodBackdropCallback onSuccessInner = new VodBackdropCallback(viewModel, requestTime, primaryLang, fallbackLang, 0);

                    VodBackdropCallback onErrorInner = new VodBackdropCallback(viewModel, requestTime, primaryLang, fallbackLang, 1);

                    Disposable consumerPair = observed.observeOn(mainScheduler).subscribe(onSuccessInner, onErrorInner);

                // The subscription's Disposable is kept on the view model in lookupDisposable.
                viewModel.lookupDisposable = consumerPair;
                return;
        }
    }
}
