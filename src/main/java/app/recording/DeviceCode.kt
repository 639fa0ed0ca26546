/*
 * Handles recording rows and their files for the app. It reads and updates rows through
 * AppDatabase's recordingDao and tries each stored output reference through checkWithRetries. It
 * also announces changes with an in-package broadcast. Saves are serialised through a mutex in the
 * companion object, and stop and delete are handed to RecordingSuspendLambda with kinds 2 and 1.
 * createOutputStream updates the row before any bytes are written, and callers must close the
 * stream for the destination's finalize step to run.
 */
package app.recording

import android.content.Context
import android.content.Intent
import android.net.Uri
import app.callbacks2.RecordingSuspendLambda
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.entity.RecordingEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FilterOutputStream
import java.io.OutputStream
import java.util.concurrent.CancellationException

class DeviceCode(context: Context) {
    val appContext = context.applicationContext
    val database: AppDatabase by lazy { AppDatabase.getInstance(context) }
    /**
     * A true result counts as success for one attempt in checkWithRetries.
     */
    private val checker: (String) -> Boolean = { RecordingDestinations.isDestinationAvailable(appContext, it) }

    companion object {
        /**
         * This lives in the companion object, so it is shared by every DeviceCode instance: saves
         * from any instance run one at a time.
         */
        internal val mutex = Mutex()
    }

    suspend fun deleteRecordingFiles(entity: RecordingEntity): Boolean {
        val outputPath = entity.outputPath?.takeIf { it.isNotBlank() }
        val playbackUri = entity.playbackUri?.takeIf { it.isNotBlank() }
        val candidates = listOfNotNull(outputPath, playbackUri)
        val deduped = candidates.distinctBy { candidate ->
            val resolved = RecordingUtils.toFile(candidate)
            if (resolved != null) Uri.fromFile(resolved).toString() else candidate
        }

        // Drop candidates that lie inside the output directory.
        val filteredCandidates = outputPath?.let { RecordingUtils.toFile(it) }?.let { directory ->
            deduped.filterNot { candidate ->
                if (candidate == outputPath) return@filterNot false
                val resolved = RecordingUtils.toFile(candidate) ?: return@filterNot false
                resolved.absolutePath.startsWith(directory.absolutePath.trimEnd(File.separatorChar) + File.separator)
            }
        } ?: deduped

        // With nothing to try, the result is true only when no bytes were ever recorded.
        if (filteredCandidates.isEmpty()) {
            return entity.bytesRecorded <= 0L
        }

        // Every candidate is tried even after one fails; the result is true only if all succeed.
        var success = true
        for (candidate in filteredCandidates) {
            val deleted = checkWithRetries(candidate)
            if (!deleted) {
                success = false
            }
        }
        return success
    }

    fun sendRecordingsChanged(userId: Long, playlistId: Long, recordingId: Long) {
        // Any failure to send is swallowed. setPackage limits delivery to this app's own
        // receivers.
        runCatching {
            val intent = Intent("com.albevo.wave_iptv.action.RECORDINGS_CHANGED")
                .setPackage(appContext.packageName)
                .putExtra("extra_user_id", userId)
                .putExtra("extra_playlist_id", playlistId)
                .putExtra("extra_recording_id", recordingId)
            appContext.sendBroadcast(intent)
        }
    }

    // SMB paths get a single attempt, other paths are retried.
    suspend fun checkWithRetries(candidate: String): Boolean {
        // A non-SMB candidate gets up to 5 calls with 4 pauses of 150 ms, so at most 600 ms of
        // waiting.
        val attempts = if (candidate.startsWith("smb://")) 1 else 5
        repeat(attempts) { index ->
            val deleted = try {
                checker(candidate)
            } catch (throwable: CancellationException) {
                throw throwable
            } catch (exception: Exception) {
                false
            }
            if (deleted) return true
            if (index < attempts - 1) {
                delay(150)
            }
        }
        return false
    }

    suspend fun isRecordingActive(recordingId: Long): Boolean {
        val result = withContext(Dispatchers.IO) {
            val entity = database.recordingDao().findRecordingById(recordingId)
            // A missing row counts as inactive.
            RecordingState(entity != null && RecordingUtils.isActiveStatus(entity.status))
        }
        return result.active
    }

    internal suspend fun withRecordingLock(draft: RecordingDraft, destinationTreeUri: String?, rememberAsDefault: Boolean): SaveResult {
        // The lock is taken before switching to IO, so the whole save runs while holding it.
        return mutex.withLock {
            withContext(Dispatchers.IO) { saveRecording(draft, destinationTreeUri, rememberAsDefault) }
        }
    }

    /** Saves an edited recording under the folder picked in the editor, else its stored one; the saved id, or -1 when the save fails. */
    suspend fun upsertRecording(draft: RecordingDraft, folder: String?): Long =
        withRecordingLock(draft, folder ?: RecordingUtils.getRecordingTreeUri(appContext, draft.recordingId), false).recordingId

    /**
     * Creates the recording's destination (as RecordingStartJob does), stores its URI and reference
     * on the row with a zero byte count before any bytes arrive, and opens it for writing. Closing
     * the stream runs the destination's finalize step. A destination that cannot be created throws.
     */
    fun createOutputStream(recording: RecordingEntity): OutputStream {
        val target = RecordingDestinations.createDestination(
            appContext,
            recording.id,
            recording.effectiveStartUtcMillis,
            recording.title,
            recording.channelName,
            "ts",
            "video/mp2t",
        )
        recording.playbackUri = target.playbackUri
        recording.outputPath = target.outputReference
        recording.bytesRecorded = 0L
        recording.updatedAt = System.currentTimeMillis()
        database.recordingDao().updateRecording(recording)
        val output = target.fileTarget.openOutput.invoke(false) as OutputStream
        return object : FilterOutputStream(output) {
            /**
             * Forwards the whole slice at once instead of FilterOutputStream's default of writing
             * byte by byte.
             */
            override fun write(b: ByteArray, off: Int, len: Int) {
                out.write(b, off, len)
            }

            override fun close() {
                // finalizeAction runs only if super.close returns normally.
                super.close()
                target.finalizeAction()
            }
        }
    }

    suspend fun syncRecording(recordingId: Long): RecordingEntity? = withContext(Dispatchers.IO) {
        database.recordingDao().findRecordingById(recordingId)
    }

    /**
     * Stops an active recording (RecordingSuspendLambda kind 2): false when the row is missing,
     * the finished state for an inactive row, else whether the service stopped in time.
     */
    suspend fun stopRecording(recordingId: Long): Boolean = withContext(Dispatchers.IO) {
        RecordingSuspendLambda(this@DeviceCode, recordingId, 2).invoke(this) as Boolean
    }

    /** Stops the recording if it runs, deletes its files and its row (RecordingSuspendLambda kind 1). */
    suspend fun deleteRecording(recordingId: Long): DeleteResult = withContext(Dispatchers.IO) {
        RecordingSuspendLambda(this@DeviceCode, recordingId, 1).invoke(this) as DeleteResult
    }

    /**
     * This polls every 150 ms on the caller's dispatcher. It returns the last row read, which may
     * still be active once the deadline passes, or null if the row is gone. With timeoutMs 1000 it
     * makes about seven rereads after the first read.
     */
    suspend fun waitForRecordingStop(recordingId: Long, timeoutMs: Long): RecordingEntity? {
        val deadline = System.currentTimeMillis() + timeoutMs
        var entity = database.recordingDao().findRecordingById(recordingId)
        while (entity != null && RecordingUtils.isActiveStatus(entity.status) && System.currentTimeMillis() < deadline) {
            delay(150)
            entity = database.recordingDao().findRecordingById(recordingId)
        }
        return entity
    }
}
