package app.callbacks2

import android.content.Context
import androidx.core.content.edit
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import app.sports.PlayerState
import app.callbacks.TvMyWaveItem
import app.playback.PlaybackSession
import app.recording.DeleteResult
import app.recording.RecordingDraft
import app.recording.DeviceCode
import app.recording.RecordingUtils
import app.wave.util.WaveUtils
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.TvRecordingEditorActivity
import com.albevo.wave_iptv.entity.GroupEntity
import com.albevo.wavetvplayer.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.cancellation.CancellationException
import app.core.PlaylistUtils
import app.content.isCustomGroupFull
import app.epg3.RecordingTargetResolver

/**
 * Coroutine body shared by several recording, group and playback callbacks; [kind] selects the branch.
 */
class RecordingSuspendLambda(
    private val target: Any?,
    private val argument: Any?,
    private val recordingId: Long,
    private val kind: Int,
) : suspend (CoroutineScope) -> Any? {
    /**
     * Reorders the arguments into the primary constructor, so the fragment becomes target and the
     * extra value becomes argument, as kinds 3 and 4 expect.
     */
    constructor(fragment: EpgFragment, recordingId: Long, argument: Any?, kind: Int) :
        this(fragment, argument, recordingId, kind)

    /**
     * Leaves target null and stores the manager as argument, which is where kinds 1 and 2 read it
     * from.
     */
    constructor(manager: DeviceCode, recordingId: Long, kind: Int) :
        this(null, manager, recordingId, kind)

    /**
     * The scope passed in is not used; all the work happens in invokeSuspend.
     */
    override suspend fun invoke(scope: CoroutineScope): Any? = invokeSuspend()

    suspend fun invokeSuspend(): Any? {
        return when (kind) {
            // Deletes a recording. It returns DeleteResult, whose first flag tells whether a row
            // was found and removed, and whose second holds the file-cleanup result.
            1 -> {
                val manager = argument as DeviceCode
                val appContext = manager.appContext
                var recording = manager.database.recordingDao().findRecordingById(recordingId)
                var stopped = false
                // A missing row gives DeleteResult(false, false), and nothing is cancelled or
                // deleted.
                if (recording == null) {
                    DeleteResult(false, false)
                } else {
                    try {
                        RecordingUtils.cancelAlarms(appContext, recordingId)
                        if (RecordingUtils.isActiveStatus(recording!!.status)) {
                            WaveUtils.stopRecordingService(appContext, recordingId)
                            // When the wait returns a row within 4000 ms, that fresher copy
                            // replaces the local one, so the status check below and the later
                            // delete and broadcast use it.
                            manager.waitForRecordingStop(recordingId, 4000L)?.let { recording = it }
                        }
                        if (!RecordingUtils.isActiveStatus(recording!!.status)) {
                            // Files are removed only once the status is no longer active. If the
                            // recording is still running after the wait, stopped stays false.
                            stopped = manager.deleteRecordingFiles(recording!!)
                        }
                    } catch (error: CancellationException) {
                        // CancellationException is a subclass of Exception, so it has to be
                        // rethrown here first; otherwise the broader catch below would swallow
                        // coroutine cancellation.
                        throw error
                    } catch (error: Exception) {
                        // The stored row is removed below even if stopping or cleanup failed.
                    }
                    manager.database.recordingDao().deleteRecording(recording!!)
                    // The saved destination key is cleared only for positive ids. For example, id
                    // 42 removes recording_tree_uri_42.
                    if (recordingId > 0L) {
                        appContext.applicationContext.getSharedPreferences("recording_destination_preferences", Context.MODE_PRIVATE).edit { remove("recording_tree_uri_$recordingId") }
                    }
                    // The change notice uses the user, playlist and id from the row that was
                    // deleted, which may be the refreshed copy.
                    manager.sendRecordingsChanged(recording!!.userId, recording!!.playlistId, recording!!.id)
                    DeleteResult(true, stopped)
                }
            }

            // Stops a recording and returns a Boolean. A missing row gives false, and a row that
            // is not active gives whether its status counts as finished.
            2 -> {
                val manager = argument as DeviceCode
                val appContext = manager.appContext
                val recording = manager.database.recordingDao().findRecordingById(recordingId)
                if (recording == null) {
                    return false
                }
                if (!RecordingUtils.isActiveStatus(recording.status)) {
                    return RecordingUtils.isFinishedStatus(recording.status)
                }
                RecordingUtils.cancelAlarms(appContext, recordingId)
                WaveUtils.stopRecordingService(appContext, recordingId)
                // Falls back to the stored row when the wait gives nothing back.
                val confirmed = manager.waitForRecordingStop(recordingId, 8000L)
                    ?: manager.database.recordingDao().findRecordingById(recordingId)
                // A null row after the fallback counts as not stopped, the same as a row that is
                // still active.
                val stopped = confirmed != null && !RecordingUtils.isActiveStatus(confirmed.status)
                if (!stopped) {
                    // When the stop can't be confirmed, including when the row has disappeared, a
                    // stop is scheduled so the recording is still ended later. The call still
                    // returns false.
                    RecordingUtils.scheduleStopNow(appContext, recordingId)
                }
                stopped
            }

            3 -> {
                val fragment = target as EpgFragment
                val group = argument as GroupEntity
                // Passes the constructor's Long and the group's id, and returns that Boolean as
                // the coroutine result.
                fragment.customGroupRepository.isCustomGroupFull(recordingId, group.id)
            }

            4 -> {
                val fragment = target as EpgFragment
                // Any failure in stopRecording becomes false, so the user sees the error toast
                // instead of an exception.
                val stopped = try {
                    fragment.recordingManager.stopRecording(recordingId)
                } catch (error: CancellationException) {
                    throw error
                } catch (error: Exception) {
                    false
                }
                val owner = argument as LifecycleOwner
                // The list is refreshed and the toast shown only while the fragment is attached
                // and the owner is at least STARTED. Otherwise the outcome is dropped without any
                // UI change.
                if (fragment.isAdded && owner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                    fragment.refreshRecordings()
                    PlaylistUtils.makeToast(
                        fragment.requireContext(),
                        if (stopped) R.string.recording_stopped_success else R.string.recording_error_save_failed,
                        0,
                    ).show()
                }
                Unit
            }

            6 -> {
                val activity = target as TvRecordingEditorActivity
                val draft = argument as RecordingDraft
                // The lookup runs on the IO dispatcher, and binding the result below happens back
                // on the caller's context.
                val result = withContext(Dispatchers.IO) {
                    RecordingTargetResolver(activity, draft, recordingId).resolve()
                }
                // A null lookup leaves the editor unbound.
                if (result != null) {
                    val (loadedDraft, title, subtitle) = result
                    // A sentinel id of -999 needs an extra check before the editor is shown.
                    if (loadedDraft.groupId == -999L) {
                        // Without an active subscription the sentinel draft is not bound at all.
                        if (activity.hasActiveSubscription()) {
                            activity.bindData(loadedDraft, title, subtitle)
                        }
                    } else {
                        activity.bindData(loadedDraft, title, subtitle)
                    }
                }
                Unit
            }

            7 -> {
                val session = target as PlaybackSession
                val tracker = session.sequence
                val loader = session.controller
                try {
                    val loaded = loader.playIfAvailable(argument as TvMyWaveItem)
                    // The error state is set only if the session's sequence still matches this
                    // Long and the loader is ready. A request that no longer matches leaves the
                    // session alone.
                    if (tracker.matchesId(recordingId) && loader.isReady() && !loaded) {
                        // The current key is cleared before ERROR is published, so listeners
                        // reacting to ERROR see no current key.
                        session.currentKey = null
                        session.notifyState(PlayerState.ERROR)
                    }
                } catch (error: CancellationException) {
                    throw error
                } catch (error: Exception) {
                    // On an exception the loader's readiness is not checked; matching the Long is
                    // enough to clear the key and report ERROR.
                    if (tracker.matchesId(recordingId)) {
                        session.currentKey = null
                        session.notifyState(PlayerState.ERROR)
                    }
                }
                // The playback branch always completes with Unit; its outcome is visible only
                // through the session state.
                Unit
            }

            else -> throw IllegalArgumentException("kind $kind: nothing builds it")
        }
    }
}
