/*
 * Runnable that either finishes a group reorder on FilmsActivity (kind 0) or sends a diagnostic
 * report for an UpdateReportViewModel (any other kind), casting target to the matching type. The
 * fields are reused per kind: for the reorder, saved tells whether the order was stored and itemId
 * and parentId name the group to reselect; for the report, saved is passed to sendReport, itemId
 * is the report subject and parentId is forwarded to the follow-up task.
 */
package app.epg3;

import android.content.Intent;

import app.core.AppUtils;
import app.core.PlaylistUtils;
import app.diagnostics2.DiagnosticStatus;
import app.diagnostics2.EpgDiagnosticReport;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.updatereport.UpdateReportViewModel;
import com.albevo.wavetvplayer.R;
import reporting.ClockState;

import java.util.ArrayList;

public final class OrderSaveRunnable implements Runnable {

    public final boolean saved;
    public final Object target;
    public final long itemId;
    public final long parentId;
    public final int kind;

    public OrderSaveRunnable(Object target, boolean saved, long itemId, long parentId, int kind) {
        this.kind = kind;
        this.target = target;
        this.saved = saved;
        this.itemId = itemId;
        this.parentId = parentId;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                FilmsActivity activity = (FilmsActivity) target;
                // Save failed: restore selection, tell the user, and put focus back on the group.
                if (!saved) {
                    activity.restoreSelection(true);
                    PlaylistUtils.makeWaveToast(activity, activity.getString(R.string.toast_erreur_sauvegarde_ordre), 0).show();
                    activity.focusGroup(itemId);
                    return;
                }
                // In the playlist-grouped layout all caches are dropped; otherwise a copy of the
                // adapter's display list is stored in pageCache under the search-based key, so
                // later changes to the adapter list do not alter the cached page.
                if ("grouped_by_playlist".equals(AppUtils.getGroupMenuLayout(activity))) {
                    FilmsActivity.invalidateCaches();
                } else if (activity.filmsAdapter != null) {
                    String cacheKey = FilmsActivity.buildCacheKey(activity.searchQuery);
                    activity.pageCache.put(cacheKey, new ArrayList<>(activity.filmsAdapter.displayItems));
                    activity.refreshAdapterData();
                }
                activity.restoreSelection(false);
                if (itemId > 0 && activity.filmsAdapter != null) {
                    // parentId -1 marks a top-level group; any other value selects the group
                    // inside that parent.
                    if (parentId != -1) {
                        activity.filmsAdapter.selectGroupIn(parentId, itemId);
                        activity.openItem(parentId, itemId);
                    } else {
                        activity.filmsAdapter.selectGroup(itemId);
                        activity.openContentById(itemId);
                    }
                }
                // Local listeners are told the group order changed after selection and opening are
                // done.
                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.albevo.wave_iptv.ACTION_GROUP_ORDER_CHANGED"));
                activity.focusGroup(itemId);
                if (parentId != -1) {
                    activity.openItem(parentId, itemId);
                    return;
                }
                return;
            }
            default: {
                UpdateReportViewModel viewModel = (UpdateReportViewModel) target;
                int code;
                // time stays 0 and code becomes 5 if sendReport throws, so a failure still yields
                // a status to report.
                long time = 0L;
                try {
                    ClockState clockState;
                    if (saved) {
                        viewModel.getApplication().getClass();
                        clockState = EpgDiagnosticReport.sendReport(itemId, viewModel.getApplication(), true);
                    } else {
                        viewModel.getApplication().getClass();
                        clockState = EpgDiagnosticReport.sendReport(itemId, viewModel.getApplication(), false);
                    }
                    code = clockState.code;
                    time = clockState.time;
                } catch (Exception e) {
                    code = 5;
                }
                DiagnosticStatus status = new DiagnosticStatus(code, itemId, time, false, false);
                // The status goes to the main thread as BackgroundTask2 kind 7, unless the view
                // model has been cleared, in which case it is dropped.
                if (!viewModel.isCleared) {
                    viewModel.mainHandler.post(new BackgroundTask2(viewModel, saved, parentId, status, 7));
                    return;
                }
                return;
            }
        }
    }
}
