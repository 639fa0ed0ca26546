/*
 * Runs one pending sync request through SyncRepository on whatever thread executes it, reporting
 * outcomes through postResult with a status code, a message resource and a flag. Mode 0 checks
 * that the task is still current and the user is signed in, validates sync settings for task mode
 * 2 and records a next-sync time. It then dispatches by the task's own mode to runSync, a
 * SyncManager full sync or a list fetch, and the last two complete into a ResultHandler. Every
 * other mode calls runSync with true directly.
 */
package app.ui;

import android.content.SharedPreferences;

import app.dao.SyncManager;
import integration.IntegrationStore;
import app.privavia.sync.PrivaViaRepository;

import com.albevo.wavetvplayer.R;

import trakt.sync.TraktSyncManager;

import java.util.concurrent.CompletableFuture;

public final class SyncTask implements Runnable {

    /***
     * Класс для выполнения задачи синхронизации
     */

    public final int mode;
    public final SyncRepository owner;
    public final PendingTask item;

    public SyncTask(SyncRepository repository, PendingTask task, int mode) {
        this.mode = mode;
        this.owner = repository;
        this.item = task;
    }

    /***
     * Метод, запускающий выполнение задачи синхронизации в зависимости от режима.
     *
     * Проверяет актуальность задачи, доступ к интеграциям и настройку Trakt,
     * сохраняет время следующей синхронизации и вызывает соответствующий метод выполнения.
     */
    @Override
    public final void run() {
        SyncRepository repository;
        PendingTask task;

        switch (this.mode) {
            case 0:
                repository = this.owner;
                task = this.item;

                try {
                    // Whenever the task is no longer current or the user has signed out, status 1
                    // with resource 0 is posted and nothing else runs.
                    if (repository.isStillCurrent(task)) {
                        if (!repository.isSignedIn()) {
                            repository.postResult(task, 4, R.string.my_wave_integrations_premium_message, false);
                        } else {
                            // Task mode 2 needs setup to be finished and at least one of import or
                            // export enabled. Otherwise it posts status 4 with the setup-required
                            // message and a true flag. If both checks pass, the task's lastUpdate
                            // takes the stored last-sync time.
                            if (task.mode == 2) {
                                TraktSyncManager syncManager = repository.getTraktSyncer();
                                if (syncManager.syncSettings.isSetupPending(task.groupId)) {
                                    repository.postResult(task, 4, R.string.my_wave_sync_setup_required, true);
                                    return;
                                }

                                if (!syncManager.syncSettings.isImportEnabled(task.groupId) && !syncManager.syncSettings.isExportEnabled(task.groupId)) {
                                    repository.postResult(task, 4, R.string.my_wave_sync_setup_required, true);
                                    return;
                                }

                                task.lastUpdate = syncManager.syncSettings.loadState(task.groupId).lastSyncAt;
                            }

                            // Checked again after the settings work, so a task replaced in the
                            // meantime is dropped before anything is written.
                            if (!repository.isStillCurrent(task) || !repository.isSignedIn()) {
                                repository.postResult(task, 1, 0, false);
                            } else {
                                SharedPreferences.Editor editor = ((SharedPreferences) repository.prefs).edit();
                                String intervalEnd = SyncRepository.nextKey(task.mode, task.groupId);
                                // Stores a time one minute ahead under a key built from the task
                                // mode and group id. For example, at 1000000 ms the value written
                                // is 1060000.
                                long value = System.currentTimeMillis() + 60_000L;
                                editor.putLong(intervalEnd, value).apply();

                                int taskMode = task.mode;
                                if (taskMode == 2) {
                                    repository.runSync(task, false);
                                } else if (taskMode == 4) {
                                    SyncManager syncManager = SyncManager.getInstance(repository.context);
                                    CompletableFuture syncCompletableFuture = syncManager.requestFullSync(task.groupId, true);
                                    syncCompletableFuture.whenComplete(new ResultHandler(repository, task, 0));
                                } else {
                                    CompletableFuture listAsync;
                                    // The currency check and the list request happen together
                                    // under IntegrationStore.LOCK, so the task cannot be replaced
                                    // between them. whenComplete is attached after the lock is
                                    // released.
                                    synchronized (IntegrationStore.LOCK) {
                                        if (!repository.isStillCurrent(task)) {
                                            repository.postResult(task, 1, 0, false);
                                            return;
                                        }

                                        listAsync = ((PrivaViaRepository) repository.flags).getListAsync(task.groupId);
                                    }
                                    listAsync.whenComplete(new ResultHandler(repository, task, 1));
                                }
                            }
                        }
                    } else {
                        repository.postResult(task, 1, 0, false);
                    }
                } catch (Exception exception) {
                    // The error message depends on the task mode: 4 uses simkl_operation_failed, 3
                    // derives one from the exception, and any other mode uses trakt_sync_failed.
                    // The result is always posted as status 4 with a false flag.
                    int errorResId = task.mode == 4
                            ? R.string.simkl_operation_failed
                            : task.mode == 3
                            ? SyncRepository.errorMessageFor(exception)
                            : R.string.trakt_sync_failed;
                    repository.postResult(task, 4, errorResId, false);
                }
                break;

            default:
                repository = this.owner;
                task = this.item;
                // This path skips every check in mode 0 and calls runSync with true.
                repository.runSync(task, true);
                break;
        }
    }
}
