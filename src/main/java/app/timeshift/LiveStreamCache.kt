package app.timeshift

import android.content.Context
import android.net.Uri
import androidx.media3.exoplayer.hls.playlist.HlsMediaPlaylist
import androidx.media3.exoplayer.hls.playlist.HlsMultivariantPlaylist
import app.recording.StreamUrlResolver
import hf.b2_2
import hf.d0_2
import hf.g0_2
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
    val maxSize: Long,
    val cacheKey: String,
    val playlistUrl: String,
    val sourceUrl: String,
    val maxAge: Long,
    val cacheDir: File,
    val listener: StreamUrlResolver
) {
    // ── Identity ───────────────────────────────────────────────────────
    val playlistFile = File(cacheDir, "live.m3u8")
    /**
     * Both directories are created when the session is built; an existing directory is left as it
     * is.
     */
    val segmentDir   = File(cacheDir, "segments").also { it.mkdirs() }
    val initDir      = File(cacheDir, "init").also { it.mkdirs() }

    /** The [PlaybackHandle] derived from this stream's metadata. */
    val request = PlaybackHandle(
        Uri.fromFile(playlistFile),
        maxAge,
        sourceUrl
    )

    /** Coroutine scope of this stream. */
    val scope = d0_2.a(b2_2() + kotlinx.coroutines.Dispatchers.IO)

    val queue = g0_2.a()

    val lock = SyncDaoImpl(0)

    // ── State flags (atomic) ───────────────────────────────────────────

    val started   = AtomicBoolean(false)
    /**
     * The flags are atomic so that threads can read and flip them without holding lock or monitor.
     */
    val stopped   = AtomicBoolean(false)
    val paused = AtomicBoolean(false)

    // ── Bandwidth counters ─────────────────────────────────────────────

    val bytesRead    = AtomicLong(0L)
    val bytesWritten = AtomicLong(0L)
    val totalBytes        = AtomicLong(0L)

    // ── Thread bookkeeping ─────────────────────────────────────────────

    val activeCount = AtomicInteger(0)
    val failCount   = AtomicInteger(0)
    val released    = AtomicBoolean(false)

    // ── Playlist / segment state ───────────────────────────────────────

    val monitor = Any()

    val segments = ArrayList<Segment>()

    val pendingSegments = ArrayList<Segment>()

    /**
     * Iteration follows insertion order, so walking this map visits segments in the order their
     * URLs were added.
     */
    val indexMap = LinkedHashMap<String, Segment>()

    // ── Download schedule ──────────────────────────────────────────────

    var finished = false

    /**
     * Volatile so a write from one thread is seen by readers on others without locking.
     */
    @Volatile
    var lastAccess = 0L

    var offset = 0L

    var retryCount   = 0
    var lastModified = 0L
    var durationMs: Long?   = null
    var expiryTime: Long?   = null

        var ready     = false

    var pendingRange: Pair<Long, Long>? = null
    var manifestUrl: String?     = null
    var mediaPlaylist: HlsMediaPlaylist?     = null
    /**
     * Starts as EMPTY rather than null, so this field is never null.
     */
    var multivariantPlaylist: HlsMultivariantPlaylist = HlsMultivariantPlaylist.EMPTY

    /**
     * Starts as cacheKey until it is reassigned.
     */
    var currentUrl   = cacheKey
    var state        = CacheState.UNKNOWN

    // ── Tuning ─────────────────────────────────────────────────────────

    @Volatile
    var timeoutMs = 6000000L

    var maxRetries   = 3

    /**
     * Returns true if [other] has this stream's source URL and max age.
     */
    fun matches(other: PlaybackHandle): Boolean =
        sourceUrl == other.sessionId && maxAge == other.epoch
}
