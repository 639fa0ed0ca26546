package com.albevo.wave_iptv.recording

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wavetvplayer.R
import app.recording.RecordingUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.core.DatabaseLocks
import app.core.RestartHelper
import app.core.UpdateSourceTracker
import app.wave.util.WaveUtils

/**
 * Handles the recording start broadcast and starts the matching recording.
 *
 * Before starting it re-checks that no restore or restart is pending, that the
 * recording still exists in a pending status and that its end has not passed.
 * Otherwise the start is rescheduled or the recording's alarms are cancelled.
 */
class RecordingStartReceiver : BroadcastReceiver() {

	companion object {
		private val sLock = Any()
	}

	override fun onReceive(context: Context, intent: Intent) {
		// Ignores other actions and a missing id, whose default is -1.
		if (intent.action != "com.albevo.wave_iptv.action.RECORDING_START") return
		val recordingId = intent.getLongExtra("extra_recording_id", -1L)
		if (recordingId <= 0L) return

		val appContext = context.applicationContext

		// This cheap check runs before goAsync so that nothing is started while a restore or
		// restart is pending.
		if (UpdateSourceTracker.isRestoring() || RestartHelper.isRestartRequired(appContext)) {
			RecordingUtils.scheduleStartNow(appContext, recordingId)
			return
		}

		// goAsync keeps the broadcast alive for the background work. finish() runs even if
		// starting throws.
		val pending = goAsync()
		CoroutineScope(Dispatchers.IO).launch {
			try {
				startRecording(appContext, recordingId)
			} finally {
				pending.finish()
			}
		}
	}

	internal fun startRecording(context: Context, recordingId: Long) {
		// Serializes starts within this process, so two broadcasts cannot both move the same row
		// to STARTING.
		synchronized(sLock) {
			// The read lock is tried only when no restore or restart is pending. Returning before
			// the try avoids releasing a lock that was never taken.
			val dbLockAcquired = !UpdateSourceTracker.isRestoring() &&
				!RestartHelper.isRestartRequired(context) &&
				DatabaseLocks.tryAcquireReadLock()

			if (!dbLockAcquired) {
				// A restore or restart is in progress; try again later.
				RecordingUtils.scheduleStartNow(context, recordingId)
				return
			}

			try {
				// Checked again because a restore may have begun while the lock was being
				// acquired.
				if (UpdateSourceTracker.isRestoring() || RestartHelper.isRestartRequired(context)) {
					RecordingUtils.scheduleStartNow(context, recordingId)
					return
				}
				val dao = AppDatabase.getInstance(context).recordingDao()
				val entity = dao.findRecordingById(recordingId)
				// A deleted row, or one no longer pending, needs no further alarms.
				if (entity == null || !RecordingUtils.isPendingStatus(entity.status)) {
					RecordingUtils.cancelAlarms(context, recordingId)
					return
				}
				val now = System.currentTimeMillis()
				// An end at or before now means the window was missed, so the recording is failed
				// instead of started.
				if (entity.effectiveEndUtcMillis <= now) {
					entity.status = "FAILED"
					entity.updatedAt = now
					entity.failureReason = context.getString(R.string.recording_failure_missed_window)
					dao.updateRecording(entity)
					RecordingUtils.cancelAlarms(context, recordingId)
					return
				}
				// Only PLANNED rows are rewritten; other pending statuses go to the service
				// unchanged.
				val shouldMarkStarting = entity.status == "PLANNED"
				if (shouldMarkStarting) {
					entity.status = "STARTING"
					entity.updatedAt = now
					entity.failureReason = null
					dao.updateRecording(entity)
				}
				try {
					WaveUtils.startRecordingService(context, recordingId)
				} catch (e: RuntimeException) {
					// Roll the row back only if it is still STARTING.
					if (shouldMarkStarting) {
						// The row is re-read because the service may already have changed its
						// status.
						val current = dao.findRecordingById(recordingId)
						if (current != null && current.status == "STARTING") {
							current.status = "PLANNED"
							current.updatedAt = System.currentTimeMillis()
							dao.updateRecording(current)
						}
					}
					RecordingUtils.scheduleStartNow(context, recordingId)
				}
			} catch (e: RuntimeException) {
				RecordingUtils.scheduleStartNow(context, recordingId)
			} finally {
				DatabaseLocks.releaseReadLock()
			}
		}
	}
}
