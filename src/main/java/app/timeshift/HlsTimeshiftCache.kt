/*
 * Keeps an on-disk copy of a live HTTP(S) HLS stream so the player can seek back within a moving
 * window. startSession, holding mutex, reserves the one active LiveStreamCache or reuses it.
 * launchProducer picks a variant and stores the first segments, and a poll loop then re-fetches
 * the media playlist, downloads new segments and republishes a local playlist. Segment lists,
 * retired segments and init files change only under session.monitor, while activeSession is an
 * atomic slot swapped with compareAndSet. Segments that leave the window stay on disk for a grace
 * period, and handle-based queries answer only for the active, ready session.
 */
package app.timeshift

import android.content.Context
import android.net.Uri
import android.os.StatFs
import android.os.SystemClock
import androidx.media3.common.C
import androidx.media3.common.util.UriUtil
import androidx.media3.exoplayer.hls.playlist.HlsMediaPlaylist
import androidx.media3.exoplayer.hls.playlist.HlsMultivariantPlaylist
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeout
import app.recording.StreamUrlResolver
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.nio.file.Files
import java.security.MessageDigest
import java.time.Instant
import java.util.Locale
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.coroutineContext
import kotlin.jvm.internal.Ref
import kotlin.math.ceil

/** Starts cache-backed playback for eligible live HTTP HLS streams only. */
internal object HlsTimeshiftCache {
    /**
     * The single session slot. isActive compares against it by identity, so a session that has
     * been swapped out counts as inactive even before its stopped flag is set.
     */
    val activeSession = AtomicReference<LiveStreamCache?>(null)
    /**
     * Seeded from the wall clock and incremented for each new session to give a replacementId, so
     * sessions created in one process get different ids. coerceAtLeast keeps the seed positive.
     */
    val sessionCounter = AtomicLong(System.currentTimeMillis().coerceAtLeast(1L))
    /**
     * Flips only once per process, so only the first cleanupStaleSessions call deletes every
     * inactive directory regardless of age.
     */
    val staleSweepDone = AtomicBoolean(false)
    /**
     * Serializes the clear, cleanup and create steps in startSession, so two starters cannot both
     * see an empty slot and both create a session.
     */
    val mutex = Mutex()
    /**
     * The SupervisorJob keeps one failed delayed deletion from cancelling the others. This scope
     * is separate from each session's scope, so scheduled deletions outlive the cancelled session.
     */
    val cleanupScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Returns a reservation whose second value tells startSession whether it owns the new session
     * and must launch the producer (true), or only waits on an existing session's handle (false).
     * Returns null when timeshift is disabled or the directory cannot be created. startSession
     * calls it under mutex, which keeps the read of activeSession and the later set from racing
     * other starters.
     */
    fun createSession(
        context: Context,
        epoch: Long,
        playlistUrl: String,
        sessionKey: String,
        liveCacheRoot: File,
        resolver: StreamUrlResolver,
    ): PreparationReservation? {
        // Turning timeshift off also tears down any session that is still active.
        if (!TimeshiftPrefs.isEnabled(context)) {
            clearActiveSession()
            return null
        }
        val existing = activeSession.get()
        // An existing session is reused only when its key matches and it is still in the slot and
        // not stopped. Anything else falls through and is replaced.
        if (existing != null && isActive(existing) && existing.sessionKey == sessionKey) {
            return PreparationReservation(existing, false)
        }
        // Any other session is destroyed first, so at most one session directory is live at a
        // time.
        clearActiveSession()
        val replacementId = sessionCounter.incrementAndGet()
        val sessionId = UUID.randomUUID().toString()
        // The name joins the first 12 characters of the key, the replacementId and a random UUID.
        // A new session for the same stream therefore never lands in an older directory that may
        // still be waiting for delayed deletion.
        val directory = File(
            liveCacheRoot,
            "${sessionKey.take(12)}_${replacementId}_$sessionId",
        )
        // mkdirs also returns false when the directory already exists, and then no session is
        // created.
        if (!directory.mkdirs()) return null
        val session = LiveStreamCache(
            context,
            epoch,
            playlistUrl,
            sessionKey,
            sessionId,
            replacementId,
            directory,
            resolver,
        )
        // The session is published before the producer starts, so the producer's ensureActive
        // checks pass from the start.
        activeSession.set(session)
        return PreparationReservation(session, true)
    }

    /**
     * Shrinks the published window: the playlist is written first, then the in-memory list is
     * swapped and dropped segments are queued as retired. Returns true only if something was
     * retired. Example: previous sequences 10..14 and retained 12..14 queue 10 and 11 with the
     * current elapsed time.
     */
    fun updateSegments(
        session: LiveStreamCache,
        previousSegments: List<LocalSegment>,
        retainedSegments: List<LocalSegment>,
    ): Boolean {
        // Only a non-empty, strictly smaller list is applied. An equal, larger or empty list
        // returns false without writing anything.
        if (retainedSegments.isEmpty() || retainedSegments.size >= previousSegments.size) return false
        val now = SystemClock.elapsedRealtime()
        // The playlist is written before memory changes, so a ClosedException or IOException from
        // the write leaves the session's lists untouched.
        writePlaylist(session, retainedSegments)
        // Segments are matched by localSequence, which fetchMediaSegment assigns from a counter
        // that only increases within a session.
        val retainedSequences = retainedSegments.asSequence().map { it.localSequence }.toHashSet()
        val retired = previousSegments.filter { !retainedSequences.contains(it.localSequence) }
        synchronized(session.monitor) {
            session.segments.clear()
            session.segments.addAll(retainedSegments)
            retired.forEach { session.pendingSegments.add(RetiredSegment(it, now)) }
            // Refreshing the exposure time of init files still in use makes evictExpired count
            // their grace period from the last time they were published.
            retainedSegments.mapNotNull { it.initializationFile }.forEach { it.lastExposedAtRealtimeMs = now }
        }
        return retired.isNotEmpty()
    }

    /**
     * Both paths are made absolute and normalized before the containment check, so a path such as
     * root/../other resolves outside the root and is left alone. Any IO or runtime failure during
     * the walk leaves whatever was not yet deleted.
     */
    fun deleteStaleDir(directory: File, root: File) {
        try {
            val rootPath = root.toPath().toAbsolutePath().normalize()
            val directoryPath = directory.toPath().toAbsolutePath().normalize()
            // Only strict children of the cache root are removed.
            if (directoryPath != rootPath && directoryPath.startsWith(rootPath) && Files.exists(directoryPath)) {
                Files.walkFileTree(directoryPath, DeleteFileVisitor())
            }
        } catch (e: IOException) {
            // Cleanup is best effort.
        } catch (e: RuntimeException) {
            // Cleanup is best effort.
        }
    }

    /**
     * Returns 64 lowercase hex characters. Callers use it for session keys and, truncated, for
     * file names.
     */
    fun sha256Hex(value: String): String {
        val digest = MessageDigest.getInstance("SHA-256").digest(value.toByteArray(Charsets.UTF_8))
        return digest.joinToString("") { "%02x".format(it) }
    }

    /**
     * The CAS loop retries if another thread changes the slot in between. Only the thread whose
     * swap to null succeeds calls destroySession for that session.
     */
    fun clearActiveSession() {
        while (true) {
            val current = activeSession.get() ?: return
            if (activeSession.compareAndSet(current, null)) {
                destroySession(current)
                return
            }
        }
    }

    fun releaseSessionKey(handle: PlaybackHandle) {
        releaseSession(handle.epoch, handle.sessionId)
    }

    /**
     * Releases only when both ids match the session currently in the slot. Returns false if the
     * slot is empty or holds another session, and re-checks the ids whenever a CAS fails.
     */
    fun releaseSession(replacementId: Long, sessionId: String): Boolean {
        while (true) {
            val current = activeSession.get() ?: return false
            if (current.sessionId != sessionId || current.replacementId != replacementId) return false
            if (activeSession.compareAndSet(current, null)) {
                destroySession(current)
                return true
            }
        }
    }

    /**
     * Rebuilds the key the same way startSession does and destroys the active session only if its
     * key is equal. A non-HTTP URL or a RuntimeException from the resolver makes this a no-op.
     */
    fun clearSessionFor(epoch: Long, context: Context, originalUri: String, playlistUrl: String) {
        val key = try {
            val target = playlistUrl.trim()
            if (!isHttpUrl(target)) return
            val resolved = StreamUrlResolver(context.applicationContext).resolveUrl(epoch, target)
            // NUL separators keep fields from running together, so "ab" plus "c" and "a" plus "bc"
            // hash differently.
            sha256Hex("$epoch\u0000${originalUri.trim()}\u0000$resolved")
        } catch (e: RuntimeException) {
            return
        }
        while (true) {
            val current = activeSession.get() ?: return
            if (current.sessionKey != key) return
            if (activeSession.compareAndSet(current, null)) {
                destroySession(current)
                return
            }
        }
    }

    /**
     * The CAS on stopped lets only the first caller run the teardown. Later steps mark the session
     * unready, release readyHandle waiters with null, set the request guard's flag, and cancel any
     * in-flight OkHttp call. They then cancel the producer scope and schedule deletion of the
     * directory.
     */
    fun destroySession(session: LiveStreamCache) {
        if (!session.stopped.compareAndSet(false, true)) return
        session.ready.set(false)
        session.readyHandle.complete(null)
        (session.requestGuard.source as AtomicBoolean).set(true)
        (session.requestGuard.sink as AtomicReference<okhttp3.Call?>).getAndSet(null)?.cancel()
        // Cancelling the scope ends the poll loop and interrupts a blocking fetch running through
        // runInterruptible.
        session.scope.cancel()
        val graceMs = TimeshiftPrefs.retiredGraceMs(session.context)
        // Files may still be read by the player, so they are removed after the grace period.
        cleanupScope.launch {
            delay(graceMs)
            // The session directory's parent is the cache root, so deleteStaleDir's containment
            // check lets it through.
            deleteStaleDir(session.cacheDir, session.cacheDir.parentFile ?: return@launch)
        }
    }

    /**
     * Re-applies the retention limits to the current list, for example after the configured window
     * or cache size got smaller. updateSegments ignores the result when nothing would be dropped.
     */
    fun refreshSegments(session: LiveStreamCache) {
        val current = synchronized(session.monitor) { session.segments.toList() }
        updateSegments(session, current, selectRetainedSegments(session.context, current))
    }

    /**
     * Returns null unless the handle matches the active, ready session. The stats are summed under
     * the monitor so the list cannot change mid-sum.
     */
    fun getCacheStats(handle: PlaybackHandle): TimeshiftWindow? {
        val session = activeSession.get() ?: return null
        if (!session.matches(handle) || !isActive(session) || !session.ready.get()) return null
        return synchronized(session.monitor) { computeStats(session.segments) }
    }

    /** Atomically publishes the local playlist for [segments]. */
    fun writePlaylist(session: LiveStreamCache, segments: List<LocalSegment>) {
        // Throws SessionInactiveException for a replaced or stopped session before touching the
        // disk.
        ensureActive(session)
        val hasRoom = try {
            // With 4_194_304 bytes or less free on the cache volume, the write is refused with
            // ClosedException. A StatFs failure counts the same way, and the poll loop handles it
            // as a space problem.
            StatFs(session.cacheDir.absolutePath).availableBytes > 4_194_304L
        } catch (e: RuntimeException) {
            false
        }
        if (!hasRoom) throw ClosedException()
        val destination = session.playlistFile
        val entries = segments.map {
            ManifestSegment(
                it.localSequence,
                it.discontinuitySequence,
                it.durationUs,
                it.startUtcMillis,
                it.relativeUri,
                it.initializationFile?.relativeUri,
            )
        }
        // An empty playlist is never published.
        if (entries.isEmpty()) throw IOException()
        val longestUs = entries.maxOfOrNull { it.durationUs }
        // The target is the larger of the largest source target seen and the longest local
        // segment, rounded up to whole seconds and at least 1. Example: a 6_000_000 µs maximum
        // target and a 6.4 s segment give ceil(6.4) = 7.
        val targetSeconds = ceil(maxOf(session.maxTargetDurationUs, longestUs ?: 1_000_000L) / 1E06)
            .toLong()
            .coerceAtLeast(1L)
        // The version is at least 6 when any entry has an EXT-X-MAP and at least 3 otherwise. It
        // is never lower than the highest version seen in the source.
        val emittedVersion = maxOf(session.playlistVersion, if (entries.any { it.initializationUri != null }) 6 else 3)
        val content = buildString {
            append("#EXTM3U\n#EXT-X-VERSION:").append(emittedVersion)
            append("\n#EXT-X-TARGETDURATION:").append(targetSeconds)
            // The first retained entry's local numbers become the header sequences, so they
            // advance as old segments drop off the front.
            append("\n#EXT-X-MEDIA-SEQUENCE:").append(entries.first().localSequence)
            append("\n#EXT-X-DISCONTINUITY-SEQUENCE:").append(entries.first().discontinuitySequence)
            append('\n')
            if (session.hasIndependentSegments) append("#EXT-X-INDEPENDENT-SEGMENTS\n")
            var previousDiscontinuity = entries.first().discontinuitySequence
            var previousMapping: String? = null
            entries.forEachIndexed { index, entry ->
                if (index > 0 && entry.discontinuitySequence != previousDiscontinuity) {
                    append("#EXT-X-DISCONTINUITY\n")
                }
                val mapping = entry.initializationUri
                // EXT-X-MAP is written only when the init URI differs from the previous entry's,
                // including after entries that had none.
                if (mapping != null && mapping != previousMapping) append("#EXT-X-MAP:URI=\"$mapping\"\n")
                // Instant.toString gives ISO-8601 UTC text, for example 1970-01-01T00:00:01.500Z
                // for 1500 ms.
                append("#EXT-X-PROGRAM-DATE-TIME:")
                    .append(Instant.ofEpochMilli(entry.startUtcMillis))
                // Locale.US forces a dot as the decimal separator, so 6_006_000 µs is written as
                // 6.006.
                append("\n#EXTINF:").append(String.format(Locale.US, "%.3f", entry.durationUs / 1E06))
                    .append(",\n").append(entry.relativeUri).append('\n')
                previousDiscontinuity = entry.discontinuitySequence
                previousMapping = mapping
            }
        }
        val bytes = content.toByteArray(Charsets.UTF_8)
        // Playlists larger than 2_097_152 bytes are refused.
        if (bytes.size > 2_097_152) throw IOException()
        // The content is written to a .part sibling and then moved over the destination, so the
        // player does not read a half-written playlist.
        val temporary = File(destination.parentFile, destination.name + ".part")
        if (temporary.exists() && !temporary.delete()) throw IOException()
        try {
            FileOutputStream(temporary).use { output ->
                BufferedOutputStream(output).use { buffered ->
                    buffered.write(bytes)
                    buffered.flush()
                    // flush pushes the buffered bytes to the descriptor, and sync then forces them
                    // to storage before the move.
                    output.fd.sync()
                }
            }
            MediaFiles.moveFile(temporary, destination, true)
        } finally {
            // Removes the temporary file if the write or the move failed.
            if (temporary.exists()) temporary.delete()
        }
        // Touching the directory's modification time keeps cleanupStaleSessions from treating a
        // live session as stale by age.
        session.cacheDir.setLastModified(System.currentTimeMillis())
    }

    /**
     * Each pass waits until nextFetchAt, re-applies retention, evicts expired files, fetches and
     * parses the media playlist, and stores new segments. On success the next poll is set half a
     * target duration after the pass started. Transient errors retry with a backoff that doubles
     * from 1 s to at most 15 s. StorageIOException ends the session, and ClosedException tries to
     * free space before giving up as stalled.
     */
    suspend fun runPollLoop(session: LiveStreamCache) {
        var nextFetchAt = SystemClock.elapsedRealtime()
        var backoffMs = 1_000L
        // Both checks matter: cancelling the scope and being swapped out of the slot each end the
        // loop.
        while (session.scope.isActive && isActive(session)) {
            if (!TimeshiftPrefs.isEnabled(session.context)) {
                releaseSession(session.replacementId, session.sessionId)
                return
            }
            // The delay is captured before the doubling at the bottom, so successive failures wait
            // 1, 2, 4, 8 and then 15 s.
            val retryDelayMs = backoffMs
            try {
                val waitMs = nextFetchAt - SystemClock.elapsedRealtime()
                if (waitMs > 0L) delay(waitMs)
                val startedAt = SystemClock.elapsedRealtime()
                ensureActive(session)
                refreshSegments(session)
                evictExpired(session)
                val fetched = fetchPlaylist(session, session.currentUrl)
                // The page is parsed against the known multivariant and the previous media
                // playlist. A result that is not a media playlist is treated as unsupported.
                val media = HlsPlaylistUtils.parsePlaylist(
                    fetched.text,
                    fetched.resolvedUrl,
                    session.multivariantPlaylist,
                    session.mediaPlaylist,
                ) as? HlsMediaPlaylist ?: throw StorageIOException()
                HlsPlaylistUtils.validateMediaPlaylist(fetched.text, media)
                session.lastPlaylistSuccessMs.set(SystemClock.elapsedRealtime())
                // The next poll is timed from the start of this pass, so fetch and download time
                // count toward the interval.
                val nextPoll = targetDurationMs(media) + startedAt
                appendPlaylist(session, media, fetched.resolvedUrl, fetched.fetchedAtMs, false)
                // currentUrl follows redirects and changes only after appendPlaylist succeeded,
                // because appendPlaylist resolves the previous page's keys against the old
                // currentUrl.
                session.currentUrl = fetched.resolvedUrl
                session.mediaPlaylist = media
                session.failureCount.set(0)
                session.idlePolls.set(0)
                session.stalled.set(false)
                nextFetchAt = nextPoll
                backoffMs = 1_000L
                // continue skips the doubling at the bottom, and backoff has just been reset to 1
                // s.
                continue
            } catch (e: CancellationException) {
                // Rethrown so that cancellation is not counted as a failure.
                throw e
            } catch (e: StorageIOException) {
                // A stream the cache cannot store ends the session instead of being retried.
                releaseSession(session.replacementId, session.sessionId)
                return
            } catch (e: ClosedException) {
                if (!isActive(session)) return
                session.failureCount.incrementAndGet()
                // Retired segments will free space once their grace period ends, so trimming is
                // tried only when none are waiting.
                val nothingRetired = synchronized(session.monitor) { session.pendingSegments.isEmpty() }
                // Without pending deletions, free room by dropping the oldest retained segment.
                val trimmed = if (nothingRetired) {
                    try {
                        val current = synchronized(session.monitor) { session.segments.toList() }
                        // Trimming never goes below the minimum tail that must stay published.
                        val minimum = minimumRetainedCount(TimeshiftPrefs.maxCacheBytes(session.context), current)
                        if (current.size > minimum) updateSegments(session, current, current.drop(1)) else false
                    } catch (e: IOException) {
                        false
                    }
                } else {
                    false
                }
                val bytesBefore = session.bytesWritten.get()
                evictExpired(session)
                // bytesWritten goes down only when deleteTracked removed a non-empty file.
                val freedSpace = session.bytesWritten.get() < bytesBefore
                val noneRetired = synchronized(session.monitor) { session.pendingSegments.isEmpty() }
                val now = SystemClock.elapsedRealtime()
                val graceMs = TimeshiftPrefs.retiredGraceMs(session.context)
                val nextRetirementMs = synchronized(session.monitor) {
                    // Time until the earliest retired segment's grace period ends, or zero if one
                    // is already due.
                    session.pendingSegments.minOfOrNull {
                        (it.retiredAtRealtimeMs + graceMs - now).coerceAtLeast(0L)
                    }
                }
                // A due retirement still pending at this point means its deletion failed in
                // evictExpired.
                val retirementDue = !noneRetired && nextRetirementMs != null && nextRetirementMs == 0L
                // A pass counts as idle when nothing was freed and either nothing can be freed
                // later (no retired segments and no trim) or due deletions keep failing. Any other
                // outcome resets the counter to 0.
                val idlePolls = if (!freedSpace && (noneRetired && !trimmed || retirementDue)) {
                    session.idlePolls.incrementAndGet()
                } else {
                    session.idlePolls.set(0)
                    0
                }
                // Two idle passes in a row mark the producer stalled and end the loop, and
                // getHealth then reports DEGRADED.
                if (idlePolls >= 2) {
                    session.stalled.set(true)
                    return
                }
                // Waits until the next retirement expires when one is pending, otherwise for the
                // backoff delay. Example: a retirement due in 3_200 ms schedules the next attempt
                // 3.2 s out, whatever the backoff is.
                nextFetchAt = (nextRetirementMs?.takeIf { it > 0L } ?: retryDelayMs) + SystemClock.elapsedRealtime()
            } catch (e: IOException) {
                // A replaced session exits quietly. Otherwise the failure counts toward
                // failureCount, which getHealth reads.
                if (!isActive(session)) return
                session.idlePolls.set(0)
                session.failureCount.incrementAndGet()
                nextFetchAt = SystemClock.elapsedRealtime() + retryDelayMs
            } catch (e: RuntimeException) {
                if (!isActive(session)) return
                session.idlePolls.set(0)
                session.failureCount.incrementAndGet()
                nextFetchAt = SystemClock.elapsedRealtime() + retryDelayMs
            }
            // Doubles up to 15 s: 1_000, 2_000, 4_000, 8_000, then 15_000 instead of 16_000.
            backoffMs = minOf(15_000L, retryDelayMs * 2L)
        }
    }

    /**
     * Returns a handle for the local playlist, or null when timeshift is disabled, the URL is not
     * HTTP, the cache root cannot be used, or preparation fails. URL resolution and hashing run
     * outside the mutex, and only cleanup and creation are serialized. A second caller for the
     * same key waits on the first caller's handle rather than starting another producer.
     */
    suspend fun startSession(context: Context, originalUri: String, epoch: Long, playlistUrl: String): PlaybackHandle? {
        val appContext = context.applicationContext
        val url = playlistUrl.trim()
        if (!TimeshiftPrefs.isEnabled(appContext) || !isHttpUrl(url)) {
            mutex.withLock { clearActiveSession() }
            return null
        }
        val root = File(appContext.cacheDir, "timeshift")
        // Both conditions must hold: the root exists or was created, and it is a directory, so a
        // plain file named timeshift fails.
        if (!((root.exists() || root.mkdirs()) && root.isDirectory)) {
            mutex.withLock { clearActiveSession() }
            return null
        }
        val resolver = StreamUrlResolver(appContext)
        val resolvedUrl = resolver.resolveUrl(epoch, url)
        // Uses the same formula as clearSessionFor, so both agree on which session belongs to a
        // stream.
        val sessionKey = sha256Hex("$epoch\u0000${originalUri.trim()}\u0000$resolvedUrl")
        val reservation = mutex.withLock {
            // Stale directories are swept while the current session is still in the slot, so its
            // directory is skipped.
            cleanupStaleSessions(appContext, root)
            createSession(appContext, epoch, url, sessionKey, root, resolver)
        } ?: return null
        return if (!reservation.owner) {
            // A non-owner waits without a timeout. destroySession completes the handle with null,
            // so this caller is released if the owner gives up.
            reservation.session.readyHandle.await()
        } else {
            launchProducer(reservation.session)
            // The owner waits at most 15 s and tears the session down on failure or timeout.
            awaitSession(reservation.session)
        }
    }

    /**
     * The creating caller's producer: picks the variant, stores the first segments and publishes the local
     * playlist's handle (a failure completes the handle with it, for awaitSession), then polls the source.
     */
    fun launchProducer(session: LiveStreamCache) {
        // The work runs on the session scope, so destroySession's scope.cancel stops it.
        session.scope.launch {
            try {
                val initial = selectVariant(session)
                session.multivariantPlaylist = initial.master
                // With initial set, appendPlaylist stores only the last two or three segments, not
                // the whole live page.
                appendPlaylist(session, initial.media, initial.mediaUrl, initial.fetchedAtMs, true)
                session.currentUrl = initial.mediaUrl
                session.mediaPlaylist = initial.media
                session.lastPlaylistSuccessMs.set(SystemClock.elapsedRealtime())
                // ready is set before the handle completes, so a caller holding the handle already
                // gets answers from stats and health queries.
                session.ready.set(true)
                session.readyHandle.complete(session.request)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // A non-cancellation failure reaches awaitSession through the handle, and the poll
                // loop is never started.
                session.readyHandle.completeExceptionally(e)
                return@launch
            }
            TaskSuspendLambda(session, 0).invoke(this)
        }
    }

    @Throws(StorageIOException::class)
    suspend fun selectVariant(session: LiveStreamCache): InitialPlaylist {
        val first = fetchPlaylist(session, session.playlistUrl)
        val parsed = HlsPlaylistUtils.parsePlaylist(first.text, first.resolvedUrl, HlsMultivariantPlaylist.EMPTY, null)
        if (parsed is HlsMediaPlaylist) {
            HlsPlaylistUtils.validateMediaPlaylist(first.text, parsed)
            return InitialPlaylist(HlsMultivariantPlaylist.EMPTY, parsed, first.resolvedUrl, first.fetchedAtMs)
        }
        val multivariant = parsed as? HlsMultivariantPlaylist ?: throw StorageIOException()
        HlsPlaylistUtils.validateNoUnsupportedTags(first.text)
        if (multivariant.variants.isEmpty() || multivariant.sessionKeyDrmInitData.isNotEmpty()) {
            throw StorageIOException()
        }
        // The larger of peak and average bitrate. Media3 uses Format.NO_VALUE (-1) for unknown
        // values, so a variant with neither known measures -1 and passes the limit. Example: peak
        // 5_000_000 and average 4_000_000 give 5_000_000.
        fun measuredBitrate(variant: HlsMultivariantPlaylist.Variant): Int =
            maxOf(variant.format.peakBitrate, variant.format.averageBitrate)
        // Video renditions are preferred whenever the playlist offers any.
        val candidates = multivariant.variants.filter { variant ->
            variant.format.width > 0 || variant.format.height > 0 ||
                multivariant.variants.none { it.format.width > 0 || it.format.height > 0 }
        }
        // Unknown dimensions (0 or less) pass. For example 2560x1440 is dropped, while a variant
        // with width 1280 and no height is kept.
        val bounded = candidates.filter { variant ->
            val format = variant.format
            !(format.width > 0 && format.width > 1920 || format.height > 0 && format.height > 1080)
        }
        val variant = if (bounded.isNotEmpty()) {
            val h264Variants = bounded.filter { variant ->
                variant.format.codecs?.let { codecs ->
                    val normalized = codecs.lowercase(Locale.US)
                    // Only a codecs string that starts with avc1 or avc3 counts, so
                    // "mp4a.40.2,avc1.64001f" is not treated as H.264.
                    normalized.startsWith("avc1") || normalized.startsWith("avc3")
                } == true
            }.ifEmpty { bounded }
            val accepted = h264Variants.filter { measuredBitrate(it) <= 8_000_000 }
            // Highest bitrate within the limit, otherwise the lightest one.
            if (accepted.isNotEmpty()) {
                accepted.maxByOrNull { measuredBitrate(it) }
            } else {
                h264Variants.minByOrNull { measuredBitrate(it) }
            }
        } else {
            null
        } ?: throw StorageIOException()
        val second = fetchPlaylist(session, variant.url.toString())
        val media = HlsPlaylistUtils.parsePlaylist(second.text, second.resolvedUrl, multivariant, null) as? HlsMediaPlaylist
            ?: throw StorageIOException()
        // Validation uses the raw text as well as the parsed playlist.
        HlsPlaylistUtils.validateMediaPlaylist(second.text, media)
        return InitialPlaylist(multivariant, media, second.resolvedUrl, second.fetchedAtMs)
    }

    /** Segment bytes plus each distinct initialization file once. */
    fun totalSize(segments: List<LocalSegment>): Long {
        val segmentBytes = segments.sumOf { it.bytes }
        val initBytes = segments.mapNotNull { it.initializationFile }
            .distinctBy { it.file.absolutePath }
            .sumOf { it.bytes }
        return segmentBytes + initBytes
    }

    /**
     * Drops the oldest segments until the list fits both the configured window duration and a byte
     * budget, but never below minimumRetainedCount. The budget is the cache limit minus a reserve
     * for retired files still on disk and the next download. Example: a 1_000_000_000 byte limit
     * gives a base reserve of 134_217_728 and a budget of 865_782_272 when the projection is
     * smaller.
     */
    fun selectRetainedSegments(context: Context, segments: List<LocalSegment>): List<LocalSegment> {
        val selected = segments.toMutableList()
        // The window length is read from preferences in milliseconds and multiplied by 1000 to
        // compare with segment durations in µs.
        val maxDurationUs = TimeshiftPrefs.readClampedLong(
            1_800_000L,
            300_000L,
            14_400_000L,
            context.applicationContext.getSharedPreferences("local_timeshift_preferences", Context.MODE_PRIVATE),
            "window_duration_ms",
        ) * 1_000L
        val cacheLimit = TimeshiftPrefs.maxCacheBytes(context)
        // The base reserve is a quarter of the limit, capped at 134_217_728 bytes and at least 1.
        var reserve = minOf(134_217_728L, cacheLimit / 4L).coerceAtLeast(1L)
        if (segments.isNotEmpty()) {
            val totalDurationUs = segments.sumOf { it.durationUs }.coerceAtLeast(1L)
            val totalBytes = segments.sumOf { it.bytes }
            // Bytes per µs of media, times the grace period in ms times 1000, estimates the bytes
            // produced during one grace period. Example: 30_000_000 bytes over 60 s with a 30 s
            // grace gives 15_000_000.
            val projectedBytes = ceil(
                totalBytes.coerceAtLeast(1L).toDouble() * TimeshiftPrefs.retiredGraceMs(context) *
                    1000.0 / totalDurationUs,
            ).toLong().coerceIn(1L, cacheLimit)
            val largestSegment = segments.maxOfOrNull { it.bytes } ?: 0L
            val largestInit = segments.mapNotNull { it.initializationFile }
                .distinctBy { it.file.absolutePath }
                .maxOfOrNull { it.bytes } ?: 0L
            // The projection can only raise the base reserve. It is kept below the limit so the
            // budget stays at least 1.
            reserve = minOf(cacheLimit, projectedBytes + largestSegment + largestInit)
                .coerceAtLeast(reserve)
                .coerceAtMost((cacheLimit - 1L).coerceAtLeast(1L))
        }
        val byteBudget = (cacheLimit - reserve).coerceAtLeast(1L)
        val minimum = minimumRetainedCount(cacheLimit, segments)
        while (selected.size > minimum) {
            // The loop stops at the first list, with older entries removed, that fits both the
            // duration and the byte budget.
            if (selected.sumOf { it.durationUs } <= maxDurationUs && totalSize(selected) <= byteBudget) break
            selected.removeAt(0)
        }
        return selected
    }

    /**
     * The window runs from the first segment's start to the last segment's end in UTC ms, or is
     * null when there are no segments. Example: a first start of 1_000 and a last start of 20_000
     * lasting 6_000_000 µs give an end of 26_000 and a duration of 25_000.
     */
    fun computeStats(segments: List<LocalSegment>): TimeshiftWindow? {
        if (segments.isEmpty()) return null
        val startUtcMs = segments.first().startUtcMillis
        val last = segments.last()
        val endUtcMs = last.startUtcMillis + last.durationUs / 1_000L
        val durationMs = (endUtcMs - startUtcMs).coerceAtLeast(0L)
        return TimeshiftWindow(startUtcMs, endUtcMs, durationMs, totalSize(segments), segments.size)
    }

    /**
     * Playback has enough buffer once at least two segments totalling 5 s or more are published
     * for the matching, ready session.
     */
    fun hasEnoughBuffer(handle: PlaybackHandle): Boolean {
        val session = activeSession.get() ?: return false
        if (!session.matches(handle) || !isActive(session) || !session.ready.get()) return false
        synchronized(session.monitor) {
            if (session.segments.size < 2) return false
            return session.segments.sumOf { it.durationUs } >= 5_000_000L
        }
    }

    /** Deletes retired segments and unreferenced initialization files once their grace period passed. */
    fun evictExpired(session: LiveStreamCache) {
        val now = SystemClock.elapsedRealtime()
        val graceMs = TimeshiftPrefs.retiredGraceMs(session.context)
        val expired = synchronized(session.monitor) {
            session.pendingSegments.filter { now - it.retiredAtRealtimeMs >= graceMs }
        }
        // A failed deletion leaves the entry pending, so a later call retries it.
        for (retired in expired) {
            if (deleteTracked(session, retired.segment.mediaFile)) {
                synchronized(session.monitor) { session.pendingSegments.remove(retired) }
            }
        }
        // An init file counts as referenced while any retained or still-retired segment uses it,
        // even after its own grace period.
        val referenced = synchronized(session.monitor) {
            (session.segments.asSequence() + session.pendingSegments.asSequence().map { it.segment })
                .mapNotNull { it.initializationFile?.file?.absolutePath }
                .toHashSet()
        }
        val unused = synchronized(session.monitor) {
            session.indexMap.values.filter {
                !referenced.contains(it.file.absolutePath) && now - it.lastExposedAtRealtimeMs >= graceMs
            }
        }
        for (initFile in unused) {
            if (deleteTracked(session, initFile.file)) {
                // The two-argument remove takes the entry out only if the key still maps to this
                // same object, so a newer entry is kept.
                synchronized(session.monitor) { session.indexMap.remove(initFile.key, initFile) }
            }
        }
    }

    /**
     * Returns true when the file is gone afterwards, including when it never existed. Its length,
     * taken before deletion, is subtracted from bytesWritten with a floor of zero.
     */
    fun deleteTracked(session: LiveStreamCache, file: File): Boolean {
        val length = if (file.isFile) file.length() else 0L
        val deleted = !(file.exists() && !file.delete())
        if (deleted && length > 0L) {
            session.bytesWritten.updateAndGet { (it - length).coerceAtLeast(0L) }
        }
        return deleted
    }

    /**
     * Empties the slot if it still holds this session, retrying only while the CAS fails and the
     * slot still holds it. destroySession then runs even if another session had already replaced
     * this one.
     */
    fun cancelSession(session: LiveStreamCache) {
        while (!activeSession.compareAndSet(session, null) && activeSession.get() === session) {
            // Retry until the slot no longer holds this session.
        }
        destroySession(session)
    }

    /**
     * Rejects non-HTTP URLs, then runs the blocking HttpFetchTask through runInterruptible, so
     * cancelling the calling coroutine interrupts the blocking thread.
     */
    suspend fun fetchPlaylist(session: LiveStreamCache, url: String): FetchedPlaylist {
        ensureActive(session)
        if (!isHttpUrl(url)) throw StorageIOException()
        val context = coroutineContext
        return runInterruptible(
            EmptyCoroutineContext,
            HttpFetchTask(session, url, 15_000, true, DispatchFunction(context, session, 0)),
        )
    }

    /**
     * Free space on the cache volume must exceed the reserve read from preferences. A
     * RuntimeException from StatFs counts as no space.
     */
    fun hasFreeSpace(session: LiveStreamCache): Boolean = try {
        StatFs(session.cacheDir.absolutePath).availableBytes > TimeshiftPrefs.readClampedLong(
            536_870_912L,
            134_217_728L,
            8_589_934_592L,
            session.context.applicationContext.getSharedPreferences("local_timeshift_preferences", Context.MODE_PRIVATE),
            "free_space_reserve_bytes",
        )
    } catch (e: RuntimeException) {
        false
    }

    fun isActive(session: LiveStreamCache): Boolean =
        activeSession.get() === session && !session.stopped.get()

    fun isHttpUrl(url: String): Boolean {
        // The scheme comparison ignores case. A relative or schemeless string fails.
        val scheme = Uri.parse(url).scheme?.lowercase(Locale.US)
        return scheme == "http" || scheme == "https"
    }

    /** Smallest tail that must always stay published. */
    fun minimumRetainedCount(limitBytes: Long, segments: List<LocalSegment>): Int {
        // Tries the last two, then the last three segments, until they reach 5 s. That count is
        // returned if it reaches 5 s and fits limitBytes; otherwise a list under three segments
        // that fits is kept whole, and anything else gives 1. Example: durations of 4, 2, 2 and 2
        // s give 4 s for the last two and 6 s for the last three, so 3 if those fit.
        if (segments.size < 2) return 1
        var count = 2
        while (count < minOf(3, segments.size)) {
            if (segments.takeLast(count).sumOf { it.durationUs } >= 5_000_000L) break
            count++
        }
        val tail = segments.takeLast(count)
        if (tail.sumOf { it.durationUs } >= 5_000_000L && totalSize(tail) <= limitBytes) return count
        if (segments.size < 3 && totalSize(segments) <= limitBytes) return segments.size
        return 1
    }

    @Throws(StorageIOException::class)
    fun segmentKey(session: LiveStreamCache, baseUrl: String, segment: HlsMediaPlaylist.Segment): String {
        val resolved = UriUtil.resolveToUri(baseUrl, segment.url).toString()
        if (!isHttpUrl(resolved)) throw StorageIOException()
        return session.resolver.resolveUrl(session.epoch, resolved)
    }

    /**
     * Half the target duration, clamped to 1–6 s. For example a 10 s target polls every 5 s, a 20
     * s target every 6 s, and a 1 s target every 1 s.
     */
    fun targetDurationMs(media: HlsMediaPlaylist): Long =
        (media.targetDurationUs / 1_000L / 2L).coerceIn(1_000L, 6_000L)

    /**
     * HEALTHY when not stalled, with no failures and a segment appended within one target
     * duration. WAITING_ORIGIN when segments are newer than 1.5 targets (at least 10 s) and there
     * are either fewer than two failures or a playlist success within half a target (at least 5
     * s). Everything else is DEGRADED.
     */
    fun getHealth(handle: PlaybackHandle): ProducerStatus? {
        val session = activeSession.get() ?: return null
        if (!session.matches(handle) || !isActive(session) || !session.ready.get()) return null
        val now = SystemClock.elapsedRealtime()
        synchronized(session.monitor) {
            val window = computeStats(session.segments) ?: return null
            val targetMs = (session.targetDurationUs / 1_000L).coerceIn(1_000L, 300_000L)
            val lastPlaylist = session.lastPlaylistSuccessMs.get()
            // Long.MAX_VALUE when no playlist has succeeded yet, so it never counts as fresh.
            val sincePlaylistMs = if (lastPlaylist <= 0L) Long.MAX_VALUE else (now - lastPlaylist).coerceAtLeast(0L)
            val lastSegment = session.lastSegmentAppendMs.get()
            val sinceSegmentMs = if (lastSegment > 0L) (now - lastSegment).coerceAtLeast(0L) else Long.MAX_VALUE
            val failures = session.failureCount.get()
            val segmentStaleMs = maxOf(10_000L, targetMs / 2L + targetMs)
            val playlistStaleMs = maxOf(5_000L, targetMs / 2L)
            val state = if (
                !session.stalled.get() && sinceSegmentMs < segmentStaleMs &&
                (failures < 2 || sincePlaylistMs < playlistStaleMs)
            ) {
                if (failures <= 0 && sinceSegmentMs < targetMs) ProducerState.HEALTHY else ProducerState.WAITING_ORIGIN
            } else {
                ProducerState.DEGRADED
            }
            return ProducerStatus(
                window,
                state,
                targetMs,
                sincePlaylistMs,
                sinceSegmentMs,
                failures,
                session.segments.last().localSequence,
                maxOf(10_000L, maxOf(5_000L, targetMs / 2L) + targetMs),
            )
        }
    }

    @Throws(ClosedException::class)
    fun appendSegment(session: LiveStreamCache, candidate: LocalSegment) {
        val now = SystemClock.elapsedRealtime()
        val baseSegments = synchronized(session.monitor) { session.segments.toList() }
        val candidateSegments = ArrayList<LocalSegment>(baseSegments.size + 1)
        candidateSegments.addAll(baseSegments)
        candidateSegments.add(candidate)
        val retained = selectRetainedSegments(session.context, candidateSegments)
        if (retained.isEmpty()) throw ClosedException()
        writePlaylist(session, retained)
        val retainedSequences = retained.asSequence().map { it.localSequence }.toHashSet()
        // Segments of the previous list that are no longer retained are queued for delayed
        // deletion.
        val retired = baseSegments.filter { !retainedSequences.contains(it.localSequence) }
        synchronized(session.monitor) {
            session.segments.clear()
            session.segments.addAll(retained)
            retired.forEach { session.pendingSegments.add(RetiredSegment(it, now)) }
            retained.mapNotNull { it.initializationFile }.forEach { it.lastExposedAtRealtimeMs = now }
        }
        // getHealth measures segment freshness from this time.
        session.lastSegmentAppendMs.set(SystemClock.elapsedRealtime())
    }

    /**
     * On the first call in the process every inactive session directory under the root is deleted.
     * Later calls delete only directories whose own modification time is older than the stale age,
     * and inside younger ones they delete individual entries past that age. The active session's
     * directory is always skipped.
     */
    fun cleanupStaleSessions(context: Context, liveCacheRoot: File) {
        val now = System.currentTimeMillis()
        val staleAgeMs = TimeshiftPrefs.readClampedLong(
            86_400_000L,
            3_600_000L,
            604_800_000L,
            TimeshiftPrefs.getPrefs(context),
            "stale_session_age_ms",
        )
        val active = activeSession.get()?.cacheDir
        // The first sweep of the process removes every inactive session directory.
        val firstSweep = staleSweepDone.compareAndSet(false, true)
        liveCacheRoot.listFiles()?.forEach { old ->
            if (old != active) {
                if (old.isDirectory && (firstSweep || now - old.lastModified() >= staleAgeMs)) {
                    deleteStaleDir(old, liveCacheRoot)
                } else if (old.isDirectory) {
                    // walkTopDown also visits the directory itself, and File.delete fails on a
                    // non-empty directory, so only files and empty directories are actually
                    // removed.
                    old.walkTopDown().onEnter { true }.filter { now - it.lastModified() >= staleAgeMs }.forEach {
                        it.delete()
                    }
                }
            }
        }
    }

    fun ensureActive(session: LiveStreamCache) {
        // Throwing lets in-progress work stop at its next check once the session has been replaced
        // or destroyed.
        if (!isActive(session)) throw SessionInactiveException()
    }

    @Throws(IOException::class)
    suspend fun fetchInitSegment(
        session: LiveStreamCache,
        baseUrl: String,
        initSegment: HlsMediaPlaylist.Segment,
        discontinuityEpoch: Long,
    ): LocalInitializationFile {
        // Byte-ranged init segments and any encryption or DRM data are rejected as unsupported.
        if (
            initSegment.byteRangeLength != C.LENGTH_UNSET.toLong() || initSegment.byteRangeOffset != 0L ||
            initSegment.drmInitData != null || initSegment.fullSegmentEncryptionKeyUri != null ||
            initSegment.encryptionIV != null
        ) {
            throw StorageIOException()
        }
        val resolved = UriUtil.resolveToUri(baseUrl, initSegment.url).toString()
        if (!isHttpUrl(resolved)) throw StorageIOException()
        // The key combines the discontinuity epoch with the resolved URL, so the same init URL in
        // a new epoch is downloaded again. A cached entry is returned without a download.
        val key = "$discontinuityEpoch:" + session.resolver.resolveUrl(session.epoch, resolved)
        synchronized(session.monitor) { session.indexMap[key] }?.let { return it }
        // The file name comes from the key's hash, so the same key maps to the same path, and
        // downloadToFile reuses an existing non-empty file there.
        val file = File(session.initDir, "init_" + sha256Hex(key).take(20) + MediaFiles.extensionFor(resolved))
        // The cap is half of a quarter of the cache limit (the quarter capped at 134_217_728), and
        // at most 33_554_432. Example: a 268_435_456 byte limit gives a quarter of 67_108_864 and
        // a cap of 33_554_432.
        val maxBytes = minOf(
            33_554_432L,
            minOf(134_217_728L, TimeshiftPrefs.maxCacheBytes(session.context) / 4L).coerceAtLeast(1L) / 2L,
        ).coerceAtLeast(1L)
        val downloaded = downloadToFile(session, resolved, file, maxBytes)
        val initialized = LocalInitializationFile(
            key,
            downloaded.file,
            "init/" + downloaded.file.name,
            downloaded.bytes,
            SystemClock.elapsedRealtime(),
        )
        synchronized(session.monitor) {
            // If another call stored an entry first, that entry wins. A file this call created is
            // deleted unless it is the same file.
            val existing = session.indexMap.putIfAbsent(key, initialized) ?: return initialized
            if (downloaded.created && existing.file != downloaded.file) deleteTracked(session, downloaded.file)
            return existing
        }
    }

    @Throws(IOException::class)
    suspend fun downloadToFile(
        session: LiveStreamCache,
        sourceUrl: String,
        target: File,
        maxBytes: Long,
    ): DownloadedFile {
        ensureActive(session)
        // An existing non-empty target is reused with created set to false, so callers delete only
        // files they created.
        if (target.isFile && target.length() > 0L) return DownloadedFile(target, target.length(), false)
        if (!target.parentFile.exists() && !target.parentFile.mkdirs()) throw IOException()
        // Refuses with ClosedException when free space is below the reserve or bytesWritten has
        // reached the cache limit.
        if (!hasFreeSpace(session) || session.bytesWritten.get() >= TimeshiftPrefs.maxCacheBytes(session.context)) {
            throw ClosedException()
        }
        val partial = File(target.parentFile, target.name + ".part")
        if (partial.exists() && !partial.delete()) throw IOException()
        val written = Ref.LongRef()
        val context = coroutineContext
        try {
            runInterruptible(
                EmptyCoroutineContext,
                HttpFetchTask<Any?>(
                    session,
                    sourceUrl,
                    30_000,
                    false,
                    FileWriteFunction(partial, context, session, written, maxBytes),
                ),
            )
            // Receiving zero bytes counts as a failure.
            if (written.element <= 0L) throw IOException()
            // Both coroutine cancellation and session activity are checked again before the file
            // becomes visible under its final name.
            coroutineContext.ensureActive()
            ensureActive(session)
            MediaFiles.moveFile(partial, target, false)
            val size = target.length()
            if (size <= 0L) throw IOException()
            // Only the size of a newly created file is added to the session's byte count.
            session.bytesWritten.addAndGet(size)
            return DownloadedFile(target, size, true)
        } finally {
            // A leftover partial file is removed on any failure.
            if (partial.exists()) partial.delete()
        }
    }

    suspend fun awaitSession(session: LiveStreamCache): PlaybackHandle? {
        try {
            // Waits at most 15 s for the producer to complete the handle with its result or its
            // failure.
            return withTimeout(15_000L) { session.readyHandle.await() }
        } catch (e: CancellationException) {
            cancelSession(session)
            session.readyHandle.complete(null)
            // TimeoutCancellationException is a CancellationException, so a timeout lands here. It
            // returns null after cleanup, and any other cancellation is rethrown.
            if (e !is TimeoutCancellationException) throw e
            return null
        } catch (e: StorageIOException) {
            // Handled below.
        } catch (e: IOException) {
            // Handled below.
        } catch (e: RuntimeException) {
            // Handled below.
        }
        // A failure delivered through the handle also cancels the session and returns null.
        cancelSession(session)
        session.readyHandle.complete(null)
        return null
    }

    /** Decides where to resume in [media] and downloads every new segment from there. */
    suspend fun appendPlaylist(
        session: LiveStreamCache,
        media: HlsMediaPlaylist,
        baseUrl: String,
        fetchedAtMs: Long,
        initial: Boolean,
    ) {
        ensureActive(session)
        // The page is revalidated from its parsed tags, because the raw text is not passed in
        // here.
        HlsPlaylistUtils.validateMediaPlaylist(media.tags.joinToString("\n"), media)
        // An empty page is unsupported, and the poll loop ends the session on it.
        if (media.segments.isEmpty()) throw StorageIOException()
        val targetUs = media.targetDurationUs.coerceAtLeast(1_000_000L)
        // targetDurationUs follows the latest page for getHealth, while maxTargetDurationUs keeps
        // the largest seen for the playlist header.
        session.targetDurationUs = targetUs
        session.maxTargetDurationUs = if (session.maxTargetDurationUs > 0L) {
            maxOf(session.maxTargetDurationUs, targetUs)
        } else {
            targetUs
        }
        session.playlistVersion = maxOf(session.playlistVersion, media.version)
        session.hasIndependentSegments = session.hasIndependentSegments || media.hasIndependentSegments
        val lastSequence = session.lastMediaSequence
        val plan = if (!initial && lastSequence != null) {
            val lastIndexSequence = media.mediaSequence + media.segments.lastIndex
            val previous = session.mediaPlaylist
            // A lower media sequence than the previous page's means the source restarted its
            // numbering.
            val sequenceReset = previous != null && media.mediaSequence < previous.mediaSequence
            val lastEndMs = synchronized(session.monitor) {
                session.segments.lastOrNull()?.let { it.durationUs / 1_000L + it.startUtcMillis }
            }
            val keys = media.segments.map { segmentKey(session, baseUrl, it) }
            val previousKeys = previous?.segments?.map { segmentKey(session, session.currentUrl, it) } ?: emptyList()
            val lastKey = session.lastSegmentKey
            // The last fetched segment is only a usable anchor when it occurs exactly once.
            val anchorIndex = if (lastKey != null) {
                val index = keys.indexOf(lastKey)
                if (index >= 0 && keys.lastIndexOf(lastKey) == index) index else -1
            } else {
                -1
            }
            val pendingEpoch = session.pendingEpoch
            // A pending epoch left by an unfinished earlier bump is reused, so an interrupted
            // break does not bump twice.
            val nextEpoch = pendingEpoch ?: (session.discontinuityEpoch + 1L)
            val bumpEpoch = sequenceReset || pendingEpoch != null
            val plannedEpoch = if (bumpEpoch) nextEpoch else session.discontinuityEpoch
            val plannedBreak = bumpEpoch && nextEpoch > session.discontinuityEpoch
            when {
                // With an anchor, the resume point is right after the last stored segment, found
                // by key regardless of sequence numbers.
                anchorIndex >= 0 -> CursorPlan(anchorIndex + 1, true, plannedEpoch, plannedBreak)
                // Sequence numbers advanced and newer ones exist. Example: last 105 on a page that
                // starts at 100 with 10 segments resumes at index 6, sequence 106. A page starting
                // at 110 resumes at index 0 with a discontinuity, since 110 > 106.
                !sequenceReset && pendingEpoch == null && previous != null &&
                    media.mediaSequence > previous.mediaSequence && lastIndexSequence > lastSequence -> {
                    val start = (lastSequence - media.mediaSequence + 1L)
                        .coerceIn(0L, media.segments.size.toLong())
                        .toInt()
                    CursorPlan(start, false, session.discontinuityEpoch, media.mediaSequence > lastSequence + 1L)
                }
                // Otherwise, match by wall-clock time: resume at the first segment ending more
                // than a tolerance after the last stored end. The tolerance is a quarter of the
                // segment, between 1 and 500 ms, so 500 ms for a 6 s segment and 250 ms for a 1 s
                // one.
                media.hasProgramDateTime && lastEndMs != null -> {
                    var firstNewIndex = -1
                    for ((index, segment) in media.segments.withIndex()) {
                        val segmentEndMs = (media.startTimeUs + segment.relativeStartTimeUs + segment.durationUs) / 1_000L
                        val toleranceMs = minOf(500L, maxOf(1L, segment.durationUs / 1_000L / 4L))
                        if (segmentEndMs > lastEndMs + toleranceMs) {
                            firstNewIndex = index
                            break
                        }
                    }
                    // If no segment is newer, the start is past the end and nothing is downloaded.
                    val start = if (firstNewIndex >= 0) firstNewIndex else media.segments.size
                    // Time matching bumps the epoch when one is pending, when there is no previous
                    // page, or when the sequence did not advance.
                    val bumpForTime = bumpEpoch || previous == null || media.mediaSequence <= previous.mediaSequence
                    CursorPlan(
                        start,
                        true,
                        if (bumpForTime) nextEpoch else session.discontinuityEpoch,
                        bumpForTime && nextEpoch > session.discontinuityEpoch,
                    )
                }
                // An identical page since the last poll holds nothing new.
                previousKeys == keys -> CursorPlan(media.segments.size, true, plannedEpoch, plannedBreak)
                else -> {
                    // Longest suffix of the previous page that starts the current page.
                    var overlap = minOf(previousKeys.size, keys.size)
                    // Example: previous keys a, b, c, d and current keys c, d, e overlap by 2, so
                    // the next download starts at e.
                    while (overlap > 0 && previousKeys.takeLast(overlap) != keys.take(overlap)) overlap--
                    if (overlap > 0) {
                        CursorPlan(overlap, true, plannedEpoch, plannedBreak)
                    } else {
                        // Without any overlap, only the newest segment is stored, in a new epoch.
                        CursorPlan(media.segments.lastIndex, true, nextEpoch, nextEpoch > session.discontinuityEpoch)
                    }
                }
            }
        } else {
            // The initial fetch, or a missing history, stores the last two segments, or the last
            // three when two total under 5 s. Example: a tail of 2, 2 and 2 s takes three
            // segments.
            val tailCount = minOf(2, media.segments.size)
            val tailDurationUs = media.segments.takeLast(tailCount).sumOf { it.durationUs }
            val count = if (tailDurationUs < 5_000_000L) minOf(3, media.segments.size) else tailCount
            CursorPlan(media.segments.size - count, false, session.discontinuityEpoch, false)
        }
        // The new epoch stays pending until a segment in it is stored, and the check at the end
        // clears it.
        if (plan.epoch > session.discontinuityEpoch) session.pendingEpoch = plan.epoch
        val startIndex = plan.startIndex
        if (startIndex < media.segments.size && plan.markDiscontinuity) {
            // A break is recorded only when segments are already published before it.
            session.discontinuityPending = synchronized(session.monitor) { session.segments.isNotEmpty() }
        }
        val segmentCount = media.segments.size
        for (index in startIndex until segmentCount) {
            ensureActive(session)
            val segment = media.segments[index]
            val sequence = media.mediaSequence + index
            val key = segmentKey(session, baseUrl, segment)
            val marker = session.lastMediaSequence
            // Anchored plans process every index from the start. Unanchored ones skip sequences
            // that are not above the last stored one, so nothing is stored twice.
            if (plan.anchored || marker == null || sequence > marker) {
                // Gap segments are not downloaded. They advance the cursors and force a
                // discontinuity before the next stored segment.
                if (segment.hasGapTag) {
                    session.discontinuityPending = true
                    if (plan.epoch != session.discontinuityEpoch) session.lastDiscontinuity = null
                    session.discontinuityEpoch = plan.epoch
                    session.lastMediaSequence = sequence
                    session.lastSegmentKey = key
                } else {
                    // A skipped sequence number forces a discontinuity when unanchored, for
                    // example a last stored 105 followed by 107.
                    if (!plan.anchored && marker != null && sequence > marker + 1L) {
                        session.discontinuityPending = true
                    }
                    fetchMediaSegment(session, media, baseUrl, segment, sequence, key, plan.epoch, fetchedAtMs)
                    // The cursors move only after the segment was appended, so a failure leaves it
                    // to be retried on the next poll.
                    session.lastMediaSequence = sequence
                    session.lastSegmentKey = key
                }
            }
        }
        // The pending epoch is cleared once fetchMediaSegment has stored a segment in it.
        session.pendingEpoch?.let { if (session.discontinuityEpoch >= it) session.pendingEpoch = null }
        evictExpired(session)
    }

    @Throws(IOException::class)
    suspend fun fetchMediaSegment(
        session: LiveStreamCache,
        media: HlsMediaPlaylist,
        baseUrl: String,
        segment: HlsMediaPlaylist.Segment,
        sequence: Long,
        key: String,
        epoch: Long,
        fetchedAtMs: Long,
    ) {
        val initSegment = segment.initializationSegment
        val mode = if (initSegment != null) InitMapMode.MAPPED else InitMapMode.UNMAPPED
        // A stream may not switch between mapped and unmapped segments.
        when (val current = session.mapMode) {
            // The first stored segment fixes the mode for the session, and a later switch is
            // rejected as unsupported.
            InitMapMode.UNDETERMINED -> session.mapMode = mode
            else -> if (current != mode) throw StorageIOException()
        }
        val initFile = if (initSegment == null) null else fetchInitSegment(session, baseUrl, initSegment, epoch)
        val resolved = UriUtil.resolveToUri(baseUrl, segment.url).toString()
        if (!isHttpUrl(resolved)) throw StorageIOException()
        // The file name includes nextLocalSequence and a hash of the epoch, source sequence and
        // key.
        val fileKey = "$epoch:$sequence:$key"
        val file = File(
            session.segmentDir,
            "seg_" + session.nextLocalSequence + "_" + sha256Hex(fileKey).take(20) + MediaFiles.extensionFor(resolved),
        )
        // The cap is a quarter of the cache limit, at most 134_217_728 and at least 1.
        val maxBytes = minOf(
            134_217_728L,
            minOf(134_217_728L, TimeshiftPrefs.maxCacheBytes(session.context) / 4L).coerceAtLeast(1L),
        )
        val downloaded = downloadToFile(session, resolved, file, maxBytes)
        try {
            val latest = synchronized(session.monitor) { session.segments.lastOrNull() }
            val discontinuitySequence = media.discontinuitySequence + segment.relativeDiscontinuitySequence
            val lastDiscontinuity = session.lastDiscontinuity
            // The source changed if its epoch or discontinuity number differs from the last stored
            // segment's.
            val sourceChanged = lastDiscontinuity != null &&
                (lastDiscontinuity.first != epoch || lastDiscontinuity.second != discontinuitySequence)
            val initChanged = latest != null &&
                latest.initializationFile?.relativeUri != initFile?.relativeUri
            // The local number rises by one when a segment already exists and there is a pending
            // break, a source change or a different init file. For example 4 becomes 5.
            val localDiscontinuity = session.discontinuitySequence +
                if (latest != null && (session.discontinuityPending || sourceChanged || initChanged)) 1 else 0
            // With PROGRAM-DATE-TIME the tagged time is used. Otherwise the start is estimated as
            // fetch time minus the playlist duration left after this segment's start. Example:
            // fetched at 100_000 with a 30 s playlist and a segment starting at 24 s gives 94_000.
            var startUtcMs = if (media.hasProgramDateTime) {
                (media.startTimeUs + segment.relativeStartTimeUs) / 1_000L
            } else {
                fetchedAtMs - (media.durationUs - segment.relativeStartTimeUs).coerceAtLeast(0L) / 1_000L
            }
            if (latest != null) {
                // Keep the local timeline monotonic after the previous segment.
                val latestEndMs = latest.durationUs / 1_000L + latest.startUtcMillis
                // Without date tags the segment starts right at the previous end. With them it
                // never starts earlier than the previous end.
                startUtcMs = if (!media.hasProgramDateTime) latestEndMs else maxOf(startUtcMs, latestEndMs)
            }
            appendSegment(
                session,
                LocalSegment(
                    session.nextLocalSequence,
                    localDiscontinuity,
                    segment.durationUs,
                    startUtcMs,
                    downloaded.file,
                    "segments/" + downloaded.file.name,
                    downloaded.bytes,
                    initFile,
                ),
            )
            // The counters change only after appendSegment succeeded, so a failed append leaves
            // them for a retry.
            session.discontinuityEpoch = epoch
            session.nextLocalSequence += 1L
            session.discontinuitySequence = localDiscontinuity
            session.lastDiscontinuity = epoch to discontinuitySequence
            session.discontinuityPending = false
        } catch (e: Throwable) {
            // Catching Throwable also covers cancellation. The downloaded file is removed only if
            // this call created it, then the error is rethrown.
            if (downloaded.created) deleteTracked(session, downloaded.file)
            throw e
        }
    }
}
