// Kinds of DispatchTask that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.onboarding.callbacks;

import android.text.TextUtils;
import com.albevo.wave_iptv.SerieDetailsActivity;
import com.albevo.wave_iptv.SerieEntity;
import android.view.View;
import com.albevo.wave_iptv.EpgFragment;
import app.epg3.ManualEpgAssignmentReturnState;
import app.epg3.EpgLayoutChangeListener;
import app.core.DeviceLoad;

public final class DispatchTaskUnbuiltKinds implements Runnable {
    private final Object target;
    private final Object value;
    private final long primaryId;
    private final long secondaryId;
    private final Object detail;
    private final int taskKind;

    public DispatchTaskUnbuiltKinds(Object target, Object value, long primaryId, long secondaryId, Object detail, int taskKind) {
        this.target = target;
        this.value = value;
        this.primaryId = primaryId;
        this.secondaryId = secondaryId;
        this.detail = detail;
        this.taskKind = taskKind;
    }

    @Override
    public void run() {
        switch (this.taskKind) {
            case 2: {
                View view = (View) this.target;

                long busyToken = this.primaryId;

                long requestId = this.secondaryId;

                EpgFragment epgFragment = (EpgFragment) this.value;
                ManualEpgAssignmentReturnState returnState = (ManualEpgAssignmentReturnState) this.detail;

                if (view.isLaidOut() && !view.isLayoutRequested()) {
                    try {
                        boolean stillCurrent = true;
                        // A token of zero or less skips the busy check. A positive token must
                        // still equal DeviceLoad.lastBusyAt, or the restore is cancelled.
                        if (busyToken > 0 && DeviceLoad.lastBusyAt.get() != busyToken) {
                            stillCurrent = false;
                        }
                        // The restore runs only for the latest request id. Anything else cancels
                        // that request.
                        if (requestId == epgFragment.restoreRequestId && stillCurrent && epgFragment.canRestore(returnState)) {
                            epgFragment.restore(returnState, requestId, busyToken, 0);
                            break;
                        } else {
                            epgFragment.cancelRestore(requestId);
                            break;
                        }
                    } catch (Exception ignored) {
                        epgFragment.cancelRestore(requestId);
                        break;
                    }
                } else {
                    // Retry once the view has been laid out.
                    view.addOnLayoutChangeListener(new EpgLayoutChangeListener(busyToken, requestId, epgFragment, returnState));
                    break;
                }
            }
            case 11: {
                SerieDetailsActivity serieDetailsActivity = (SerieDetailsActivity) this.target;
                SerieEntity serie = (SerieEntity) this.value;

                long userId = this.primaryId;

                long playlistId = this.secondaryId;

                String resolvedId = (String) this.detail;
                // Cleared before the staleness check, so a stale reply still ends the resolving
                // state.
                serieDetailsActivity.resolvingExternalId = false;
                // The series is compared by identity: a reply for a replaced SerieEntity instance
                // is ignored.
                if (!serieDetailsActivity.isFinishing() && !serieDetailsActivity.isDestroyed() && serieDetailsActivity.serie == serie && userId == serieDetailsActivity.userId && playlistId == serieDetailsActivity.playlistId) {
                    // An id the activity already has wins, and the resolved value is then ignored.
                    if (TextUtils.isEmpty(serieDetailsActivity.getExternalId())) {
                        if (TextUtils.isEmpty(resolvedId)) {
                            // The missing-id message waits while details are still loading.
                            if (!serieDetailsActivity.loadingDetails.get()) {
                                serieDetailsActivity.showExternalIdMissing();
                                break;
                            }
                        } else {
                            // The resolved id is kept on the activity, written into the series and
                            // saved before the views and external data refresh.
                            serieDetailsActivity.resolvedExternalId = resolvedId;
                            serieDetailsActivity.serie.setExternalId(resolvedId);
                            serieDetailsActivity.saveSerie(serieDetailsActivity.serie);
                            serieDetailsActivity.updateExternalIdViews();
                            serieDetailsActivity.loadExternalData();
                            serieDetailsActivity.refreshDetails();
                            break;
                        }
                    } else {
                        serieDetailsActivity.loadExternalData();
                        break;
                    }
                }
                break;
            }
        }
    }
}
