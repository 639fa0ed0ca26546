/*
 * Holds the mutable state of one cached HLS live stream: a local playlist file with segment and
 * init directories under cacheDir, a PlaybackHandle pointing at that local playlist, an IO
 * coroutine scope, and flags, counters and playlist bookkeeping. All fields are public and are
 * read and written by other code. The atomics and the two @Volatile durations can be read safely
 * from any thread. The lists, map and plain vars have no locking of their own, and monitor is a
 * plain object available for synchronizing on them. matches ties a handle back to this session.
 */
package app.timeshift

import android.content.Context
import android.net.Uri
import androidx.media3.exoplayer.hls.playlist.HlsMediaPlaylist
import androidx.media3.exoplayer.hls.playlist.HlsMultivariantPlaylist
import app.recording.StreamUrlResolver
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import app.core.SyncDaoImpl

/**
 * A single live-stream cache session.
 *
 * Holds the HLS playlist state, counters and per-URL segment metadata of one cached stream.
 */
internal class LiveStreamCache(
    val context: Context,
    val epoch: Long,
    val playlistUrl: String,
    val sessionKey: String,
    val sessionId: String,
    val replacementId: Long,
    val cacheDir: File,
    val resolver: StreamUrlResolver
) {
    // ── Identity ───────────────────────────────────────────────────────
    val playlistFile = File(cacheDir, "live.m3u8")
    /**
     * mkdirs runs when the object is built, so both directories are created up front; the playlist
     * file itself is not created here.
     */
    val segmentDir   = File(cacheDir, "segments").also { it.mkdirs() }
    val initDir      = File(cacheDir, "init").also { it.mkdirs() }

    /** The [PlaybackHandle] derived from this stream's metadata. */
    val request = PlaybackHandle(
        Uri.fromFile(playlistFile),
        sessionId,
        replacementId
    )

    /** Coroutine scope of this stream. */
    val scope = CoroutineScope(SupervisorJob() + kotlinx.coroutines.Dispatchers.IO)

    /**
     * Completes once, with a handle or null; awaiting it suspends until some other code completes
     * it.
     */
    val readyHandle = CompletableDeferred<PlaybackHandle?>()

    val requestGuard = SyncDaoImpl(0)

    // ── State flags (atomic) ───────────────────────────────────────────

    val ready   = AtomicBoolean(false)
    val stopped   = AtomicBoolean(false)
    val stalled = AtomicBoolean(false)

    // ── Bandwidth counters ─────────────────────────────────────────────

    val bytesWritten    = AtomicLong(0L)
    val lastPlaylistSuccessMs = AtomicLong(0L)
    val lastSegmentAppendMs        = AtomicLong(0L)

    // ── Thread bookkeeping ─────────────────────────────────────────────

    val idlePolls = AtomicInteger(0)
    val failureCount   = AtomicInteger(0)
    val released    = AtomicBoolean(false)

    // ── Playlist / segment state ───────────────────────────────────────

    val monitor = Any()

    val segments = ArrayList<LocalSegment>()

    val pendingSegments = ArrayList<RetiredSegment>()

    /**
     * A LinkedHashMap, so iteration follows the order in which keys were first inserted.
     */
    val indexMap = LinkedHashMap<String, LocalInitializationFile>()

    // ── Download schedule ──────────────────────────────────────────────

    var hasIndependentSegments = false

    @Volatile
    var maxTargetDurationUs = 0L

    var discontinuityEpoch = 0L

    var discontinuitySequence   = 0
    var nextLocalSequence = 0L
    /**
     * Null until a media sequence number has been recorded.
     */
    var lastMediaSequence: Long?   = null
    var pendingEpoch: Long?   = null

    var discontinuityPending     = false

    var lastDiscontinuity: Pair<Long, Int>? = null
    var lastSegmentKey: String?     = null
    var mediaPlaylist: HlsMediaPlaylist?     = null
    var multivariantPlaylist: HlsMultivariantPlaylist = HlsMultivariantPlaylist.EMPTY

    /**
     * Starts as playlistUrl until it is reassigned.
     */
    var currentUrl   = playlistUrl
    var mapMode        = InitMapMode.UNDETERMINED

    // ── Tuning ─────────────────────────────────────────────────────────

    @Volatile
    var targetDurationUs = 6000000L

    var playlistVersion   = 3

    /**
     * Returns true if [other] has this session's id and replacement id.
     */
    fun matches(other: PlaybackHandle): Boolean =
        sessionId == other.sessionId && replacementId == other.epoch
}
