/*
 * Runs one step of the update service, chosen by kind, and reads and writes the service's shared
 * fields: updating, cancelled, cancelled2, autoUpdateEnabled, autoUpdateOverride, database and
 * apiClient. A manual update starts with kind 4, which claims the MANUAL slot, validates the
 * active user, playlist and type, and sets the routine flags. Kind 4 then posts kind 5 to the main
 * looper to call startUpdate. Kind 3 runs the routine those flags select and completes it. Kind 1
 * maintains the EPG date range for each playlist and may queue kind 2 cleanup; kinds 0 and the
 * default stop the service.
 */
package app.epg3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;

import account.SessionManager;
import app.ratings.XtreamApiClient;
import app.core.DeviceLoad;
import app.core.OperationType;
import app.core.AppUtils;
import app.core.UpdateSourceTracker;
import app.core.StorageMaintenance;
import app.core.StringUtils;
import app.ui.DispatchTask;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.UpdateService;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wavetvplayer.R;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Runnables posted to the {@link UpdateService}.
 */
public final class UpdateServiceTask implements Runnable {

    public final int kind;

    public final UpdateService service;

    /**
     * Kind values: 0 stops when idle, 1 is EPG maintenance, 2 is database cleanup, 3 runs the
     * update, 4 prepares a manual update, 5 and 6 call startUpdate, and any other value stops at
     * once.
     */
    public UpdateServiceTask(UpdateService updateService, int kind) {
        this.kind = kind;
        this.service = updateService;
    }

    @Override
    public final void run() {
        int i = this.kind;
        UpdateService updateService = this.service;
        switch (i) {
            case 0:
                // The auto-update flag is cleared in every case. The service stops only if there
                // is no override, no update running and no pending work, and it releases the wake
                // locks and notification before stopSelf.
                updateService.autoUpdateActive = false;
                if (!updateService.autoUpdateOverride && !updateService.updating && !updateService.hasPendingWork()) {
                    updateService.releaseWakeLocks();
                    updateService.stopForegroundNotification();
                    updateService.stopSelf();
                }
                return;
            case 1:
                PowerManager.WakeLock wakeLock = UpdateService.wakeLock2;
                try {
                    if (updateService.database != null) {
                        ArrayList playlistIds = updateService.getPlaylistIds();
                        // With no playlists, the run returns before the cleanup check below, so
                        // kind 2 is not queued.
                        if (playlistIds.isEmpty()) {
                            return;
                        }
                        int size = playlistIds.size();
                        for (int i2 = 0; i2 < size; i2++) {
                            Long id = (Long) playlistIds.get(i2);
                            // Null and non-positive ids are skipped. A failure for one playlist is
                            // swallowed so the remaining playlists still run.
                            if (id != null && id.longValue() > 0) {
                                try {
                                    long playlistId = id.longValue();
                                    AppDatabase db = updateService.database;
                                    if (playlistId != -1 && db != null) {
                                        // The start of the range is derived from this playlist's
                                        // epgDays setting and the current time.
                                        int epgDays = StringUtils.getEpgDays(updateService, playlistId);
                                        long now = System.currentTimeMillis();
                                        String from = StringUtils.formatDate(StringUtils.daysBefore(epgDays, now));
                                        // One week ahead.
                                        String to = StringUtils.formatDate(now + 604800000L);
                                        // Each playlist's DispatchTask runs through
                                        // runInTransaction, so each playlist gets its own
                                        // transaction.
                                        db.runInTransaction(new DispatchTask(db, playlistId, from, to, epgDays));
                                    }
                                } catch (Exception ignored) {
                                }
                            }
                        }
                        if (updateService.database != null) {
                            long elapsedRealtime = SystemClock.elapsedRealtime();
                            long lastSync = updateService.lastSyncTime.get();
                            // At most every 12 hours, and only while the device is not busy.
                            if ((lastSync <= 0 || elapsedRealtime - lastSync >= 43200000) && !DeviceLoad.isBusy() && !DeviceLoad.wasBusyWithin(2500L) && updateService.lastSyncTime.compareAndSet(lastSync, elapsedRealtime)) {
                                updateService.databaseExecutor.execute(new UpdateServiceTask(updateService, 2));
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    return;
                } catch (Exception e) {
                    // The main executor is drained after a failure only if a database exists. A
                    // failure of the drain itself is ignored.
                    if (updateService.database != null) {
                        try {
                            updateService.drainMainExecutor();
                            return;
                        } catch (Exception ignored) {
                            return;
                        }
                    }
                    return;
                }
            case 2:
                if (updateService.database != null) {
                    try {
                        // Cleanup failures are swallowed, so a failed cleanup leaves no trace
                        // here.
                        StorageMaintenance.cleanDatabase(updateService.database);
                        return;
                    } catch (Exception ignored) {
                        return;
                    }
                }
                return;
            case 3:
                PowerManager.WakeLock wakeLock3 = UpdateService.wakeLock2;
                try {
                    // The flags set in kind 4 pick the routine: cancelled (Stalker) refreshes
                    // Stalker content, autoUpdateEnabled (M3U) runs runUpdate, else the "id"
                    // (Xtream) routine runs runPlaylistUpdate.
                    boolean success = updateService.cancelled ? updateService.refreshStalkerContent() : updateService.autoUpdateEnabled ? updateService.runUpdate() : updateService.runPlaylistUpdate();
                    // cancelled2 is checked after the routine. When it is set, completeUpdate is
                    // skipped, and handleInterruption runs only if autoUpdateOverride is also set.
                    if (updateService.cancelled2) {
                        if (updateService.autoUpdateOverride) {
                            updateService.handleInterruption();
                            return;
                        }
                        return;
                    }
                    updateService.completeUpdate(success);
                    return;
                } catch (Exception e) {
                    if (updateService.cancelled2) {
                        if (updateService.autoUpdateOverride) {
                            updateService.handleInterruption();
                            return;
                        }
                        return;
                    } else {
                        // A failure without cancellation reports a critical error that includes
                        // the exception message, then completes with success false.
                        updateService.reportStatus(0, updateService.getString(R.string.update_error_critical, e.getMessage()));
                        updateService.completeUpdate(false);
                        return;
                    }
                } finally {
                    // Both the field and setUpdating are cleared on every exit, including the
                    // early returns above.
                    updateService.updating = false;
                    updateService.setUpdating(false);
                }
            case 4:
                PowerManager.WakeLock wakeLock4 = UpdateService.wakeLock2;
                boolean alreadyRunning = true;
                // alreadyRunning stays true unless the slot is taken, either at once, which skips
                // this block, or by polling after cancelling an AUTO update. If a MANUAL run or
                // any other operation holds the slot, the run ends with the already-running
                // status.
                if (!UpdateSourceTracker.acquire(OperationType.MANUAL)) {
                    OperationType state = UpdateSourceTracker.getState();
                    OperationType operationType = OperationType.AUTO;
                    if (state == operationType) {
                        updateService.cancelUpdate();
                        // Wait up to 15 seconds for the automatic update to release the lock.
                        long deadline = 15000 + SystemClock.elapsedRealtime();
                        while (true) {
                            if (SystemClock.elapsedRealtime() >= deadline) {
                                break;
                            }
                            if (UpdateSourceTracker.acquire(OperationType.MANUAL)) {
                                alreadyRunning = false;
                                break;
                            }
                            // With 100 ms sleeps against the 15-second deadline, the loop makes
                            // about 150 attempts before giving up.
                            SystemClock.sleep(100L);
                        }
                    } else if (state != OperationType.MANUAL) {
                        Objects.toString(state);
                    }
                    if (alreadyRunning) {
                        updateService.reportStatus(0, updateService.getString(R.string.update_already_running));
                        return;
                    }
                }
                UpdateService.cancelAutoUpdate(updateService.getApplicationContext());
                Context applicationContext = updateService.getApplicationContext();
                // The start time is recorded and the broadcast sent only when the flag goes from
                // false to true, so a second manual start does not reset them.
                if (DeviceLoad.manualUpdateActive.compareAndSet(false, true)) {
                    DeviceLoad.manualUpdateStartedAt.set(SystemClock.elapsedRealtime());
                    DeviceLoad.broadcastManualUpdate(applicationContext, true);
                }
                updateService.reportStatus(0, updateService.getString(R.string.update_starting));
                try {
                    updateService.checkDatabase();
                    // checkDatabase must run before this null test. Every validation failure below
                    // ends through finishWithStatus with its own message.
                    if (updateService.database == null) {
                        updateService.finishWithStatus(updateService.getString(R.string.update_database_init_failed));
                        return;
                    }
                    long activeUserId = SessionManager.getInstance(updateService.getApplicationContext()).getActiveUserId();
                    long activePlaylistId = SessionManager.getInstance(updateService.getApplicationContext()).getActivePlaylistId();
                    // Either id being -1 stops the update before any playlist is looked up.
                    if (activeUserId == -1 || activePlaylistId == -1) {
                        updateService.finishWithStatus(updateService.getString(R.string.update_error_user_playlist));
                        return;
                    }
                    PlaylistEntity playlist = updateService.database.playlistDao().findByKey(activePlaylistId);
                    if (playlist == null) {
                        updateService.finishWithStatus(updateService.getString(R.string.update_error_invalid_playlist));
                        return;
                    }
                    String type = playlist.getType();
                    // Xtream ("id") playlists get an API client; Stalker playlists get none and set
                    // cancelled; M3U sets autoUpdateEnabled; any other type is rejected.
                    if (type == null ? false : "id".equalsIgnoreCase(type)) {
                        updateService.apiClient = new XtreamApiClient(playlist.getServerUrl(), playlist.getUsername(), playlist.getPassword(), true, true);
                        updateService.autoUpdateEnabled = false;
                        updateService.cancelled = false;
                    } else if (AppUtils.isStalkerPlaylist(playlist)) {
                        updateService.apiClient = null;
                        updateService.autoUpdateEnabled = false;
                        updateService.cancelled = true;
                    } else {
                        if (!UpdateService.isM3uPlaylist(playlist)) {
                            playlist.getType();
                            updateService.finishWithStatus(updateService.getString(R.string.update_error_invalid_playlist));
                            return;
                        }
                        updateService.apiClient = null;
                        updateService.autoUpdateEnabled = true;
                        updateService.cancelled = false;
                    }
                    updateService.userId = activeUserId;
                    updateService.playlistId = activePlaylistId;
                    // The EPG count is taken only when cancelled is false. Otherwise the cached
                    // count is set to zero.
                    if (!updateService.cancelled) {
                        updateService.countEpgEntries(false);
                    } else {
                        updateService.cachedEpgCount = 0L;
                    }
                    // Posting kind 5 to the main looper makes startUpdate run on the main thread,
                    // after this preparation has returned.
                    new Handler(Looper.getMainLooper()).post(new UpdateServiceTask(updateService, 5));
                    return;
                } catch (Exception e2) {
                    // Any exception during preparation ends with the critical-error status
                    // carrying its message.
                    updateService.finishWithStatus(updateService.getString(R.string.update_error_critical, e2.getMessage()));
                    return;
                }
            case 5:
                updateService.startUpdate();
                return;
            case 6:
                PowerManager.WakeLock wakeLock6 = UpdateService.wakeLock2;
                try {
                    androidx.core.app.NotificationCompat.Builder builder = new androidx.core.app.NotificationCompat.Builder(updateService, "update_service_channel");
                    builder.setContentTitle(updateService.getString(R.string.update_notification_title));
                    builder.setContentText(updateService.getString(R.string.update_notification_auto_progress));
                    builder.setSmallIcon(R.drawable.ic_sync);
                    builder.setPriority(androidx.core.app.NotificationCompat.PRIORITY_LOW);
                    builder.build();
                    if (!updateService.updating) {
                        updateService.startUpdate();
                        return;
                    } else {
                        updateService.startUpdate();
                        return;
                    }
                } catch (Exception e3) {
                    // A failure while building the notification or starting the update aborts the
                    // update.
                    updateService.abortUpdate();
                    return;
                }
            default:
                PowerManager.WakeLock wakeLock7 = UpdateService.wakeLock2;
                try {
                    // Teardown order: the notification first, then the wake locks, then stopSelf.
                    // Any exception along the way is ignored.
                    updateService.stopForegroundNotification();
                    updateService.releaseWakeLocks();
                    updateService.stopSelf();
                    return;
                } catch (Exception ignored) {
                    return;
                }
        }
    }
}
