/*
 * Completion callback for a sync report load. It carries the query and index, with the resulting
 * ReportState and error, to the view model's mainHandler, so the report is handled there and not
 * on the completing thread.
 */
package app.privavia;

import com.albevo.wave_iptv.privavia.ui.PrivaViaSyncReportViewModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import app.privavia.sync.ReportState;

public final class PrivaViaSyncReportErrorHandler implements Function2 {
    public final PrivaViaSyncReportViewModel viewModel;
    public final String query;
    public final int index;

    /**
     * query and index are stored unchanged and passed as they are to the posted task.
     */
    public PrivaViaSyncReportErrorHandler(PrivaViaSyncReportViewModel viewModel, String query, int index) {
        this.viewModel = viewModel;
        this.query = query;
        this.index = index;
    }

    @Override
    public final Object invoke(Object firstValue, Object secondValue) {
        ReportState state = (ReportState) firstValue;
        Throwable error = (Throwable) secondValue;
        viewModel.mainHandler.post(new androidx.media3.exoplayer.drm.BundledTaskRunnable(viewModel, query, index, error, state));
        return Unit.INSTANCE;
    }
}
