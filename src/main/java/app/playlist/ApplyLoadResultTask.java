/*
 * Applies the outcome of a background category load to the view model. It publishes through
 * LiveData.setValue, so it has to run on the main thread. The captured request id, playlist id,
 * revision and epoch are checked against the view model's current values, and a result from an
 * outdated request is dropped without touching any state. A fresh success is cached under cacheKey
 * and published, while a failure is published as error text and keeps the current lists only when
 * they belong to the same key. In both cases a changed source query schedules another refresh.
 */
package app.playlist;

import android.app.Application;

import androidx.lifecycle.LiveData;

import app.ui.CategoryContent;
import app.ui.ContentType;
import app.ui.ListPair;

import com.albevo.wave_iptv.viewmodels.MyWaveViewModel;

import integration.IntegrationStore;

import java.util.Collections;

import trakt.sync.TraktSyncSettings;

public final class ApplyLoadResultTask implements Runnable {
    public final MyWaveViewModel viewModel;
    public final long requestId;
    public final long playlistId;
    public final long revision;
    public final long epoch;
    public final String query;
    public final int sourceType;
    public final Throwable error;
    public final ListPair result;
    public final String cacheKey;
    public final ContentType loadOptions;
    public final String selectedKey;

    public ApplyLoadResultTask(MyWaveViewModel viewModel, long requestId, long playlistId, long revision, long epoch, String query, int sourceType, Throwable error, ListPair result, String cacheKey, ContentType loadOptions, String selectedKey) {
        this.viewModel = viewModel;
        this.requestId = requestId;
        this.playlistId = playlistId;
        this.revision = revision;
        this.epoch = epoch;
        this.query = query;
        this.sourceType = sourceType;
        this.error = error;
        this.result = result;
        this.cacheKey = cacheKey;
        this.loadOptions = loadOptions;
        this.selectedKey = selectedKey;
    }

    @Override
    public final void run() {
        MyWaveViewModel viewModel = this.viewModel;
        long requestId = this.requestId;
        long playlistId = this.playlistId;
        long revision = this.revision;
        long epoch = this.epoch;
        String query = this.query;
        int sourceType = this.sourceType;
        Throwable error = this.error;
        ListPair result = this.result;
        String cacheKey = this.cacheKey;
        ContentType loadOptions = this.loadOptions;
        String selectedKey = this.selectedKey;
        // Ignore results of requests that have been superseded
        if (viewModel.requestCounter.get() == requestId && viewModel.clock.getActiveUserId() == playlistId) {
            Application application = viewModel.getApplication();
            // This is the second staleness check: the stored revision of the playlist and the view
            // model's effective time must still equal the values captured when the request was
            // made, or the result is discarded.
            if (IntegrationStore.getRevision(application, playlistId) == revision && viewModel.getEffectiveTime() == epoch) {
                viewModel.statusText = null;
                viewModel.lastKey = null;
                // sameQuery is false when the source state has changed since the request was
                // built; the result is still shown, but a new refresh is then scheduled.
                boolean sameQuery = query.equals(viewModel.buildSourceState(sourceType, playlistId));
                TraktSyncSettings page = viewModel.localStore.getSyncState(playlistId);
                viewModel.statusLiveData.setValue(page);
                // If the sync state makes mode 1 effective while this load was for another source
                // type, the result is dropped and a forced reload in mode 1 replaces it.
                if (sourceType != 1 && viewModel.effectiveSourceMode(sourceType, page) == 1) {
                    viewModel.sourceMode = 1;
                    viewModel.refresh(true);
                    return;
                }
                if (error == null && result != null) {
                    viewModel.currentKey = cacheKey;
                    viewModel.pendingKey = selectedKey;
                    viewModel.resultCache.put(cacheKey, result);
                    viewModel.resultLiveData.setValue(new CategoryContent(false, null, sourceType, result.first, result.second, loadOptions));
                    if (!sameQuery) {
                        viewModel.scheduleRefresh();
                        return;
                    }
                } else {
                    String message;
                    if (error == null) {
                        // A failure without a Throwable, such as a null result, is shown with
                        // empty error text.
                        message = "";
                    } else {
                        message = error.getMessage();
                    }

                    CategoryContent current = (CategoryContent) viewModel.resultLiveData.getValue();
                    // When the failed key is the one already displayed, the previous genres and
                    // actors stay visible with the error attached; otherwise the lists are emptied
                    // so content from another key is not shown. A null exception message becomes
                    // empty text.
                    if (cacheKey.equals(viewModel.currentKey) && current != null) {
                        viewModel.resultLiveData.setValue(new CategoryContent(false, message == null ? "" : message, sourceType, current.genres, current.actors, loadOptions));
                    } else {
                        androidx.lifecycle.MutableLiveData resultLiveData = viewModel.resultLiveData;
                        String errorText = message == null ? "" : message;
                        resultLiveData.setValue(new CategoryContent(false, errorText, sourceType, Collections.EMPTY_LIST, Collections.EMPTY_LIST, loadOptions));
                    }

                    if (!sameQuery) {
                        viewModel.scheduleRefresh();
                    }
                }
            }
        }
    }
}
