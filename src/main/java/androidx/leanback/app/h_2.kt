/*
 * Gives one class many unrelated roles, each held in the single `delegate` field that the chosen
 * constructor fills and that every method casts to the type it needs. As a result, an instance
 * only serves the methods that match what it was built with, and any other method fails at its
 * cast. The roles cover several areas: clock state kept as versioned JSON in an AtomicFile, a
 * deque that pools decoders, and a three-step account sync over a SyncManager. The rest are tag
 * and length bytes written into a ByteArrayOutputStream, plus listeners for player frame rate,
 * menus, search, group events, channel keys and QR links read from a database snapshot.
 */
package androidx.leanback.app

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.util.AtomicFile
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ImageView

import compat.ActionMenuView
import compat.Toolbar
import app.epg3.ItemEventListener
import app.epg3.AnimatedViewHolder

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.google.gson.internal.ObjectConstructor
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EpgChannelAssignmentCatalogFragment
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.M3ULoadingActivity
import com.albevo.wave_iptv.QRConnectionFragment
import com.albevo.wave_iptv.VideoPlayerActivity
import com.albevo.wave_iptv.entity.GroupEntity
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import com.albevo.wavetvplayer.R

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.time.DateTimeException
import java.time.Instant
import java.util.AbstractMap
import java.util.ArrayDeque
import java.util.Base64
import java.util.EnumSet
import java.util.Locale
import java.util.UUID

import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException

import app.epg3.ChannelListCallback
import app.epg3.ChannelNavigatorAdapter
import app.epg3.GroupListener
import app.expand.ItemLookup
import app.epg3.QrCodeLoadTask
import app.PendingAction
import common.SyncLog
import asn1.DerOutput
import asn1.Element
import asn1.Primitive
import asn1.RawOutput
import bridges.ClickBridge
import clock.ClockState
import compat.ToolbarBar
import compat.WindowDelegate
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPresenter
import decoding.PooledDecoder
import engine.Job
import engine.JobListener
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.load.engine.executor.GlideExecutor
import framerate.FrameRateListener
import http.PagedFetcher
import jobs.JobFactory
import com.bumptech.glide.util.pool.FactoryPools
import androidx.core.util.Pools
import service.ServiceInfo
import app.core.PlaylistCloner
import app.dao.SyncApiException
import app.dao.AppDaoImpl
import app.dao.DatabaseOperation
import app.dao.DiscoveryFetchTask
import app.dao.MediaImporter
import app.dao.SessionUpdateHelper
import app.dao.SyncManager
import app.sync.SyncImporter
import app.ui.StreamKey
import com.albevo.wave_iptv.simkl.persistence.SimklRecord
import integration.IntegrationStore
import sync.AccountSettings
import sync.JsonUtils
import sync.RowBatchTask
import sync.StageTask
import text.TextJoiner
import util.Utils
import androidx.appcompat.widget.SearchView

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

open class h_2 : ItemEventListener, FactoryPools.Factory<Any>, ObjectConstructor<Any?>, SearchView.OnQueryTextListener, MenuPresenter.Callback,
    FrameRateListener, ItemLookup, GroupListener, ChannelListCallback, ValueEventListener,
    ServiceInfo, MenuBuilder.Callback, SwipeRefreshLayout.OnRefreshListener {
    /**
     * The only state, shared by every method. Its runtime type depends on the constructor used,
     * and each method casts it without checking first.
     */
    @JvmField
    var delegate: Any? = null

    /**
     * Leaves `delegate` null. Every method except getServiceName then fails at its cast unless the
     * public field is set afterwards.
     */
    constructor()

    /**
     * Kind 16 gives the empty ArrayDeque that recycle pushes decoders into. Any other kind gives a
     * HashMap.
     */
    constructor(kind: Int) {
        when (kind) {
            16 -> {
                Utils.hexChars
                this.delegate = ArrayDeque<Any?>(0)
            }
            else -> this.delegate = HashMap<Any?, Any?>()
        }
    }

    constructor(function: Function1<*, *>) {
        this.delegate = function
    }

    /**
     * The general path for every other delegate, such as a SyncManager, an activity, a fragment, a
     * Type, a String or a ByteArrayOutputStream.
     */
    constructor(value: Any?) {
        this.delegate = value
    }

    /**
     * The AtomicFile that the state getter, writeState and hasStoredState share. It lives under
     * noBackupFilesDir.
     */
    constructor(ctx: Context, fileName: String) {
        this.delegate = AtomicFile(File(ctx.noBackupFilesDir, fileName))
    }

    /**
     * Only the list is stored; the kind argument does not affect the instance.
     */
    constructor(views: List<*>?, kind: Int) {
        this.delegate = views
    }

    companion object {
        /**
         * Counts the bytes writeVarint emits for a value. Below 128 the value fits in one byte.
         * Otherwise the count is one prefix byte plus one byte per 8-bit group. For 200 that is 2,
         * and for 70000 the value shifts right to 273, then 1, then 0, giving 4. Negative values
         * also take the one-byte branch.
         */
        @JvmStatic
        fun varintLength(value: Int): Int {
            if (value < 128) return 1
            var v = value
            var n = 2
            while (true) {
                v = v ushr 0x8
                if (v == 0) return n
                n++
            }
        }

        /**
         * Adds the content length, the bytes writeVarint needs for it, and one byte for the tag
         * that writeFlag writes when the flag is set. For example, 200 gives 200 + 2 = 202, or 203
         * with the flag.
         */
        @JvmStatic
        fun fieldSize(fieldNo: Int, isLengthDelim: Boolean): Int {
            var size = fieldNo + varintLength(fieldNo)
            if (isLengthDelim) size += 1
            return size
        }

        /**
         * Matches what writeTag writes. Numbers below 31 take one byte; larger ones take a marker
         * byte plus one byte per 7-bit group. So 31 gives 2, and 200 shifts to 1 and then 0,
         * giving 3.
         */
        @JvmStatic
        fun tagSize(tagValue: Int): Int {
            if (tagValue < 31) return 1
            var v = tagValue
            var n = 2
            while (true) {
                v = v ushr 0x7
                if (v == 0) return n
                n++
            }
        }

        /**
         * Returns null and logs when "all" is missing, and returns an empty string when it is an
         * explicit JSON null. Otherwise the text is returned only if Instant.parse accepts it as
         * an ISO-8601 instant; for example "2020-01-01T00:00:00Z" passes, while "yesterday" is
         * logged and yields null.
         */
        @JvmStatic
        fun readActivityMarker(value: JSONObject): String? {
            if (!value.has("all")) {
                SyncLog.warn("invalid_activities")
                return null
            }
            if (value.isNull("all")) return ""
            val marker = JsonUtils.readString(value, "all")
            return try {
                Instant.parse(marker)
                marker
            } catch (e: DateTimeException) {
                SyncLog.warn("invalid_activities")
                null
            }
        }

        /**
         * Returns normally for an empty list. With any element present, it throws whatever
         * MiscUtils.voidCastFailure returns for the iterator.
         */
        @JvmStatic
        fun assertEmpty(elements: List<*>) {
            val iterator = elements.iterator()
            if (iterator.hasNext()) {
                throw com.google.android.recaptcha.internal.MiscUtils.voidCastFailure(iterator)
            }
        }

    }

    /**
     * Shares the instance lock with writeState and hasStoredState, so a read never overlaps a
     * write. A format version other than 1 returns null. A missing bootCount reads as -1, and a
     * missing or negative elapsedRealtimeMillis reads as 0. The tag is base64url text, as
     * writeState writes it without padding. Any exception, such as a missing file, bad JSON, a
     * missing required key or bad base64, returns null instead of propagating.
     */
    @get:Synchronized
    val state: ClockState?
        get() {
            try {
                val raw = (delegate as AtomicFile).readFully().toString(Charsets.UTF_8)
                val obj = JSONObject(raw)
                if (obj.getInt("version") != 1) return null
                val lastObservedTimeMillis = obj.getLong("lastObservedTimeMillis")
                val bootCount = obj.optInt("bootCount", -1)
                val elapsedRealtimeMillis = obj.optLong("elapsedRealtimeMillis", 0L).coerceAtLeast(0L)
                val authTag = Base64.getUrlDecoder().decode(obj.getString("authenticationTag"))
                return ClockState(bootCount, authTag, lastObservedTimeMillis, elapsedRealtimeMillis)
            } catch (e: Exception) {
                return null
            }
        }

    /**
     * Needs the kind-16 constructor. Data and header are cleared before pooling so the idle
     * decoder keeps no references to the last input. The lock guards the deque, which is not
     * thread-safe on its own.
     */
    @Synchronized
    fun recycle(decoder: PooledDecoder) {
        decoder.data = null
        decoder.header = null
        @Suppress("UNCHECKED_CAST")
        (delegate as ArrayDeque<Any?>).offer(decoder)
    }

    @Throws(
        InterruptedException::class, InvalidKeyException::class, NoSuchAlgorithmException::class,
        BadPaddingException::class, IllegalBlockSizeException::class, NoSuchPaddingException::class,
        JSONException::class, SyncApiException::class
    )
    /**
     * Syncs the library, then playback, then settings. Each step runs only when its stored
     * activities marker differs or a resync is forced. A pending pull forces the first two steps,
     * just as forceUpdate does.
     */
    fun syncActivities(fileSpec: StreamKey, forceUpdate: Boolean) {
        (delegate as SyncManager).ensureReady()
        val delegateObj = delegate as SyncManager
        delegateObj.checkSession(fileSpec)
        // The freshly fetched activities. The library and playback checks compare their stored
        // "all" markers against these, and the settings check compares the nested settings
        // markers.
        val newActivities = delegateObj.requestWithRetry(fileSpec, "GET", "/sync/activities", null).json()
        val libraryTarget = (delegateObj.generation as SyncImporter).fetchSnapshot(fileSpec, "meta", "activities")
        val activityMarker = readActivityMarker(newActivities)
        // A pending pull has the same effect as forceUpdate on the library and playback steps, but
        // not on the settings step.
        val force = delegateObj.hasPendingPull(fileSpec)

        // Because of short-circuit evaluation, `activityMarker!!` is only reached when nothing
        // forces the step and a stored snapshot exists.
        if (forceUpdate || force || libraryTarget == null ||
            activityMarker!! != JsonUtils.readString(libraryTarget, "all")) {
            // A full resync is needed unless every list kept its removal marker
            var fullResync = true
            // An incremental pass needs a stored snapshot, no forceUpdate and a non-empty stored
            // marker. For example, a changed movies removed_from_list marker sets fullResync back
            // to true.
            if (libraryTarget != null && !forceUpdate && JsonUtils.readString(libraryTarget, "all").isNotEmpty()) {
                fullResync = false
                for (section in arrayOf("movies", "tv_shows", "anime")) {
                    if (JsonUtils.readString(libraryTarget.optJSONObject(section), "removed_from_list") !=
                        JsonUtils.readString(newActivities.optJSONObject(section), "removed_from_list")) {
                        fullResync = true
                        break
                    }
                }
            }
            // For an incremental pass, the stored marker becomes date_from. Given
            // "2024-05-01T10:00:00Z", the path gains "&date_from=" followed by the URI-encoded
            // marker. A full resync omits the parameter.
            val since = if (fullResync) "" else JsonUtils.readString(libraryTarget, "all")
            val path = "/sync/all-items?extended=full&include_all_episodes=yes&episode_watched_at=yes&next_watch_info=yes" +
                (if (since.isEmpty()) "" else "&date_from=" + Uri.encode(since))
            // The random suffix gives each run its own stage label for the importer and the
            // publisher.
            val stage = "stage:library:" + UUID.randomUUID()
            val items = ArrayList<SimklRecord>()
            val seen = HashSet<String>()
            (delegateObj.generation as SyncImporter).runInDatabase(fileSpec, DatabaseOperation(fileSpec, 2))
            try {
                // The importer is handed this instance, the shared seen set, the items list and
                // the stage label. This class's requestWithRetry then pages the path through it.
                val handler = MediaImporter(this, fileSpec, seen, fullResync, items, stage)
                requestWithRetry(fileSpec, path, handler)
                val store = delegateObj.generation as SyncImporter
                // Runs only after every page is fetched without an exception, and publishes the
                // collected items together with the new activities.
                store.runInDatabase(
                    fileSpec,
                    androidx.media3.exoplayer.analytics.LibraryStagePublisher(items, fullResync, fileSpec, stage, newActivities)
                )
            } catch (e: Exception) {
                // A delta sync without an episode baseline is repeated as a full sync
                if (fullResync || "episode_baseline_required" != SyncApiException.errorCodeOf(e)) {
                    // Any other failure, or any failure during a full resync, propagates to the
                    // caller.
                    throw e
                }
                // forceUpdate=true makes fullResync true in the nested call, so a second baseline
                // error there is rethrown and the recursion cannot repeat.
                syncActivities(fileSpec, true)
                // The nested call already ran the playback and settings steps, so returning keeps
                // them from running twice.
                return
            }
            // Activities are fetched once more after the import. If the marker moved during the
            // sync, bumpPullRevision is called for the session.
            if (activityMarker!! != readActivityMarker(delegateObj.requestWithRetry(fileSpec, "GET", "/sync/activities", null).json())) {
                delegateObj.bumpPullRevision(fileSpec)
            }
        }

        val playbackTarget = (delegateObj.generation as SyncImporter).fetchSnapshot(fileSpec, "meta", "playback_activities")
        // Uses the same three triggers as the library step, checked against the playback snapshot.
        if (forceUpdate || force || playbackTarget == null || activityMarker!! != JsonUtils.readString(playbackTarget, "all")) {
            val syncClient = delegate as SyncManager
            val token = "stage:playback:" + UUID.randomUUID()
            val serviceObj = syncClient.generation as SyncImporter
            serviceObj.runInDatabase(fileSpec, DatabaseOperation(fileSpec, 0))
            val ranges = ArrayDeque<LongArray>()
            // The first range starts at epoch 0 and ends one day (86,400,000 ms) past the current
            // time.
            ranges.add(longArrayOf(0L, System.currentTimeMillis() + 86400000L))
            // Counts requests, including those that end in a split. The 65th request aborts the
            // snapshot as incomplete.
            var requests = 0
            try {
                while (!ranges.isEmpty()) {
                    if (++requests > 64) {
                        throw SyncApiException("playback_snapshot_incomplete")
                    }
                    val range = ranges.removeFirst()
                    var path = "/sync/playback?limit=10000&hide_watched=true"
                    // Only the first request is sent without a date filter. Every later request
                    // carries its range as ISO-8601 date_from and date_to.
                    if (requests > 1) {
                        path = "/sync/playback?limit=10000&hide_watched=true&date_from=" +
                            Uri.encode(Instant.ofEpochMilli(range[0]).toString()) + "&date_to=" +
                            Uri.encode(Instant.ofEpochMilli(range[1]).toString())
                    }
                    // Missing or non-array items end the sync with invalid_response.
                    val body = syncClient.requestWithRetry(fileSpec, "GET", path, null).json().opt("items")
                    if (body !is JSONArray) {
                        throw SyncApiException("invalid_response")
                    }
                    // A full page may hide further entries, so the range is halved and fetched again
                    if (body.length() >= 10000) {
                        // For example, a full page for [0, 1000000] pushes [500000, 1000000] and
                        // then [0, 500000] to the front, so the lower half is fetched next. A span
                        // of 1000 ms or less cannot be split and aborts instead.
                        val end = range[1]
                        val start = range[0]
                        val span = end - start
                        if (span <= 1000L) {
                            throw SyncApiException("playback_snapshot_incomplete")
                        }
                        val middle = start + span / 2L
                        ranges.addFirst(longArrayOf(middle, end))
                        ranges.addFirst(longArrayOf(range[0], middle))
                        continue
                    }
                    // Rows are flushed with RowBatchTask(1) every 100 entries. The remainder goes
                    // with RowBatchTask(2) after each page, even when it is empty.
                    val batch = ArrayList<Any?>()
                    for (index in 0 until body.length()) {
                        val entry = body.getJSONObject(index)
                        // Every entry needs a non-empty normalized id. One bad entry stops the
                        // whole snapshot.
                        val id = JsonUtils.normalizeId(JsonUtils.readString(entry, "id"))
                        if (id.isEmpty()) {
                            throw SyncApiException("invalid_playback_identity")
                        }
                        batch.add(SyncImporter.buildSnapshotRecord(fileSpec, token, id, entry))
                        if (batch.size >= 100) {
                            serviceObj.runInDatabase(fileSpec, RowBatchTask(1, batch))
                            batch.clear()
                        }
                    }
                    serviceObj.runInDatabase(fileSpec, RowBatchTask(2, batch))
                }
                // StageTask kind 2 runs only after all ranges succeed. The finally block below
                // runs kind 3 on success and on failure alike, but only while the session is still
                // current.
                serviceObj.runInDatabase(fileSpec, StageTask(fileSpec, token, 2))
            } finally {
                if (syncClient.isCurrent(fileSpec)) {
                    serviceObj.runInDatabase(fileSpec, StageTask(fileSpec, token, 3))
                }
            }
            (delegateObj.generation as SyncImporter).submitSnapshot(fileSpec, "meta", "playback_activities", newActivities)
        }

        val settingsTarget = (delegateObj.generation as SyncImporter).fetchSnapshot(fileSpec, "meta", "settings_activities")
        // This step ignores forceUpdate and pending pulls. It is skipped only when a stored
        // settings snapshot exists and its settings marker equals the new one.
        if (settingsTarget != null &&
            JsonUtils.readString(settingsTarget.optJSONObject("settings"), "all") ==
            JsonUtils.readString(newActivities.optJSONObject("settings"), "all")) {
            return
        }

        val response = delegateObj.requestWithRetry(fileSpec, "GET", "/users/settings", null).json()
        // checkSession is repeated under IntegrationStore.LOCK, which requestWithRetry also takes,
        // before AccountSettings applies the response.
        synchronized(IntegrationStore.LOCK) {
            delegateObj.checkSession(fileSpec)
            val wrapper = AccountSettings(delegateObj.store as SessionUpdateHelper)
            wrapper.applySettings(fileSpec, response)
        }
        // Storing the new activities lets the next run skip settings until the settings marker
        // changes.
        val pair = delegateObj.generation
        (pair as SyncImporter).submitSnapshot(fileSpec, "meta", "settings_activities", newActivities)
    }

    // Tag numbers of 31 and above follow a 0x1f marker in base-128 groups
    @Throws(IOException::class)
    fun writeTag(fieldNumber: Int, wireType: Int) {
        // Tag numbers below 31 share one byte with the bits passed as fieldNumber. For example,
        // 0xA0 with 3 gives 0xA3.
        if (wireType < 31) {
            writeByte(fieldNumber or wireType)
            return
        }
        val shifted = wireType
        val buf = ByteArray(6)
        var idx = 5
        // Groups are filled from the end of the buffer, and every group except the last gets the
        // 0x80 continuation bit. For 200 the output is the marker byte, then 0x81, then 0x48.
        buf[idx] = (shifted and 0x7F).toByte()
        var current = shifted
        while (current > 127) {
            idx--
            buf[idx] = ((current ushr 7) and 0x7F or 0x80).toByte()
            current = current ushr 7
        }
        idx--
        buf[idx] = (fieldNumber or 31).toByte()
        // 6 - idx is the count from the marker to the buffer end. The six-byte buffer covers the
        // marker plus five groups for any Int.
        writeBytes(buf, idx, 6 - idx)
    }

    // Lengths below 128 take one byte, longer ones a byte count prefix with the high bit set
    @Throws(IOException::class)
    fun writeVarint(i: Int) {
        if (i < 128) {
            writeByte(i)
            return
        }
        val buf = ByteArray(5)
        var idx = 4
        // Content bytes are stored big-endian from the end. For 300 the buffer holds 0x01 and
        // 0x2C.
        buf[idx] = i.toByte()
        var rem = i ushr 8
        while (rem != 0) {
            idx--
            buf[idx] = rem.toByte()
            rem = rem ushr 8
        }
        // The prefix carries the content byte count, so 300 is written as 0x82 0x01 0x2C. This
        // three-byte total matches varintLength(300).
        buf[idx - 1] = (0x80 or (5 - idx)).toByte()
        writeBytes(buf, idx - 1, 6 - idx)
    }

    @Throws(IOException::class)
    fun writeFlag(it: Int, bool: Boolean) {
        // False writes nothing, which lets callers omit the tag. This is the optional byte that
        // fieldSize counts.
        if (bool) writeByte(it)
    }

    @Synchronized
    fun writeState(state: ClockState): Boolean {
        var stream: FileOutputStream? = null
        return try {
            val data = JSONObject().apply {
                put("version", 1)
                put("lastObservedTimeMillis", state.lastObservedTimeMillis)
                put("bootCount", state.bootCount)
                put("elapsedRealtimeMillis", state.elapsedRealtimeMillis)
                // authenticationTag must be a ByteArray. It is stored as base64url without
                // padding, which the getter's URL decoder reads back.
                put("authenticationTag", Base64.getUrlEncoder().withoutPadding().encodeToString(state.authenticationTag as ByteArray))
            }
            stream = (delegate as AtomicFile).startWrite()
            stream.write(data.toString().toByteArray(Charsets.UTF_8))
            (delegate as AtomicFile).finishWrite(stream)
            true
        } catch (e: Exception) {
            if (stream != null) {
                (delegate as AtomicFile).failWrite(stream)
            }
            false
        }
    }

    @Throws(IOException::class)
    fun writeByteArrayField(data: ByteArray, it: Int, bool: Boolean) {
        writeFlag(it, bool)
        writeVarint(data.size)
        writeBytes(data, 0, data.size)
    }

    @Throws(IOException::class)
    fun writeGroup(bool: Boolean, it: Int, elements: Array<out Element>) {
        writeFlag(it, bool)
        writeByte(128)
        writeAll(elements)
        writeByte(0)
        writeByte(0)
    }

    @Throws(IOException::class)
    fun writeAll(elements: Array<out Element>) {
        for (item in elements) {
            item.toPrimitive().encodeTo(this, true)
        }
    }

    @Throws(IOException::class)
    fun writeMessages(input: Array<out Primitive>) {
        for (element in input) {
            element.encodeTo(this, true)
        }
    }

    @Throws(
        InterruptedException::class, InvalidKeyException::class, NoSuchAlgorithmException::class,
        BadPaddingException::class, IllegalBlockSizeException::class, NoSuchPaddingException::class,
        JSONException::class, SyncApiException::class
    )
    /**
     * Fetches every page of the path with the current access token. A SyncApiException on the
     * first attempt either triggers one token refresh and retry, or is recorded and rethrown.
     */
    fun requestWithRetry(fileSpec: StreamKey, str: String, handler: MediaImporter) {
        (delegate as SyncManager).checkAccess(fileSpec)
        val delegateObj = delegate as SyncManager
        val overridden = delegateObj.auth as AppDaoImpl
        val category = overridden.getAccessToken(fileSpec)
        try {
            val httpRequester = PagedFetcher((delegate as SyncManager).api as PlaylistCloner)
            httpRequester.fetchPages(str, category, handler, DiscoveryFetchTask(delegateObj, fileSpec, 0))
            return
        } catch (invalidTokenError: SyncApiException) {
            // An expired token is refreshed once unless a user token is required
            val condition401 = invalidTokenError.statusCode == 401 && "user_token_required" != invalidTokenError.errorCode
            if (condition401) {
                val errorData2 = delegate as SyncManager
                val service2 = PagedFetcher(errorData2.api as PlaylistCloner)
                val inner2 = errorData2.auth as AppDaoImpl
                // The old token goes to refreshAccessToken. The retry runs outside the try, so a
                // second failure reaches the caller unhandled, with no further refresh and no
                // retry deadline.
                val response2 = inner2.refreshAccessToken(fileSpec, category)
                service2.fetchPages(str, response2, handler, DiscoveryFetchTask(errorData2, fileSpec, 1))
                return
            }
            val delegateObj2 = delegate as SyncManager
            // A 429 with a positive delay stores an absolute deadline under "<session label>:retry"
            // before rethrowing. Other errors are rethrown unchanged.
            if (invalidTokenError.statusCode == 429 && invalidTokenError.retryAfterMillis > 0L) {
                val lock = IntegrationStore.LOCK
                synchronized(lock) {
                    // The isCurrent check runs under the lock, so the deadline is only stored for
                    // the session still in use. For example, a retryAfterMillis of 30000 stores
                    // the current time plus 30000 ms.
                    if (delegateObj2.isCurrent(fileSpec)) {
                        delegateObj2.prefs.edit()
                            .putLong(
                                fileSpec.toLabel() + ":retry",
                                System.currentTimeMillis() + invalidTokenError.retryAfterMillis
                            )
                            .apply()
                    }
                }
            }
            throw invalidTokenError
        }
    }

    /**
     * A non-positive rate clears the applied frame rate. Otherwise the activity records the rate
     * and the pending source, or "unknown" when none is pending, then resets the pending values so
     * they are not applied again.
     */
    override fun onFraction(d: Float) {
        "Auto-framerate appliqué: %.2f fps".format(Locale.US, d)
        val activity = delegate as VideoPlayerActivity
        if (d <= 0.0f) {
            VideoPlayerActivity.backgroundExecutor
            activity.clearAppliedFrameRate()
            return
        }
        activity.frameRateApplied = true
        activity.appliedFrameRate = d
        activity.appliedFrameRateSource = activity.pendingFrameRateSource ?: "unknown"
        activity.pendingFrameRateSource = null
        activity.pendingFrameRate = 0.0f
    }

    override fun onItemClick(view: View?, item: Any?) {
        (delegate as AnimatedViewHolder).settings.mediaHost.onItemClick(view, item)
    }

    override fun onCloseMenu(subMenu: MenuBuilder, bool: Boolean) {
        (delegate as WindowDelegate).closeActionMenu(subMenu)
    }

    /**
     * FactoryPools calls this when its pool has no free Job. Each new Job gets the factory's four
     * executors, both listeners and the pool it returns to.
     */
    override fun create(): Any {
        val factory = delegate as JobFactory
        return Job(
            factory.diskExecutor as GlideExecutor, factory.sourceExecutor as GlideExecutor,
            factory.unlimitedExecutor as GlideExecutor, factory.animationExecutor as GlideExecutor,
            factory.jobListener as JobListener, factory.resourceListener as JobListener, factory.pool as Pools.Pool<Job>
        )
    }

    override fun onItemLongClick(view: View?, item: Any?): Boolean {
        return (delegate as AnimatedViewHolder).settings.mediaHost.onItemLongClick(view, item)
    }

    /**
     * Hands the loaded page and its flag straight to the fragment's catalog appender.
     */
    override fun onGroupsLoaded(list: List<*>?, bool: Boolean) {
        EpgChannelAssignmentCatalogFragment.appendCatalogPage(delegate as EpgChannelAssignmentCatalogFragment, list, bool)
    }

    override fun onGroupEdited(groupEntity: GroupEntity?) {
        FilmsActivity.editGroup(delegate as FilmsActivity, groupEntity)
    }

    /** Searches as the text changes; returning true marks the change as handled. */
    override fun onQueryTextChange(query: String?): Boolean {
        val activity = delegate as CustomGroupManagementActivity
        CustomGroupManagementActivity.DEFAULT_FLAG
        // A null query becomes an empty string, and surrounding spaces are trimmed, so "  news "
        // searches for "news".
        activity.search(query?.trim().orEmpty(), true)
        return true
    }

    /**
     * Returns null when the delegate is null, and fails at the cast for any delegate that is not a
     * String.
     */
    override fun getServiceName(): String? {
        return delegate as String?
    }

    override fun onQueryTextSubmit(query: String?): Boolean {
        val activity = delegate as CustomGroupManagementActivity
        CustomGroupManagementActivity.DEFAULT_FLAG
        activity.search(query?.trim().orEmpty(), true)
        val searchView = activity.searchView
        // The focused view is looked up before the focus is cleared below. Clearing first would
        // leave no view to hide the keyboard from.
        activity.hideKeyboard(true, false, searchView.findFocus())
        val searchView2 = activity.searchView
        searchView2.clearFocus()
        val searchView3 = activity.searchView
        // The inner text field may be absent, so its focus is cleared only when it is found.
        val editText = searchView3.findViewById<EditText>(R.id.search_src_text)
        editText?.clearFocus()
        activity.searchView.isActivated = false
        return true
    }

    override fun onMenuItemSelected(subMenu: MenuBuilder, menuItem: MenuItem): Boolean {
        // The menu item is offered first to the toolbar's MenuHostHelper, then to the toolbar
        // listener's window callback with feature id 0. It returns false when there is no listener
        // or neither handles the item.
        val adapterListener = (delegate as ActionMenuView).mOnMenuItemClickListener
        if (adapterListener != null) {
            val toolbar = (adapterListener as ClickBridge).target as Toolbar
            val handled: Boolean
            if (toolbar.mMenuHostHelper.onMenuItemSelected(menuItem)) {
                handled = true
            } else {
                val toolbarListener = toolbar.mOnMenuItemClickListener
                handled = if (toolbarListener != null) {
                    ((toolbarListener as ClickBridge).target as ToolbarBar).windowCallback.onMenuItemSelected(0, menuItem)
                } else {
                    false
                }
            }
            if (handled) {
                return true
            }
        }
        return false
    }

    override fun onVisibilityChanged(bool: Boolean) {
        // Becoming visible appends an empty page with the flag set. Hiding does nothing.
        if (bool) {
            EpgChannelAssignmentCatalogFragment.appendCatalogPage(delegate as EpgChannelAssignmentCatalogFragment, ArrayList<Any?>(), true)
        }
    }

    override fun onDismiss() {
        val activity = delegate as FilmsActivity
        // In offline mode, message 21 is shown and no request is queued.
        if (activity.offlineMode) {
            activity.showMessage(21)
            return
        }
        val category = activity.currentCategory
        FilmsActivity.runWithRetry(PendingAction(this, category, 25))
    }

    override fun onGroupDeleted(groupEntity: GroupEntity?) {
        FilmsActivity.deleteGroup(delegate as FilmsActivity, groupEntity)
    }

    override fun onMove(fps: Float, modeId: Int) {
        val activity = delegate as VideoPlayerActivity
        activity.frameRateWatchdog.cancel()
        val player = activity.player
        // Recovery is armed only when a player exists and the activity is not finishing. The mode
        // request at the end happens in either case.
        if (player != null && !activity.isFinishing) {
            activity.afrRecoveryArmed = true
            activity.afrRecoveryStarted = false
            activity.afrWasPlaying = player.playWhenReady
            activity.afrPosition = player.currentPosition
            // elapsedRealtime is monotonic, so the 8-second deadline is not moved by wall-clock
            // changes.
            activity.afrDeadline = SystemClock.elapsedRealtime() + 8000L
            activity.afrAttempts = 0
            activity.afrModeId = modeId
            activity.afrTargetFps = fps
            activity.afrUrl = activity.currentUrl
            "AFR recovery armed modeId=%d target=%.2f wasPlaying=%b pos=%d url=%s".format(
                Locale.US, modeId, fps, activity.afrWasPlaying, activity.afrPosition, activity.currentUrl
            )
            // A delay of 0 runs the first recovery check as soon as it is scheduled.
            activity.scheduleAfrCheck(0L)
        }
        activity.frameRateController().requestMode(fps, modeId)
    }

    override fun construct(): Any? {
        // Builds an empty EnumSet from a parameterized type whose first argument is a Class, such
        // as EnumSet<Color>. A wildcard or type variable argument, or a raw type, goes to a_2.m
        // and returns null. EnumSet.noneOf rejects a class that is not an enum.
        val type = delegate as Type?
        if (type is ParameterizedType) {
            val enumClass = type.actualTypeArguments[0]
            if (enumClass is Class<*>) {
                @Suppress("UNCHECKED_CAST")
                return EnumSet.noneOf(enumClass as Class<Nothing>)
            }
            com.google.firebase.appcheck.internal.a_2.m(type, "Invalid EnumSet type: ")
            return null
        }
        com.google.firebase.appcheck.internal.a_2.m(type, "Invalid EnumSet type: ")
        return null
    }

    override fun indexOf(groupName: Any): Int {
        // Scans linearly for the channel whose "sourceId:id" key equals the argument, so source 3
        // with id 42 matches "3:42". It returns -1 when there is no match.
        val list = (delegate as ChannelNavigatorAdapter).getCurrentList()
        for (i in 0 until list.size) {
            val item = list[i] as ChaineTVEntity
            if (groupName == item.sourceId.toString() + ":" + item.id) {
                return i
            }
        }
        return -1
    }

    override fun itemAt(index: Int): String? {
        // Builds the same "sourceId:id" key that indexOf searches for, or returns null when there
        // is no channel at the index.
        val delegateObj = delegate as ChannelNavigatorAdapter
        val item = delegateObj.getChannelAt(index)
        if (item != null) {
            return item.sourceId.toString() + ":" + item.id
        }
        return null
    }

    override fun onCancelled(databaseError: DatabaseError) {
        databaseError.toException()
        val fragment = delegate as QRConnectionFragment
        val status = fragment.qrStatusText
        // Each view and callback is checked for null, so a detached fragment still gets through
        // without a crash.
        status?.setText(R.string.qr_status_error)
        val listener = fragment.callbacks
        if (listener != null) {
            val activity = listener as M3ULoadingActivity
            activity.dialogHelper.logConnectionFailure("qr", "qr_error", "Firebase connection failed")
            // The failure message goes to the UI thread with QrCodeLoadTask kind 0. The success
            // path uses kind 1 with the link.
            activity.runOnUiThread(QrCodeLoadTask(activity, "Firebase connection failed", 0))
        }
    }

    override fun onDataChange(snapshot: DataSnapshot) {
        val fragment = delegate as QRConnectionFragment
        // A missing node is ignored without changing the status text.
        if (!snapshot.exists()) {
            return
        }
        var url: String? = null
        try {
            // Reading a map node as a String throws. The exception is swallowed so the fallback
            // below can search the map.
            url = snapshot.getValue(String::class.java)
        } catch (e: Exception) {
        }
        if (url == null) {
            // The link may also be stored as any http value of a child map
            try {
                val value = snapshot.value
                if (value is String) {
                    url = value
                } else if (value is Map<*, *>) {
                    for (key in value.keys) {
                        val candidate = value[key as String?]
                        // Both "http" and "https" values qualify. The first match in the map's
                        // iteration order wins.
                        if (candidate is String && candidate.startsWith("http")) {
                            url = candidate
                            break
                        }
                    }
                }
            } catch (e: Exception) {
            }
        }
        // A null or empty link shows the error status instead.
        if (url != null && url.isNotEmpty()) {
            val analytics = fragment.reporter
            if (analytics != null) {
                val bundle = Bundle()
                bundle.putLong("qr_scanned_timestamp", System.currentTimeMillis())
                (analytics.store as FirebaseAnalytics).logEvent("qr_code_scanned", bundle)
                // The null check above makes this dereference succeed.
                fragment.reporter!!.logMethodSelected("qr")
            }
            val listener = fragment.callbacks
            if (listener != null) {
                val activity = listener as M3ULoadingActivity
                activity.dialogHelper.logConnectionSuccess(System.currentTimeMillis(), "qr")
                activity.runOnUiThread(QrCodeLoadTask(activity, url, 1))
            }
            fragment.qrStatusText?.setText(R.string.qr_status_received)
            if (fragment.activity != null) {
                val logo = fragment.activity!!.findViewById<ImageView>(R.id.ivAppLogo)
                val overlay = fragment.activity!!.findViewById<ImageView>(R.id.ivQRCodeOverlay)
                if (logo != null && overlay != null) {
                    QRConnectionFragment.flipCards(overlay, logo)
                }
            }
            // The session is deleted last, after the link has been reported, passed on and shown.
            fragment.deleteSession()
        } else {
            fragment.qrStatusText?.setText(R.string.qr_status_error)
        }
    }

    override fun onRefresh() {
        (delegate as EpgChannelAssignmentCatalogFragment).applyCatalogFilter()
    }

    override fun onGroupSelected(groupEntity: GroupEntity?) {
        val activity = delegate as FilmsActivity
        FilmsActivity.groupInterpolator
        activity.hideGroupMenu()
        // The group menu is hidden before the group opens.
        activity.openGroup(groupEntity, false)
    }

    override fun onItemSelectionChanged(view: View?, item: Any?, bool: Boolean) {
        val row = delegate as AnimatedViewHolder
        val host = row.settings
        // On selection with a current item, the row is aligned with the top of the outer list, the
        // item's non-negative position is saved under its section, and the open button is updated
        // for the new focus. The host listener is called in every case.
        if (bool && row.rowData != null) {
            row.alignToRowTop()
            val position = row.currentFocusPosition()
            if (position >= 0) {
                @Suppress("UNCHECKED_CAST")
                (host.scrollPositions as AbstractMap<Any?, Any?>).put(row.rowData!!.section, position)
            }
            row.updateActionButton(true)
        }
        host.mediaHost.onItemSelectionChanged(view, item, bool)
    }

    /**
     * Always returns true, even when the window has no callback, and reports feature id 108 to the
     * callback when one exists.
     */
    override fun onOpenSubMenu(subMenu: MenuBuilder): Boolean {
        val callback = (delegate as WindowDelegate).window.callback
        callback?.onMenuOpened(108, subMenu)
        return true
    }

    override fun onMenuModeChange(subMenu: MenuBuilder) {
        val menuPresenterListener = (delegate as ActionMenuView).mMenuBuilderCallback
        menuPresenterListener?.onMenuModeChange(subMenu)
    }

    @Throws(IOException::class)
    fun appendEncodedParams(sb: StringBuilder, iterator: Iterator<*>) {
        val joiner = delegate as TextJoiner
        if (iterator.hasNext()) {
            val pair = iterator.next() as Map.Entry<*, *>
            val component1 = TextJoiner.asText(pair.key)
            sb.append(component1)
            sb.append("=")
            val component2 = TextJoiner.asText(pair.value)
            sb.append(component2)
            while (iterator.hasNext()) {
                sb.append(joiner.separator as CharSequence)
                val pair2 = iterator.next() as Map.Entry<*, *>
                val component1 = TextJoiner.asText(pair2.key)
                sb.append(component1)
                sb.append("=")
                val component2 = TextJoiner.asText(pair2.value)
                sb.append(component2)
            }
        }
    }

    @Synchronized
    fun hasStoredState(): Boolean {
        val file = (delegate as AtomicFile).baseFile
        return file.isFile || File(file.path + ".bak").isFile
    }


    /**
     * Only the low 8 bits of the argument reach the stream, so 0x1A3 writes 0xA3.
     */
    @Throws(IOException::class)
    fun writeByte(i: Int) {
        (delegate as ByteArrayOutputStream).write(i)
    }

    @Throws(IOException::class)
    fun writeBytes(bArr: ByteArray, off: Int, len: Int) {
        (delegate as ByteArrayOutputStream).write(bArr, off, len)
    }

    /**
     * Both output wrappers write into the same stream as writeByte and writeBytes, so their bytes
     * interleave in call order.
     */
    fun createCodedOutput(): DerOutput {
        return DerOutput((delegate as ByteArrayOutputStream))
    }

    fun createStreamOutput(): RawOutput {
        return RawOutput((delegate as ByteArrayOutputStream))
    }

}
