package app.privavia;

import com.albevo.wave_iptv.privavia.ui.PrivaViaLibraryViewModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import app.epg3.DataTaskRunnable;
import app.privavia.sync.PagedResponse;

/**
 * Completion callback for a paged library load. It passes the response, error, id, callback and
 * forceRefresh flag to the view model's main handler, so they are handled there and not on the
 * completing thread.
 */
public final class PrivaViaLibraryRefreshHandler implements Function2 {
    public final PrivaViaLibraryViewModel viewModel;
    public final long id;
    public final Page callback;
    public final boolean forceRefresh;

    public PrivaViaLibraryRefreshHandler(PrivaViaLibraryViewModel viewModel, long id, Page callback, boolean forceRefresh) {
        this.viewModel = viewModel;
        this.id = id;
        this.callback = callback;
        this.forceRefresh = forceRefresh;
    }

    @Override
    public final Object invoke(Object firstValue, Object secondValue) {
        PagedResponse response = (PagedResponse) firstValue;
        Throwable error = (Throwable) secondValue;
        viewModel.mainHandler.post(new DataTaskRunnable(viewModel, id, error, callback, response, forceRefresh));
        return Unit.INSTANCE;
    }
}
