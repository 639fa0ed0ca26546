/*
 * Implements several unrelated roles, and which one an instance plays depends on the constructor
 * that built it. The roles are Room-backed group visibility reads, transactional insert-or-update
 * writes, a single-consumer linked queue, a one-source RxJava zip observer, an OkHttp call guarded
 * by a cancel flag, a lock-guarded map of work start-stop tokens, and SharedPreferences storage of
 * playlist cloud sync mappings. Every method reads the untyped fields source and sink by casting
 * them, so a method works only on an instance whose constructor stored the matching types;
 * otherwise it throws ClassCastException. Sync mappings are written as JSON keyed by playlist id
 * and read back only while a SHA-256 hash of the playlist's connection fields still matches.
 */
package app.core

import app.database.adapters.GroupSqlStatements as DatabaseStatement
import app.database.adapters.TableInsertAdapter
import adapters.UpdateAdapter
import android.content.Context
import android.content.SharedPreferences
import android.database.sqlite.SQLiteConstraintException
import android.util.Base64
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.AppDatabase_Impl
import com.albevo.wave_iptv.dao.GroupVisibilityDao
import com.albevo.wave_iptv.entity.GroupVisibilityEntity
import com.albevo.wave_iptv.entity.PlaylistEntity
import com.albevo.wave_iptv.entity.PlaylistSyncMappingEntity
import java.io.IOException
import java.io.InterruptedIOException
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.util.Date
import java.util.LinkedHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Both interfaces' callbacks and the plain methods share the same two fields, so one object serves
 * as a DAO, a Task listener or a Single observer depending on what those fields hold.
 */
class SyncDaoImpl : GroupVisibilityDao, OnCompleteListener<Any?>, io.reactivex.SingleObserver<Any?> {
    /**
     * Records which construction path built the instance; of the shown methods, only toString
     * reads it.
     */
    @JvmField
    val kind: Int
    /**
     * Meaning depends on construction: a database, a lock object, an atomic flag, a queue head, a
     * downstream observer or SharedPreferences, among others.
     */
    @JvmField
    val source: Any?
    @JvmField
    val sink: Any?

    constructor(kind: Int) {
        this.kind = kind
        // Kind 6 builds a lock and a map for the token methods. Kind 13 builds a queue whose head
        // and tail references share one stub node. Any other value builds a false cancel flag and
        // an empty call slot for executeCancellable.
        when (kind) {
            6 -> {
                source = Object()
                sink = LinkedHashMap<Any, Any>()
            }
            13 -> {
                val sinkRef = AtomicReference<ye.LinkedQueueNode?>()
                sink = sinkRef
                val sourceRef = AtomicReference<ye.LinkedQueueNode?>()
                source = sourceRef
                val stub = ye.LinkedQueueNode()
                // Both references now point at the same stub, which is exactly the state poll
                // treats as empty (head equals tail with no successor).
                sourceRef.lazySet(stub)
                sinkRef.getAndSet(stub)
            }
            else -> {
                source = AtomicBoolean(false)
                sink = AtomicReference<Any?>()
            }
        }
    }

    /**
     * Stores the pair as given; ofJsonStrings builds kind 1 this way, and the DAO constructor
     * builds kind 5 holding its insert and update adapters.
     */
    constructor(source: Any?, sink: Any?, kind: Int) {
        this.kind = kind
        this.source = source
        this.sink = sink
    }

    override fun onError(e: Throwable) {
        (source as io.reactivex.SingleObserver<Any?>).onError(e)
    }

    /**
     * The zipper receives a one-element array holding the single value. A null result or a thrown
     * error goes to onError unless throwIfFatal rethrows it. Downstream onSuccess is called
     * outside the try, so its own exceptions are not turned into onError.
     */
    override fun onSuccess(o: Any) {
        var apply: Any? = null
        try {
            apply = (sink as io.reactivex.functions.Function<Array<Any?>, Any?>).apply(arrayOf<Any?>(o))
            io.reactivex.internal.functions.ObjectHelper.requireNonNull(apply, "The zipper returned a null value")
        } catch (th: Throwable) {
            io.reactivex.exceptions.Exceptions.throwIfFatal(th)
            onError(th)
            return
        }
        (source as io.reactivex.SingleObserver<Any?>).onSuccess(apply!!)
    }

    override fun onSubscribe(disposable: io.reactivex.disposables.Disposable) {
        (source as io.reactivex.SingleObserver<Any?>).onSubscribe(disposable)
    }

    /**
     * The task's outcome is ignored; finishing in any state only unregisters this completion
     * source from the owner's pending set.
     */
    override fun onComplete(task: Task<Any?>) {
        val owner = source as t8.PendingTaskSet
        val taskCompletionSource = sink as TaskCompletionSource<Any?>
        // The completion source is removed under owner.lock, the same lock other users of owner.pending are
        // expected to hold.
        synchronized(owner.lock) {
            owner.pending.remove(taskCompletionSource)
        }
    }

    /**
     * Either the shared cancel flag or an interrupt of the calling thread aborts the stream with
     * InterruptedIOException.
     */
    fun throwIfCancelled() {
        if ((source as AtomicBoolean).get() || Thread.currentThread().isInterrupted) {
            throw InterruptedIOException("Network stream cancelled")
        }
    }

    /**
     * Consumer side of a linked queue: source is the head (a stub whose successor holds the next
     * value), and sink is the tail that producers advance. Only one thread may call this, because
     * the head is advanced with lazySet and no compare.
     */
    fun poll(): Any? {
        val sourceRef = source as AtomicReference<ye.LinkedQueueNode>
        val current = sourceRef.get()
        val next = current.get()
        if (next != null) {
            val value = next.value
            // The successor becomes the new stub, so its value is cleared to stop the queue from
            // holding the returned item.
            next.value = null
            sourceRef.lazySet(next)
            return value
        } else if (current != (sink as AtomicReference<ye.LinkedQueueNode>).get()) {
            var following: ye.LinkedQueueNode?
            do {
                following = current.get()
            } while (following == null)
            val value = following.value
            following.value = null
            sourceRef.lazySet(following)
            return value
        } else {
            return null
        }
    }

    /**
     * Discards queued items and stops when poll returns null or when head has caught up with tail;
     * taking the last item makes them equal.
     */
    fun drainQueue() {
        while (true) {
            if (poll() == null || (source as AtomicReference<ye.LinkedQueueNode>).get() === (sink as AtomicReference<ye.LinkedQueueNode>).get()) {
                return
            }
        }
    }

    override fun saveVisibility(entity: GroupVisibilityEntity) {
        val appDatabase_Impl = this.source as AppDatabase_Impl
        // Room rejects this blocking call inside a suspending transaction; the check must precede
        // beginTransaction.
        appDatabase_Impl.assertNotSuspendingTransaction()
        appDatabase_Impl.beginTransaction()
        try {
            (sink as SyncDaoImpl).insertOrReplace(entity)
            appDatabase_Impl.setTransactionSuccessful()
        } finally {
            // In finally, so endTransaction() runs even when the write throws; setTransactionSuccessful()
            // is reached only after the write succeeds.
            appDatabase_Impl.endTransaction()
        }
    }

    override fun saveVisibilities(list: List<*>) {
        val appDatabase_Impl = this.source as AppDatabase_Impl
        appDatabase_Impl.assertNotSuspendingTransaction()
        appDatabase_Impl.beginTransaction()
        try {
            (sink as SyncDaoImpl).insertOrReplaceAll(list)
            appDatabase_Impl.setTransactionSuccessful()
        } finally {
            appDatabase_Impl.endTransaction()
        }
    }

    /**
     * Upsert by exception: it tries a plain insert and only falls back to the update adapter's
     * handle when the constraint failure is judged a uniqueness violation. Any other constraint
     * error propagates.
     */
    fun insertOrReplace(obj: Any) {
        try {
            (this.source as androidx.room.EntityInsertionAdapter<Any?>).insert(obj)
        } catch (e: SQLiteConstraintException) {
            rethrowUnlessUniqueViolation(e)
            (this.sink as androidx.room.EntityDeletionOrUpdateAdapter<Any?>).handle(obj)
        }
    }

    fun insertOrReplaceAll(list: List<*>) {
        // Each element is inserted and, on a duplicate, passed to the sink's handle independently. Any
        // other constraint failure stops the loop with earlier elements already written.
        for (obj in list) {
            try {
                (this.source as androidx.room.EntityInsertionAdapter<Any?>).insert(obj)
            } catch (e: SQLiteConstraintException) {
                rethrowUnlessUniqueViolation(e)
                (this.sink as androidx.room.EntityDeletionOrUpdateAdapter<Any?>).handle(obj)
            }
        }
    }

    override fun findVisibility(userId: Long, groupId: Long): Boolean? {
        // The pooled query is returned by release() in the finally block, after the cursor is
        // closed.
        val statement = androidx.room.RoomSQLiteQuery.acquire("SELECT isVisible FROM group_visibility WHERE userId = ? AND groupId = ?", 2)
        statement.bindLong(1, userId)
        statement.bindLong(2, groupId)
        val database = this.source as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val query = database.query(statement)
        return try {
            // No row or a row with NULL isVisible gives null, and otherwise nonzero means true.
            if (query.moveToFirst()) {
                var visible: Boolean? = null
                val valueOf = if (query.isNull(0)) null else query.getInt(0)
                if (valueOf != null) {
                    visible = valueOf != 0
                }
                visible
            } else {
                null
            }
        } finally {
            query.close()
            statement.release()
        }
    }


    /**
     * Covers the user's visibility rows for groups of this playlist plus custom groups flagged for
     * all playlists. A NULL isVisible always overwrites the entry, while a non-null value is
     * stored only if the key is absent. For example, rows (5,1),(5,0) give {5=true}, while rows
     * (5,1),(5,NULL) give {5=null}.
     */
    override fun findVisibilityMap(userId: Long, playlistId: Long): LinkedHashMap<Long?, Boolean?> {
        val statement = androidx.room.RoomSQLiteQuery.acquire("SELECT gv.groupId AS groupId, gv.isVisible AS isVisible FROM group_visibility gv INNER JOIN groups g ON g.id = gv.groupId WHERE gv.userId = ? AND (g.playlistId = ? OR (g.isCustom = 1 AND g.isAllPlaylists = 1))", 2)
        statement.bindLong(1, userId)
        statement.bindLong(2, playlistId)
        val database = this.source as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val query = database.query(statement)
        return try {
            val columnIndexOrThrow = androidx.room.util.getColumnIndexOrThrow(query, "groupId")
            val columnIndexOrThrow2 = androidx.room.util.getColumnIndexOrThrow(query, "isVisible")
            val linkedHashMap = LinkedHashMap<Long?, Boolean?>()
            while (query.moveToNext()) {
                val groupId = if (query.isNull(columnIndexOrThrow)) null else query.getLong(columnIndexOrThrow)
                var visible: Boolean? = null
                if (query.isNull(columnIndexOrThrow2)) {
                    linkedHashMap[groupId] = null
                } else {
                    // On this branch the column is known to be non-null, so valueOf is always set
                    // and nonzero maps to true.
                    val valueOf = if (query.isNull(columnIndexOrThrow2)) null else query.getInt(
                        columnIndexOrThrow2
                    )
                    if (valueOf != null) {
                        visible = valueOf != 0
                    }
                    if (!linkedHashMap.containsKey(groupId)) {
                        linkedHashMap[groupId] = visible
                    }
                }
            }
            linkedHashMap
        } finally {
            query.close()
            statement.release()
        }
    }

    /**
     * Same row-to-map rules as findVisibilityMap, but it covers every group row of the user with
     * no join on groups.
     */
    override fun findVisibilityByUser(userId: Long): LinkedHashMap<Long?, Boolean?> {
        val statement = androidx.room.RoomSQLiteQuery.acquire("SELECT groupId, isVisible FROM group_visibility WHERE userId = ?", 1)
        statement.bindLong(1, userId)
        val database = this.source as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val query = database.query(statement)
        return try {
            val columnIndexOrThrow = androidx.room.util.getColumnIndexOrThrow(query, "groupId")
            val columnIndexOrThrow2 = androidx.room.util.getColumnIndexOrThrow(query, "isVisible")
            val linkedHashMap = LinkedHashMap<Long?, Boolean?>()
            while (query.moveToNext()) {
                val groupId = if (query.isNull(columnIndexOrThrow)) null else query.getLong(columnIndexOrThrow)
                var visible: Boolean? = null
                if (query.isNull(columnIndexOrThrow2)) {
                    linkedHashMap[groupId] = null
                } else {
                    val valueOf = if (query.isNull(columnIndexOrThrow2)) null else query.getInt(
                        columnIndexOrThrow2
                    )
                    if (valueOf != null) {
                        visible = valueOf != 0
                    }
                    if (!linkedHashMap.containsKey(groupId)) {
                        linkedHashMap[groupId] = visible
                    }
                }
            }
            linkedHashMap
        } finally {
            query.close()
            statement.release()
        }
    }

    override fun toString(): String {
        // Only kind 10 instances print their two fields as lower and upper bounds.
        if (kind != 10) {
            return super.toString()
        }
        return "Bounds{lower=" + this.source + " upper=" + this.sink + "}"
    }

    /**
     * Under the lock held in source, the first request for a key creates its StartStopToken, and
     * later requests return that same token until removeEntry drops it.
     */
    fun getOrCreate(key: androidx.work.impl.model.WorkGenerationalId): androidx.work.impl.StartStopToken {
        synchronized(source!!) {
            val map = sink as LinkedHashMap<androidx.work.impl.model.WorkGenerationalId, Any>
            var entry = map[key]
            if (entry == null) {
                entry = androidx.work.impl.StartStopToken(key)
                map[key] = entry
            }
            return entry as androidx.work.impl.StartStopToken
        }
    }

    fun hasKey(key: androidx.work.impl.model.WorkGenerationalId): Boolean {
        synchronized(source!!) {
            return (sink as LinkedHashMap<androidx.work.impl.model.WorkGenerationalId, Any>).containsKey(key)
        }
    }

    /**
     * Returns null when the key was never registered or was already removed.
     */
    fun removeEntry(key: androidx.work.impl.model.WorkGenerationalId): androidx.work.impl.StartStopToken? {
        synchronized(source!!) {
            return (sink as LinkedHashMap<androidx.work.impl.model.WorkGenerationalId, Any>).remove(key) as androidx.work.impl.StartStopToken?
        }
    }

    /**
     * Keys are matched by exact equality of workSpecId, not by prefix. Matches are collected first and
     * removed afterwards so the map is not changed while it is being iterated.
     */
    fun removeMatchingKeys(prefix: String): List<Any?> {
        synchronized(source!!) {
            val map = sink as LinkedHashMap<androidx.work.impl.model.WorkGenerationalId, Any>
            val matching = LinkedHashMap<androidx.work.impl.model.WorkGenerationalId, Any>()
            for ((k, v) in map) {
                if (k.workSpecId == prefix) {
                    matching[k] = v
                }
            }
            for (k in matching.keys) {
                map.remove(k)
            }
            return matching.values.toList()
        }
    }

    /**
     * A non-null sink takes the call as putReset; otherwise the store in source receives put with
     * the flags false and true.
     */
    fun insertRecord(size: Long, data: Any?) {
        val listener = sink as p5.WatchedChangeSink?
        if (listener != null) {
            listener.putReset(size, data, null, null)
        } else {
            (source as bb.WatchedChangeStore).put(size, data, null, null, false, true)
        }
    }

    /**
     * A result of 0 delivers the typeface through the executor held in sink; any other value is
     * forwarded as the failure code.
     */
    fun dispatchResult(resultProbe: provider.TypefaceResult) {
        val callback = sink as java.util.concurrent.Executor
        val probe = source as app.color.PinnedListStore
        val payloadType = resultProbe.result

        if (payloadType == 0) {
            val payloadValue = resultProbe.typeface
            callback.execute(androidx.core.app.FontDeliveryTask(probe, payloadValue, 19))
            return
        }
        callback.execute(androidx.leanback.widget.FontRetrievalFailedTask(probe, payloadType, 6))
    }

    @Throws(IOException::class)
    fun executeCancellable(request: okhttp3.Call): okhttp3.Response {
        // Checked before publishing so an already-cancelled stream never registers the call.
        throwIfCancelled()
        val cancellable = sink as AtomicReference<okhttp3.Call?>
        // Publishing the call lets another thread holding the same reference cancel it while it
        // runs.
        cancellable.set(request)
        try {
            // A second check covers cancellation that arrived between the first check and set; the
            // call is then cancelled here because the canceller may have seen an empty slot.
            throwIfCancelled()
        } catch (e: InterruptedIOException) {
            request.cancel()
            // compareAndSet clears the slot only if it still holds this call, so a newer call
            // stored by someone else is kept.
            cancellable.compareAndSet(request, null)
            throw e
        }
        try {
            return request.execute()
        } catch (e: Throwable) {
            // A failed execute clears the slot; after a successful response the call stays stored.
            cancellable.compareAndSet(request, null)
            throw e
        }
    }

    /**
     * Mirrors insertRecord but forwards flag: as putWatched's last argument, or as put's fifth
     * argument followed by false.
     */
    fun dispatchWithFlag(data: Any?, size: Long, flag: Boolean) {
        val listener = sink as p5.WatchedChangeSink?
        if (listener != null) {
            listener.putWatched(size, data, null, null, flag)
        } else {
            (source as bb.WatchedChangeStore).put(size, data, null, null, flag, false)
        }
    }

    constructor(context: Context) {
        this.kind = 8
        // Mapping payloads live in a private preferences file named by
        // CLOUD_PLAYLIST_ORIGIN_PREFS, while sink gives playlist lookups.
        source = context.getSharedPreferences(CLOUD_PLAYLIST_ORIGIN_PREFS, Context.MODE_PRIVATE)
        sink = AppDatabase.getInstance(context)
    }

    constructor(database: AppDatabase_Impl) {
        this.kind = 2
        this.source = database
        DatabaseStatement(database, 24)
        DatabaseStatement(database, 25)
        // The kind 5 pair supplies the insert adapter as source and the update adapter as sink for
        // insertOrReplace and insertOrReplaceAll.
        sink = SyncDaoImpl(TableInsertAdapter(database, 3), UpdateAdapter(database, 20), 5)
    }

    constructor(button: FloatingActionButton, helper: FloatingActionButton.OnVisibilityChangedListener) {
        this.kind = 14
        this.sink = button
        this.source = helper
    }

    fun savePlaylistSyncMapping(mapping: PlaylistSyncMappingEntity?) {
        // Null mappings, missing playlists and playlists owned by another user are skipped
        // silently, and nothing is written.
        if (mapping == null) {
            return
        }
        val playlist = (sink as AppDatabase)
            .playlistDao()
            .findByKey(mapping.playlistId)
        if (playlist == null || playlist.userOwnerId != mapping.userId) {
            return
        }

        try {
            // A missing addedDate is stored as -1 and a missing lastSyncedAt as 0;
            // loadPlaylistSyncMapping compares the first and turns 0 back into null.
            val payload = JSONObject()
                .put("user", mapping.userId)
                .put("remote", mapping.remotePlaylistUuid)
                .put("source", computeSourceHash(playlist))
                .put("added", playlist.addedDate?.time ?: -1L)
                .put("revision", mapping.lastRevision)
                .put("synced", mapping.lastSyncedAt?.time ?: 0L)
                .put("serversDirty", mapping.serverUrlsDirty)
                .put("serversVersion", mapping.serverUrlsVersion)
                .put("credentialsDirty", mapping.xtreamCredentialsDirty)
                .put("credentialsVersion", mapping.xtreamCredentialsVersion)
                .put("epgDirty", mapping.epgSourcesDirty)
                .put("epgVersion", mapping.epgSourcesVersion)
            // The key is the playlist id in decimal, for example "42". commit() writes
            // synchronously, so a false result is known here and raised as IllegalStateException.
            val saved = (source as SharedPreferences)
                .edit()
                .putString(mapping.playlistId.toString(), payload.toString())
                .commit()
            if (!saved) throw IllegalStateException("Cannot retain cloud identity")
        } catch (error: JSONException) {
            // Only JSONException is routed to ThrowHelper; the IllegalStateException from a failed
            // commit propagates directly.
            com.google.protobuf.ThrowHelper.throwIllegalState(error)
        }
    }

    /** Drops the cloud identity savePlaylistSyncMapping kept for the mapping's playlist. */
    fun removeMapping(mapping: PlaylistSyncMappingEntity?) {
        // A null mapping is a no-op, while a failed commit raises IllegalStateException.
        if (mapping == null) {
            return
        }
        val removed = (source as SharedPreferences)
            .edit()
            .remove(mapping.playlistId.toString())
            .commit()
        if (!removed) throw IllegalStateException("Cannot drop cloud identity")
    }

    /**
     * Returns a mapping only when a stored entry and the playlist both exist, the playlist belongs
     * to userId, and the stored user, source hash and added time all match the current playlist.
     * Changing the type, server URL, username or password therefore invalidates the entry.
     */
    fun loadPlaylistSyncMapping(playlistId: Long, userId: Long): PlaylistSyncMappingEntity? {
        return try {
            val raw = (source as SharedPreferences).getString(playlistId.toString(), null)
            val playlist = (sink as AppDatabase).playlistDao().findByKey(playlistId)
            if (raw == null ||
                playlist == null ||
                playlist.userOwnerId != userId
            ) {
                return null
            }
            val payload = JSONObject(raw)
            // getLong and getString throw on missing keys, and the catch below turns that into
            // null.
            if (payload.getLong("user") != userId ||
                payload.getString("source") != computeSourceHash(playlist) ||
                payload.getLong("added") != (playlist.addedDate?.time ?: -1L)
            ) {
                return null
            }
            val remoteId = payload.getString("remote")
            // An empty remote id counts as no mapping. Optional fields default to 0 or false, so a
            // stored synced value of 0 yields lastSyncedAt null.
            if (remoteId.isEmpty()) null else PlaylistSyncMappingEntity(playlistId, remoteId, userId).also {
                it.lastRevision = payload.optLong("revision")
                val syncedAt = payload.optLong("synced")
                it.lastSyncedAt = if (syncedAt > 0L) Date(syncedAt) else null
                it.serverUrlsDirty = payload.optBoolean("serversDirty")
                it.serverUrlsVersion = payload.optLong("serversVersion")
                it.xtreamCredentialsDirty = payload.optBoolean("credentialsDirty")
                it.xtreamCredentialsVersion = payload.optLong("credentialsVersion")
                it.epgSourcesDirty = payload.optBoolean("epgDirty")
                it.epgSourcesVersion = payload.optLong("epgVersion")
            }
        } catch (error: Exception) {
            // Every parse or lookup failure yields null, so callers see a corrupt entry as an
            // absent one.
            null
        }
    }

    companion object {
        private const val CLOUD_PLAYLIST_ORIGIN_PREFS = "cloud_playlist_origins"

        /**
         * Returns normally when the message mentions "unique" in any case or contains either digit
         * string; a null or other message rethrows the same exception.
         */
        @JvmStatic
        fun rethrowUnlessUniqueViolation(error: SQLiteConstraintException) {
            val message = error.message ?: throw error
            when {
                message.contains("unique", ignoreCase = true) -> Unit
                "2067" in message -> Unit
                "1555" in message -> Unit
                else -> throw error
            }
        }

        // Writes each value as a quoted, escaped JSON string and keeps the encoded bytes of each.
        @JvmStatic
        fun ofJsonStrings(vararg values: String): SyncDaoImpl? {
            try {
                val encoded = arrayOfNulls<okio.ByteString>(values.size)
                val buffer = okio.Buffer()
                for (i in values.indices) {
                    val value = values[i]
                    val replacements = s4.JsonEscapes.escapes
                    // Byte 34 is the ASCII double quote that opens the JSON string.
                    buffer.writeByte(34)
                    val length = value.length
                    var last = 0
                    for (index in 0 until length) {
                        val ch = value[index]
                        val replacement: String
                        if (ch < '\u0080') {
                            replacement = replacements[ch.code] ?: continue
                        } else if (ch == '\u2028') {
                            replacement = "\\u2028"
                        } else {
                            if (ch != '\u2029') {
                                continue
                            }
                            replacement = "\\u2029"
                        }
                        if (last < index) {
                            buffer.writeUtf8(value, last, index)
                        }
                        buffer.writeUtf8(replacement)
                        last = index + 1
                    }
                    if (last < length) {
                        buffer.writeUtf8(value, last, length)
                    }
                    buffer.writeByte(34)
                    // Drops the opening quote, so each stored ByteString holds the escaped content
                    // plus the closing quote, and the buffer is empty again for the next value.
                    buffer.readByte()
                    encoded[i] = buffer.readByteString(buffer.size)
                }
                // A cloned array is kept with the Options built from the encoded values, as a kind
                // 1 instance.
                val copy = values.clone()
                return SyncDaoImpl(copy, okio.Options.of(*encoded.requireNoNulls()), 1)
            } catch (e: IOException) {
                com.google.protobuf.ThrowHelper.throwAssertionError(e)
                return null
            }
        }

        @JvmStatic
        fun computeSourceHash(playlist: PlaylistEntity): String? = try {
            val source = JSONArray()
                .put(playlist.type)
                .put(playlist.serverUrl)
                .put(playlist.username)
                .put(playlist.password)
                .toString()
            val digest = MessageDigest.getInstance("SHA-256")
                .digest(source.toByteArray(StandardCharsets.UTF_8))
            Base64.encodeToString(digest, Base64.NO_WRAP)
        } catch (error: Exception) {
            // Null is returned only if ThrowHelper returns instead of throwing.
            com.google.protobuf.ThrowHelper.throwIllegalState(error)
            null
        }
    }

}
