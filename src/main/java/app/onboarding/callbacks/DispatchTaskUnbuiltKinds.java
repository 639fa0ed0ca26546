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
import com.albevo.wave_iptv.FilmsActivity;
import androidx.recyclerview.widget.RecyclerView;
import account.SessionManager;
import app.epg3.GroupAdapter;
import app.epg3.FilmsGroupListAdapter;
import app.epg3.GroupRow;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import trakt.sync.TraktSyncRunner;

/**
 * A Runnable that holds one deferred action in six generic fields; taskKind picks the case of
 * run(), and each case casts target, value, the two ids and detail back to its own types.
 */
public final class DispatchTaskUnbuiltKinds implements Runnable {
    private final Object target;
    private final Object value;
    private final long primaryId;
    private final long secondaryId;
    private final Object detail;
    /**
     * Selects the branch in run(); a kind with no case makes run() do nothing.
     */
    private final int taskKind;

    // Kind 15's constructor, called by nothing in the tree (its case reads AppDatabase.traktDao(), which exists nowhere).
    public DispatchTaskUnbuiltKinds(TraktSyncRunner traktSyncRunner, long primaryId, String firstValue, long secondaryId, String secondValue) {
        // Fixed to 15 so run() takes the mapping branch; the two strings go into value and detail,
        // not into the id slots.
        this.taskKind = 15;
        this.target = traktSyncRunner;
        this.primaryId = primaryId;
        this.value = firstValue;
        this.secondaryId = secondaryId;
        this.detail = secondValue;
    }

    /**
     * The caller must pair taskKind with field types that fit its case, because run() casts
     * without checking and a mismatch throws ClassCastException only when the task runs.
     */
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
            case 15: {
                TraktSyncRunner traktSyncRunner = (TraktSyncRunner) this.target;

                // saveMapping receives firstId, secondId, firstValue, secondValue, an order that
                // differs from the constructor's interleaved id, string, id, string.
                long firstId = this.primaryId;

                String firstValue = (String) this.value;
                long secondId = this.secondaryId;

                String secondValue = (String) this.detail;
                traktSyncRunner.session.database.traktDao().saveMapping(firstId, secondId, firstValue, secondValue);
                break;
            }
            // Restores a saved EPG view state, but only against a finished layout.
            case 2: {
                View view = (View) this.target;

                long busyToken = this.primaryId;

                long requestId = this.secondaryId;

                EpgFragment epgFragment = (EpgFragment) this.value;
                ManualEpgAssignmentReturnState returnState = (ManualEpgAssignmentReturnState) this.detail;

                // A view that is not laid out yet, or has a layout pending, gets a layout listener
                // that carries the same four values and tries again.
                if (view.isLaidOut() && !view.isLayoutRequested()) {
                    try {
                        boolean stillCurrent = true;
                        // A token of 0 or less skips this check. A positive token must still equal
                        // DeviceLoad.lastBusyAt: token 42 with lastBusyAt now 43 means a newer
                        // busy period began, and the restore is dropped.
                        if (busyToken > 0 && DeviceLoad.lastBusyAt.get() != busyToken) {
                            stillCurrent = false;
                        }
                        // All three must hold: the fragment's restoreRequestId is still this
                        // request, the token is current, and canRestore accepts the state.
                        // Otherwise the request is cancelled so it does not stay pending.
                        if (requestId == epgFragment.restoreRequestId && stillCurrent && epgFragment.canRestore(returnState)) {
                            epgFragment.restore(returnState, requestId, busyToken, 0);
                            break;
                        } else {
                            epgFragment.cancelRestore(requestId);
                            break;
                        }
                    } catch (Exception ignored) {
                        // An exception from the checks or from restore also cancels this request.
                        epgFragment.cancelRestore(requestId);
                        break;
                    }
                } else {
                    // Retry once the view has been laid out.
                    view.addOnLayoutChangeListener(new EpgLayoutChangeListener(busyToken, requestId, epgFragment, returnState));
                    break;
                }
            }
            // Applies a background-resolved external id to the series details screen.
            case 11: {
                SerieDetailsActivity serieDetailsActivity = (SerieDetailsActivity) this.target;
                SerieEntity serie = (SerieEntity) this.value;

                long userId = this.primaryId;

                long playlistId = this.secondaryId;

                String resolvedId = (String) this.detail;
                // Cleared before any check, so it is reset on every path, including when the
                // result is thrown away.
                serieDetailsActivity.resolvingExternalId = false;
                // The result counts only while the activity is alive and still shows the same
                // series object (compared by identity), user and playlist; otherwise it is
                // dropped.
                if (!serieDetailsActivity.isFinishing() && !serieDetailsActivity.isDestroyed() && serieDetailsActivity.serie == serie && userId == serieDetailsActivity.userId && playlistId == serieDetailsActivity.playlistId) {
                    // When the series already has an external id, the resolved value is ignored
                    // and external data loads with the existing id.
                    if (TextUtils.isEmpty(serieDetailsActivity.getExternalId())) {
                        if (TextUtils.isEmpty(resolvedId)) {
                            // With nothing resolved, the missing-id message appears only when
                            // details are not still loading.
                            if (!serieDetailsActivity.loadingDetails.get()) {
                                serieDetailsActivity.showExternalIdMissing();
                                break;
                            }
                        } else {
                            // The id is stored on the activity and the entity and persisted before
                            // the views and loads run, so loadExternalData and refreshDetails see
                            // it.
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
            // Applies freshly loaded watch progress maps to the films screen's two adapters.
            case 5: {
                FilmsActivity filmsActivity = (FilmsActivity) this.target;

                long userId = this.primaryId;

                long playlistId = this.secondaryId;

                Map serieProgress = (Map) this.value;
                Map filmProgress = (Map) this.detail;

                SessionManager sessionManager = SessionManager.getInstance(filmsActivity.getApplicationContext());
                // Progress is used only if the activity is alive and the session's active user and
                // playlist are still the ones the maps were loaded for.
                if (!filmsActivity.isFinishing() && !filmsActivity.isDestroyed() && sessionManager.getActiveUserId() == userId && sessionManager.getActivePlaylistId() == playlistId) {
                    // When the screen is not ready, the load counts as not done and a reload is
                    // flagged for later.
                    if (!filmsActivity.isReadyForProgress()) {
                        filmsActivity.loadingProgress = false;
                        filmsActivity.progressLoaded = false;
                        filmsActivity.progressReloadPending = true;
                        break;
                    } else {
                        RecyclerView recyclerView = filmsActivity.groupRecyclerView;
                        if (recyclerView != null && (recyclerView.getAdapter() instanceof FilmsGroupListAdapter)) {
                            FilmsGroupListAdapter filmsGroupListAdapter = (FilmsGroupListAdapter) filmsActivity.groupRecyclerView.getAdapter();
                            // FilmsGroupListAdapter gets only the map that matches the screen's
                            // content type. Both adapters get copies, so later changes to the
                            // source maps don't reach them.
                            Map progress = "series".equalsIgnoreCase(filmsActivity.contentType) ? serieProgress : filmProgress;
                            filmsGroupListAdapter.showProgress = true;
                            filmsGroupListAdapter.playlistId = playlistId;
                            // A null map becomes an empty immutable map, so the adapter never
                            // holds null progress.
                            filmsGroupListAdapter.progress = progress != null ? new HashMap(progress) : Collections.EMPTY_MAP;
                            // No rows means nothing to rebind.
                            if (filmsGroupListAdapter.items.size() > 0) {
                                filmsGroupListAdapter.notifyItemRangeChanged(0, filmsGroupListAdapter.items.size());
                            }
                        }
                        GroupAdapter groupAdapter = filmsActivity.groupAdapter;
                        if (groupAdapter != null) {
                            // Outside mixed mode, both maps are copied whole. In mixed mode, only
                            // the map chosen by groupContentType is merged into progressByKey,
                            // keyed by playlist and item id.
                            if (!groupAdapter.mixedMode) {
                                groupAdapter.progressLoaded = true;
                                groupAdapter.filmProgress = filmProgress != null ? new HashMap(filmProgress) : Collections.EMPTY_MAP;
                                groupAdapter.serieProgress = serieProgress != null ? new HashMap(serieProgress) : Collections.EMPTY_MAP;
                                groupAdapter.refresh();
                            } else if (groupAdapter.mixedMode) {
                                boolean isSeries = "series".equalsIgnoreCase(filmsActivity.groupContentType);
                                if (groupAdapter.mixedMode) {
                                    Map selectedProgress = isSeries ? serieProgress : filmProgress;
                                    // A null or empty selected map leaves progressByKey and the
                                    // display untouched.
                                    if (selectedProgress != null && !selectedProgress.isEmpty()) {
                                        Map currentProgress = groupAdapter.progressByKey;
                                        // A copy is filled and then swapped in, so the adapter's
                                        // current map is not changed in place.
                                        HashMap updatedProgress = new HashMap(currentProgress);
                                        for (Map.Entry entry : (Set<Map.Entry>) selectedProgress.entrySet()) {
                                            // Entries with a null key or value are skipped. Keys
                                            // must be Long and values Integer, or the casts throw;
                                            // for example, 37 is stored as 37.
                                            if (entry.getKey() != null && entry.getValue() != null) {
                                                // Negative progress values are stored as -1.
                                                updatedProgress.put(GroupRow.makeKey(playlistId, (Long) entry.getKey()), ((Integer) entry.getValue()).intValue() >= 0 ? ((Integer) entry.getValue()).intValue() : -1);
                                            }
                                        }
                                        groupAdapter.progressByKey = updatedProgress;
                                        groupAdapter.refresh();
                                    }
                                }
                            }
                        }
                        // Progress is marked loaded only after both adapters are updated. A reload
                        // requested meanwhile runs now, and its flag is cleared first so it is not
                        // repeated.
                        filmsActivity.progressLoaded = true;
                        filmsActivity.loadingProgress = false;
                        if (filmsActivity.progressReloadPending) {
                            filmsActivity.progressReloadPending = false;
                            filmsActivity.reloadProgress();
                            break;
                        }
                    }
                } else {
                    // After a session change or with the activity gone, the state is reset and no
                    // reload is queued.
                    filmsActivity.loadingProgress = false;
                    filmsActivity.progressLoaded = false;
                    break;
                }
                break;
            }
        }
    }
}
