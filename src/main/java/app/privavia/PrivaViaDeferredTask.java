/*
 * Runnable whose mode selects one of several deferred steps, each reading its inputs from the two
 * untyped fields first and second. Mode 0 shows a sync toast and cancels the controller. Mode 1
 * applies a chosen content type to the layout dialog, and mode 2 builds and shows the text of one
 * sync report entry. Modes 3 and 4 act on a TrialManager, and mode 5 waits on a WorkManager
 * Operation and then resets or schedules the TV home retry. Any other mode enqueues a group sync,
 * builds a launch result and hands it to the UI thread.
 */
package app.privavia;

import android.content.Context;

import com.albevo.wave_iptv.privavia.ui.PrivaViaLayoutDialogFragment;
import com.albevo.wave_iptv.privavia.ui.PrivaViaSyncReportDialogFragment;
import com.albevo.wave_iptv.tvhome.TvHomeVodLauncherActivity;
import com.albevo.wavetvplayer.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import app.core.PlaylistUtils;


import app.ui.ContentType;
import app.privavia.sync.ReportItem;
import app.watchnext.TvHomeSync;
import app.playback.HomeLaunchTarget;
import app.sync3.GroupSyncScheduler;
import app.color.PinnedListStore;
import entitlement.TrialManager;
import androidx.work.Operation;
import app.util.ArrayUtils;

public final class PrivaViaDeferredTask implements Runnable {
    public final int mode;
    public final Object first;
    public final Object second;

    /**
     * The caller must pair mode with matching types for first and second. run casts them without
     * checks, so a mismatch throws ClassCastException.
     */
    public PrivaViaDeferredTask(Object first, Object second, int mode) {
        this.mode = mode;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        // Only mode 2 uses this. It starts as null so that the fallback to notAvailable below
        // applies when the imdb id is blank.
        String imdbLabel = null;
        switch (mode) {
            case 0: {
                PrivaViaSyncController controller = (PrivaViaSyncController) this.first;
                Throwable error = (Throwable) this.second;
                // The toast appears only while sync is allowed, but cancel runs in both cases. A
                // null error shows privavia_queued; otherwise ArrayUtils.messageResFor maps the
                // error to a message resource.
                if (controller.isSyncAllowed()) {
                    int messageResource = error == null ? R.string.privavia_queued : ArrayUtils.messageResFor(error);
                    Context context = controller.context;
                    PlaylistUtils.makeWaveToast(context, context.getString(messageResource), 1).show();
                }
                controller.cancel();
                return;
            }
            case 1: {
                PrivaViaLayoutDialogFragment fragment = (PrivaViaLayoutDialogFragment) this.first;
                ContentType type = (ContentType) this.second;
                // Nothing changes when the fragment is not ready. focusedItemKey is cleared before
                // refreshRows, so the refresh runs with no remembered item.
                if (fragment.isReady()) {
                    fragment.selectedType = type;
                    fragment.focusedItemKey = null;
                    fragment.refreshRows();
                }
                return;
            }
            case 2: {
                PrivaViaSyncReportDialogFragment fragment = (PrivaViaSyncReportDialogFragment) this.first;
                ReportItem item = (ReportItem) this.second;
                List filterKeys = PrivaViaReportStrings.INSTANCE.getFilterKeys();
                Context context = fragment.requireContext();
                // Here and below, getClass() only throws NullPointerException if the value is
                // null.
                context.getClass();
                String title = PrivaViaReportStrings.INSTANCE.itemTitle(context, item);
                Context context2 = fragment.requireContext();
                context2.getClass();
                String notAvailable = context2.getString(R.string.trakt_not_available);
                notAvailable.getClass();
                String sectionTitle = context2.getString(PrivaViaReportStrings.INSTANCE.sectionTitle(item));
                String imdbId = item.imdbId;
                String tmdbId = item.tmdbId;
                long contentId = item.contentId;
                String errorCode = item.errorCode;
                String statusLabel = context2.getString(PrivaViaReportStrings.INSTANCE.filterLabel(item.status));
                // The details start with the section, status and reason texts. Optional lines
                // follow in a fixed order: HTTP status, error code, external ids, local ids, then
                // the date.
                List details = CollectionsKt.arrayListOf(sectionTitle, statusLabel,
                        context2.getString(PrivaViaReportStrings.INSTANCE.reportStatusText(item.reason)));
                int httpStatus = item.httpStatus;
                // A status code of zero or below counts as absent and adds no line.
                if (httpStatus > 0) {
                    details.add(context2.getString(R.string.privavia_report_http_status, httpStatus));
                }
                errorCode.getClass();
                boolean isBlankCode = StringsKt.isBlank(errorCode);
                if (!isBlankCode) {
                    details.add(context2.getString(R.string.privavia_report_error_code, errorCode));
                }
                boolean tmdbBlank = tmdbId == null || StringsKt.isBlank(tmdbId);
                boolean imdbBlank = imdbId == null || StringsKt.isBlank(imdbId);
                // Missing ids are shown as "not available" as long as one of them is known
                if (!tmdbBlank || !imdbBlank) {
                    // Example: tmdbId "603" with a blank imdbId keeps "603" for tmdb, leaves
                    // imdbLabel null and so shows notAvailable for imdb.
                    boolean tmdbBlankCheck;
                    String tmdbValue = tmdbId;
                    if (tmdbValue != null) {
                        tmdbBlankCheck = StringsKt.isBlank(tmdbValue);
                    } else {
                        tmdbBlankCheck = false;
                    }
                    if (tmdbBlankCheck) {
                        tmdbValue = null;
                    }
                    if (tmdbValue == null) {
                        tmdbValue = notAvailable;
                    }
                    String imdbValue = imdbId;
                    boolean imdbBlankCheck = false;
                    if (imdbValue != null) {
                        imdbBlankCheck = StringsKt.isBlank(imdbValue);
                    }
                    if (!imdbBlankCheck) {
                        imdbLabel = imdbValue;
                    }
                    if (imdbLabel == null) {
                        imdbLabel = notAvailable;
                    }
                    String identity = context2.getString(R.string.privavia_report_identity, tmdbValue, imdbLabel);
                    details.add(identity);
                }
                long playlistId = item.playlistId;
                // Both local ids must be positive; if either is missing, the whole line is
                // dropped.
                if (playlistId > 0 && contentId > 0) {
                    details.add(context2.getString(R.string.privavia_report_local_identity, playlistId, contentId));
                }
                long updatedAt = item.updatedAt;
                if (updatedAt > 0) {
                    // Style 3 is DateFormat.SHORT for both date and time, formatted in the default
                    // locale.
                    String formattedDate = DateFormat.getDateTimeInstance(3, 3).format(new Date(updatedAt));
                    formattedDate.getClass();
                    details.add(formattedDate);
                }
                // distinct keeps the first of any equal strings. For example, a status label
                // identical to the section title is shown once.
                List uniqueDetails = CollectionsKt.distinct((Iterable) details);
                String separator = "\n\n";
                // Entries are separated by a blank line.
                String message = android.text.TextUtils.join(separator, uniqueDetails);
                fragment.showMessage(title, message);
                return;
            }
            case 3: {
                ((TrialManager) this.first).setTarget(this.second);
                return;
            }
            case 4: {
                Runnable runnable = (Runnable) this.first;
                TrialManager[] results = (TrialManager[]) this.second;
                // The runnable runs before the watchlist refresh, and only the first element of
                // the array is refreshed.
                runnable.run();
                results[0].refreshWatchlist();
                return;
            }
            case 5: {
                Operation work = (Operation) this.first;
                Context context = (Context) this.second;
                try {
                    // get() blocks the running thread until the operation finishes. Success resets
                    // the retry count under stateLock; any failure, including interruption,
                    // schedules a retry.
                    work.getResult().get();
                    synchronized (TvHomeSync.stateLock) {
                        TvHomeSync.contentRetryCount = 0;
                    }
                } catch (Exception exception) {
                    if (exception instanceof InterruptedException) {
                        // Restores the interrupt flag, which is cleared when InterruptedException
                        // is thrown.
                        Thread.currentThread().interrupt();
                    }
                    TvHomeSync.scheduleSyncRetry(context);
                }
                return;
            }
            default: {
                TvHomeVodLauncherActivity activity = (TvHomeVodLauncherActivity) this.first;
                HomeLaunchTarget target = (HomeLaunchTarget) this.second;
                int animationFlag = TvHomeVodLauncherActivity.NO_ANIMATION;

                // The sync enqueue and the launch result are both built on this thread; only the
                // final action is handed to the UI thread through runOnUiThread.
                GroupSyncScheduler.enqueueSync(activity.getApplicationContext(), target.userId, target.playlistId);

                PinnedListStore result = TvHomeSync.buildLaunchResult(activity.getApplicationContext(), target);
                
                activity.runOnUiThread(new PrivaViaDeferredAction(activity, result, target, 2));
                return;
            }
        }
    }
}
