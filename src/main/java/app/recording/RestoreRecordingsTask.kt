/*
 * Performs one of four recording maintenance jobs selected by taskKind. Kind 0 reports whether
 * enabled SMB settings exist, and kind 1 gives the recording destination. Kind 2 reconciles
 * pending recordings with the clock under the database read lock, and any other kind wipes the
 * prepared EPG snapshot cache.
 */
package app.recording

import android.content.Context
import android.content.Intent
import app.core.DatabaseLocks
import app.core.RestartHelper
import app.core.UpdateSourceTracker
import app.epg3.EpgSnapshotCache
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.recording.RecordingStartReceiver
import com.albevo.wavetvplayer.R

class RestoreRecordingsTask(
    private val taskKind: Int,
    private val context: Context,
) {
    suspend fun run(): Any? {
        when (taskKind) {
            0 -> {
                return SettingsStore.getEnabledSettings(context) != null
            }
            // Prefers the normalized address of enabled SMB settings and falls back to the storage
            // path for the stored tree URI, with a blank URI passed as null.
            1 -> {
                return SettingsStore.normalizeAddress(SettingsStore.getEnabledSettings(context)?.address)
                    ?: RecordingUtils.resolveStoragePath(
                        context,
                        context.applicationContext
                            .getSharedPreferences("recording_destination_preferences", Context.MODE_PRIVATE)
                            .getString("default_tree_uri", null)
                            ?.takeIf { it.isNotBlank() },
                    )
            }
            // Skips all work, still returning Unit, while a restore is running, a restart is
            // pending or the read lock is busy.
            2 -> {
                if (!UpdateSourceTracker.isRestoring() && !RestartHelper.isRestartRequired(context) &&
                    DatabaseLocks.tryAcquireReadLock()
                ) {
                    try {
                        // Re-check now that the lock is held.
                        if (UpdateSourceTracker.isRestoring() || RestartHelper.isRestartRequired(context)) {
                            return Unit
                        }
                        val dao = AppDatabase.getInstance(context).recordingDao()
                        val records = dao.findPending()
                        val now = System.currentTimeMillis()
                        // Each record takes exactly one branch. Example with now = 1000: end 900
                        // fails it, start 900 and end 1500 restarts it now, start 1200 schedules
                        // alarms.
                        records.forEach { record ->
                            if (record.effectiveEndUtcMillis <= now) {
                                record.status = "FAILED"
                                record.updatedAt = now
                                record.failureReason = context.getString(R.string.recording_failure_missed_window)
                                dao.updateRecording(record)
                            } else if (record.effectiveStartUtcMillis <= now ||
                                RecordingUtils.isActiveStatus(record.status)
                            ) {
                                // The stop alarm is set even when the id check below blocks the
                                // start broadcast.
                                RecordingUtils.scheduleStopAlarm(
                                    context,
                                    record.id,
                                    record.effectiveEndUtcMillis,
                                )
                                val recordId = record.id
                                // Only positive ids are broadcast, since the receiver locates the
                                // recording by this extra.
                                if (recordId > 0L) {
                                    val alarmIntent = Intent(
                                        context.applicationContext,
                                        RecordingStartReceiver::class.java,
                                    ).apply {
                                        action = "com.albevo.wave_iptv.action.RECORDING_START"
                                        putExtra("extra_recording_id", recordId)
                                    }
                                    // Sends the start action straight away instead of arming a
                                    // start alarm.
                                    context.applicationContext.sendBroadcast(alarmIntent)
                                }
                            } else {
                                // Future recordings get both their start and end alarms.
                                RecordingUtils.scheduleRecordingAlarms(
                                    context,
                                    record.id,
                                    record.effectiveStartUtcMillis,
                                    record.effectiveEndUtcMillis,
                                )
                            }
                        }
                        try {
                            // Runs only when the pass finishes, clearing the reschedule flag.
                            // commit writes synchronously, before the lock is released.
                            context.applicationContext
                                .getSharedPreferences("restore_restart_state", Context.MODE_PRIVATE)
                                .edit()
                                .remove("recording_reschedule_required")
                                .commit()
                        } catch (e: RuntimeException) {
                            // Failing to clear the flag is not fatal.
                        }
                    } finally {
                        DatabaseLocks.releaseReadLock()
                    }
                }
                return Unit
            }
            else -> {
                // Holding the cache write lock keeps the clear and the deletion together, so no
                // other writer sees the file set cleared while files remain.
                synchronized(EpgSnapshotCache.writeLock) {
                    EpgSnapshotCache.activeFiles.clear()
                    EpgSnapshotCache.deleteRecursively(EpgSnapshotCache.preparedCacheDir(context))
                }
                return Unit
            }
        }
    }
}
