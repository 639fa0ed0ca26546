/*
 * Handles the broadcast that asks for a recording to stop, doing the database work on the IO
 * dispatcher while goAsync keeps the broadcast open. Whenever a restore is running, a restart is
 * required, the database read lock cannot be taken or a runtime error occurs, the request goes to
 * RecordingUtils.scheduleStopNow instead of being handled here. Otherwise the recording row
 * decides the outcome: an active recording has its service stopped, a planned recording whose
 * window has passed is marked FAILED, and any other case only cancels alarms.
 */
package com.albevo.wave_iptv.recording

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import app.core.DatabaseLocks
import app.core.RestartHelper
import app.core.UpdateSourceTracker
import app.recording.RecordingUtils
import app.wave.util.WaveUtils

import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.dao.RecordingDao
import com.albevo.wave_iptv.entity.RecordingEntity
import com.albevo.wavetvplayer.R

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class RecordingStopReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != "com.albevo.wave_iptv.action.RECORDING_STOP") return
        val recordingId = intent.getLongExtra("extra_recording_id", -1L)
        // Ids of zero or below are ignored, including the -1 default used when the extra is
        // missing.
        if (recordingId <= 0L) return
        val appContext = context.applicationContext
        // This is checked before goAsync, so no background work or database access starts while a
        // restore or restart is pending.
        if (UpdateSourceTracker.isRestoring() || RestartHelper.isRestartRequired(appContext)) {
            RecordingUtils.scheduleStopNow(appContext, recordingId)
            return
        }
        // goAsync keeps the broadcast alive past onReceive, and the finally block always calls
        // finish, even if handleStopRequest throws.
        val pendingResult = goAsync()
        CoroutineScope(Dispatchers.IO).launch {
            try {
                handleStopRequest(appContext, recordingId)
            } finally {
                pendingResult.finish()
            }
        }
    }

    internal fun handleStopRequest(context: Context, recordingId: Long) {
        if (UpdateSourceTracker.isRestoring() || RestartHelper.isRestartRequired(context)) {
            RecordingUtils.scheduleStopNow(context, recordingId)
            return
        }
        if (!DatabaseLocks.tryAcquireReadLock()) {
            RecordingUtils.scheduleStopNow(context, recordingId)
            return
        }
        try {
            // Checked again once the lock is held, because a restore could begin between the first
            // check and taking the lock.
            if (UpdateSourceTracker.isRestoring() || RestartHelper.isRestartRequired(context)) {
                RecordingUtils.scheduleStopNow(context, recordingId)
                return
            }
            val dao: RecordingDao = AppDatabase.getDatabase(context).recordingDao()
            val recording: RecordingEntity? = dao.findRecordingById(recordingId)
            if (recording == null) {
                RecordingUtils.cancelAlarms(context, recordingId)
                return
            }
            // For an active recording, the service does the final status update itself, so alarms
            // are not cancelled here.
            if (RecordingUtils.isActiveStatus(recording.status)) {
                WaveUtils.stopRecordingService(context, recordingId)
                return
            }
            if (recording.status == "PLANNED") {
                val now = System.currentTimeMillis()
                // For example, an end of 10:00 with now at 10:05 marks the row FAILED, while an
                // end of 10:30 defers the stop again.
                if (recording.effectiveEndUtcMillis <= now) {
                    // The planned window has already passed without the recording ever starting.
                    recording.status = "FAILED"
                    recording.updatedAt = now
                    recording.failureReason = context.getString(R.string.recording_failure_missed_window)
                    dao.updateRecording(recording)
                    RecordingUtils.cancelAlarms(context, recordingId)
                } else {
                    RecordingUtils.scheduleStopNow(context, recordingId)
                }
                return
            }
            // Any other status, such as one that is already finished, only has its alarms cleared.
            RecordingUtils.cancelAlarms(context, recordingId)
        } catch (e: RuntimeException) {
            // A runtime failure, such as a database error, defers the stop instead of dropping it;
            // the finally block releases the read lock on every path after it was taken.
            RecordingUtils.scheduleStopNow(context, recordingId)
        } finally {
            DatabaseLocks.releaseReadLock()
        }
    }
}
