package com.bumptech.glide

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.pm.ProviderInfo
import android.content.pm.ResolveInfo
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.database.Cursor
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.TextUtils
import android.util.Log
import android.util.TypedValue
import android.util.Xml
import android.view.ViewGroup
import androidx.lifecycle.ViewModelStore
import androidx.media3.exoplayer.analytics.ConcatAndHash
import androidx.media3.exoplayer.hls.InflateAndConcat
import navstate.NavControllerViewModel
import app.cache2.RecordBatchConsumer
import app.cache2.ListTransform
import app.cache2.ValueResolver
import com.bumptech.glide.integration.okhttp3.OkHttpGlideModule
import tinkproto.Registers
import com.google.crypto.tink.shaded.protobuf.ByteString
import tinkproto.IntArrayList
import com.google.crypto.tink.shaded.protobuf.Internal
import tinkproto.InvalidProtocolBufferException
import tinkproto.Schema
import tinkproto.UnknownFieldSetLite
import tinkproto.Utf8
import com.google.protobuf.ThrowHelper
import com.albevo.wave_iptv.dao.ContentHashDao
import common.Failures
import androidx.appcompat.content.res.AppCompatResources
import androidx.room.util.TableInfo
import dbschema.ForeignKeyEntry
import androidx.emoji2.text.DefaultEmojiCompatConfig
import androidx.emoji2.text.FontRequestEmojiCompatConfig
import com.google.crypto.tink.subtle.EngineFactory
import androidx.core.provider.FontRequest
import home.ContentRef
import app.callbacks.LibrarySection
import keys.KeyedValue
import keys.ValueFormatter
import loading.BatchPacer
import app.core.SyncDaoImpl
import backup.CacheSource
import cache.CacheException
import cache.CacheManager
import cache.CacheStore
import database.DatabaseException
import database.PlaylistDatabase
import playlists.PlaylistStorage
import sources.DatabaseSource
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.xmlpull.v1.XmlPullParserException
import account.SessionManager
import settings.PreferenceStore
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SimpleSQLiteQuery
import androidx.appcompat.widget.TintTypedArray
import okhttp3.internal.concurrent.Task
import okhttp3.internal.concurrent.TaskQueue
import okhttp3.internal.concurrent.TaskRunner
import timeouts.QueuedTimeout
import androidx.core.util.Preconditions
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.ViewModelProvider
import java.io.FileNotFoundException
import java.io.IOException
import java.lang.reflect.InvocationTargetException
import java.security.InvalidKeyException
import java.util.Collections
import java.util.TreeMap
import java.util.concurrent.TimeUnit
import java.util.function.BooleanSupplier
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Abstract and with no members of its own, so every helper is reached through the companion, never
 * through an instance.
 */
abstract class e_2 {
    companion object {
        /** Whether ViewGroup.suppressLayout may still be tried below API 29. */
        @JvmField
        var a_3 = true

        /**
         * Returns the same NavControllerViewModel for each call on the same store. The provider
         * uses NavControllerViewModel.c as its factory with empty creation extras, and the
         * instance is keyed by the DefaultKey prefix plus the class's qualified name.
         */
        @JvmStatic
        fun A(store: ViewModelStore): NavControllerViewModel? {
            val extras = CreationExtras.Empty
            val resolver = ViewModelProvider(store, NavControllerViewModel.c, extras)
            val kotlinClass = NavControllerViewModel::class
            val qualifiedName = kotlinClass.qualifiedName
            if (qualifiedName != null) {
                return resolver.get(
                    "androidx.lifecycle.ViewModelProvider.DefaultKey:$qualifiedName",
                    kotlinClass.java
                )
            }
            // Only reached when the class has no qualified name, which in Kotlin means a local or
            // anonymous class.
            ThrowHelper.throwIllegalArgument("Local and anonymous classes can not be ViewModels")
            return null
        }

        /**
         * Builds the log tag that i checks, for example "Sync" becomes "TRuntime.Sync".
         */
        @JvmStatic
        fun B(s: String): String =
            "TRuntime.$s"

        /**
         * Joins the entry id and its formatted value with a colon, so id 7 gives "7:" followed by
         * whatever ValueFormatter.format returns for the value.
         */
        @JvmStatic
        fun C(entry: KeyedValue): String =
            "${entry.id}:${ValueFormatter.format(entry.getValue())}"

        /**
         * Inclusive threshold: a font scale of exactly 1.3 returns true, and 1.15 returns false.
         */
        @JvmStatic
        fun D(context: Context): Boolean =
            context.resources.configuration.fontScale >= 1.3f

        /**
         * Passes the ref's kind, a colon and its id to ConcatAndHash.join; the resulting string is
         * whatever that call builds.
         */
        @JvmStatic
        fun E(ref: ContentRef): String =
            ConcatAndHash.join(ref.kind, ":", ref.id)

        /**
         * Calls loader.transform on consecutive slices of at most 900 items and indexes every
         * non-null result by keyExtractor.get. For 2000 items the slices are [0,900), [900,1800)
         * and [1800,2000). A later result with an equal key replaces an earlier one. Empty input
         * returns the shared immutable empty map, and the loader is never called.
         */
        @JvmStatic
        fun F(list: ArrayList<*>, loader: ListTransform, keyExtractor: ValueResolver): Map<Any?, Any?> {
            return if (list.isEmpty()) Collections.emptyMap()
            else HashMap<Any?, Any?>(list.size).apply {
                var i = 0
                while (i < list.size) {
                    // subList is a view of the caller's list, so the list must not be changed
                    // while a slice is being transformed.
                    val subList = list.subList(i, minOf(i + 900, list.size))
                    val loaded = loader.transform(subList)
                    // A null or empty batch result adds nothing, and the loop goes on to the next
                    // slice.
                    if (loaded != null && !loaded.isEmpty()) {
                        for (item in loaded) {
                            if (item != null) put(keyExtractor.get(item), item)
                        }
                    }
                    i += 900
                }
            }
        }

        @JvmStatic
        fun G(
            dao: ContentHashDao, contentType: String, playlistId: Long, sourceId: Long, ids: ArrayList<*>,
            key: String
        ): Map<Any?, Any?> {
            // Empty input skips both the JSON scan and the DAO.
            if (ids.isEmpty()) return Collections.emptyMap()
            var index = 0
            val list = ArrayList<Int>(ids.size)
            while (index < ids.size) {
                // Every element must be a JSONObject or null; null elements are skipped after the
                // index moves on.
                val jSONObject = ids[index] as JSONObject?
                index++
                if (jSONObject == null) continue
                // optInt falls back to -1 when the key is missing or not numeric, so -1 marks "no
                // id" and a stored -1 is dropped too.
                val optInt = jSONObject.optInt(key, -1)
                if (optInt != -1) list.add(optInt)
            }
            // If no ids survive, the DAO is not queried. Otherwise getHashMapFor is called once
            // per slice of at most 900 ids and the results are merged, so later slices win on
            // equal keys.
            return if (list.isEmpty()) Collections.emptyMap() else HashMap<Any?, Any?>(list.size).apply {
                var start = 0
                while (start < list.size) {
                    val subList = list.subList(start, minOf(start + 900, list.size))
                    @Suppress("UNCHECKED_CAST")
                    putAll(dao.getHashMapFor(playlistId, sourceId, contentType, subList as List<String>))
                    start += 900
                }
            }
        }

        /**
         * Returns the library tab order for the active playlist. The saved string comes from the
         * per-playlist key when that key exists, otherwise from the global key. It is split on
         * commas, each name is trimmed and mapped to a LibrarySection, and unknown names and
         * repeats are dropped. For example "HISTORY, FAVORITES,BOGUS,HISTORY" gives [HISTORY,
         * FAVORITES]. An empty result or missing string falls back to x().
         */
        @JvmStatic
        fun H(context: Context): ArrayList<LibrarySection> {
            val sharedPreferences = PreferenceStore.getPreferences(context)
            val playlistFeatureId = SessionManager.getInstance(context.applicationContext).getActivePlaylistId()
            val string = if (playlistFeatureId > 0) {
                // For playlist id 7 this reads "tv_my_wave_tab_order_playlist_7", built by c.
                val playlistKey = c(playlistFeatureId, "tv_my_wave_tab_order")
                if (sharedPreferences.contains(playlistKey)) sharedPreferences.getString(playlistKey, null)
                else sharedPreferences.getString("tv_my_wave_tab_order", null)
            } else {
                sharedPreferences.getString("tv_my_wave_tab_order", null)
            }
            val defaultTabOrder = x()
            val orderList = when {
                TextUtils.isEmpty(string) -> ArrayList(defaultTabOrder)
                else -> {
                    ArrayList<LibrarySection>().apply {
                        // Non-null here, because TextUtils.isEmpty returned false.
                        for (part in string!!.split(",")) {
                            // Only exactly empty parts are skipped here; a part of spaces trims to
                            // "" and is then rejected by valueOf.
                            if (part.isEmpty()) continue
                            try {
                                // valueOf throws IllegalArgumentException for names that are not
                                // constants; the catch below ignores them.
                                val enumValue = LibrarySection.valueOf(part.trim())
                                if (!contains(enumValue)) add(enumValue)
                            } catch (e: IllegalArgumentException) {
                            }
                        }
                    }.ifEmpty { ArrayList(defaultTabOrder) }
                }
            }
            // Saved orders from before the sports tab existed get it appended once.
            if (!TextUtils.isEmpty(string) && !orderList.contains(LibrarySection.SPORTS)) {
                // With an active playlist only the per-playlist flag is read, with no fallback to
                // the global one, so each playlist migrates once on its own.
                val sportsMigrated = if (playlistFeatureId > 0) sharedPreferences.getBoolean(c(playlistFeatureId, "tv_my_wave_sports_tab_migrated"), false)
                else sharedPreferences.getBoolean("tv_my_wave_sports_tab_migrated", false)
                if (!sportsMigrated) {
                    // Continuing the example, [HISTORY, FAVORITES] becomes [HISTORY, FAVORITES,
                    // SPORTS] and is saved through Q. Q also sets the migrated flags, so this only
                    // happens the first time.
                    orderList.add(LibrarySection.SPORTS)
                    Q(context, orderList)
                    val edit = sharedPreferences.edit()
                    if (playlistFeatureId > 0) edit.putBoolean(c(playlistFeatureId, "tv_my_wave_sports_tab_migrated"), true)
                    edit.putBoolean("tv_my_wave_sports_tab_migrated", true)
                    edit.apply()
                }
            }
            return orderList
        }

        /**
         * Decodes a length-prefixed embedded message. position points at its length varint, and
         * the caller has already read the tag. A length of 3 at position p means the message bytes
         * are [p+1, p+4), and p+4 is returned. The filled message is also left in
         * registers.object1.
         */
        @JvmStatic
        @Throws(InvalidProtocolBufferException::class)
        fun I(message: Any?, schema: Schema<Any?>, data: ByteArray, position: Int, limit: Int, registers: Registers): Int {
            var readPosition = position + 1
            // A negative first byte has its continuation bit set, so q reads the rest of the
            // varint and leaves the length in int1.
            var length = data[position].toInt()
            if (length < 0) {
                readPosition = q(length, data, readPosition, registers)
                length = registers.int1
            }
            // Rejects a negative length, which a five-byte varint can produce, and any length that
            // would run past limit.
            if (length in 0..(limit - readPosition)) {
                val end = readPosition + length
                schema.mergeFrom(message, data, readPosition, end, registers)
                registers.object1 = message
                return end
            }
            throw InvalidProtocolBufferException.truncatedMessage()
        }

        /**
         * Indexes a JSON array of objects by their "number" field, in ascending order. A null
         * array gives an empty map. A negative or repeated number reports
         * invalid_episode_projection and returns null. A missing number, or an element that is not
         * an object, throws JSONException. Numbers [2,1] give {1,2}, and [1,1] give null.
         */
        @JvmStatic
        @Throws(JSONException::class)
        fun J(jSONArray: JSONArray?): TreeMap<Int, JSONObject>? {
            val treeMap = TreeMap<Int, JSONObject>()
            if (jSONArray != null) {
                var i = 0
                while (i < jSONArray.length()) {
                    val jSONObject = jSONArray.getJSONObject(i)
                    val number = jSONObject.getInt("number")
                    // TreeMap.put returns the previous value, so a non-null result means this
                    // number was already present.
                    if (number < 0 || treeMap.put(number, jSONObject) != null) {
                        Failures.invalidState("invalid_episode_projection")
                        return null
                    }
                    i++
                }
            }
            return treeMap
        }

        /**
         * Loads className, creates it through its no-argument constructor, and returns it when it
         * is an OkHttpGlideModule. A missing class becomes IllegalArgumentException. Any
         * reflective failure while constructing goes to S, which always throws a RuntimeException
         * that keeps the cause.
         */
        @JvmStatic
        fun K(className: String): OkHttpGlideModule? {
            val cls: Class<*>
            val obj: Any
            try {
                cls = Class.forName(className)
            } catch (e: ClassNotFoundException) {
                throw IllegalArgumentException("Unable to find GlideModule implementation", e)
            }
            try {
                obj = cls.getDeclaredConstructor().newInstance()
            } catch (e2: InstantiationException) {
                S(cls, e2)
                throw NullPointerException()
            } catch (e3: IllegalAccessException) {
                S(cls, e3)
                throw NullPointerException()
            } catch (e4: NoSuchMethodException) {
                S(cls, e4)
                throw NullPointerException()
            } catch (e5: InvocationTargetException) {
                S(cls, e5)
                throw NullPointerException()
            }
            // Any other type builds an "Expected instanceof GlideModule" message, passes it to
            // a_2.d, and then returns null.
            if (obj is OkHttpGlideModule) return obj
            com.google.firebase.appcheck.internal.a_2.d(InflateAndConcat.withPrefix(obj, "Expected instanceof GlideModule, but found: "))
            return null
        }

        /**
         * Writes the locales as a single <locales application_locales="..."/> element in the app's
         * private file, the same file that O reads. Mode 0 is Context.MODE_PRIVATE, and it
         * replaces earlier contents. An empty string deletes the file instead. Serializer, close
         * and open failures are all swallowed, so a failed write is silent.
         */
        @JvmStatic
        fun L(context: Context, appLocales: String) {
            val filename = "androidx.appcompat.app.AppCompatDelegate.application_locales_record_file"
            if (appLocales == "") {
                context.deleteFile(filename)
                return
            }
            try {
                val openFileOutput = context.openFileOutput(filename, 0)
                try {
                    val newSerializer = Xml.newSerializer()
                    newSerializer.setOutput(openFileOutput, null)
                    newSerializer.startDocument("UTF-8", true)
                    newSerializer.startTag(null, "locales")
                    newSerializer.attribute(null, "application_locales", appLocales)
                    newSerializer.endTag(null, "locales")
                    newSerializer.endDocument()
                } catch (e: Exception) {
                } finally {
                    try {
                        // Closed in finally, so the stream is released even when serializing
                        // fails.
                        openFileOutput.close()
                    } catch (e: IOException) {
                    }
                }
            } catch (e2: FileNotFoundException) {
            }
        }

        /**
         * Turns each cursor row's id, seq, from and to columns into a ForeignKeyEntry. The list is
         * sorted by ForeignKeyEntry's own ordering, so the result does not depend on row order.
         * The cursor is read from its current position to the end and is not closed here. A null
         * from or to value throws NullPointerException through the !! checks.
         */
        @JvmStatic
        fun M(cursor: Cursor): List<ForeignKeyEntry> {
            val columnIndex = cursor.getColumnIndex("id")
            val columnIndex2 = cursor.getColumnIndex("seq")
            val columnIndex3 = cursor.getColumnIndex("from")
            val columnIndex4 = cursor.getColumnIndex("to")
            // moveToNext starts from the cursor's current position, so a fresh cursor yields every
            // row.
            val entries = buildList {
                while (cursor.moveToNext()) {
                    val id = cursor.getInt(columnIndex)
                    val sequence = cursor.getInt(columnIndex2)
                    val from = cursor.getString(columnIndex3)!!
                    val to = cursor.getString(columnIndex4)!!
                    add(ForeignKeyEntry(id, sequence, from, to))
                }
            }
            return entries.sorted()
        }

        @JvmStatic
        fun N(database: SupportSQLiteDatabase, name: String, unique: Boolean): TableInfo.Index? {
            val query = SimpleSQLiteQuery(kotlin.collections.unsigned.CommonHelpers.concat("PRAGMA index_xinfo(`", name, "`)"))
            database.query(query).use { cursor ->
                val columnIndex = cursor.getColumnIndex("seqno")
                val columnIndex2 = cursor.getColumnIndex("cid")
                val columnIndex3 = cursor.getColumnIndex("name")
                val columnIndex4 = cursor.getColumnIndex("desc")
                // getColumnIndex returns -1 for a missing column, and this check covers all four.
                return if (columnIndex == -1 || columnIndex2 == -1 || columnIndex3 == -1 || columnIndex4 == -1) null
                else {
                    val treeMap = TreeMap<Int, String>()
                    val treeMap2 = TreeMap<Int, String>()
                    while (cursor.moveToNext()) {
                        // Negative column ids belong to the rowid or expressions, not to named columns.
                        if (cursor.getInt(columnIndex2) >= 0) {
                            val i = cursor.getInt(columnIndex)
                            val string = cursor.getString(columnIndex3)
                            // Both maps are keyed by seqno, so the names and orders come out in
                            // index position order whatever the row order. For example rows (seqno
                            // 1, "b", desc 0) and (seqno 0, "a", desc 1) give ["a","b"] and
                            // ["DESC","ASC"].
                            treeMap[i] = string
                            // Any positive desc value means descending; 0 means ascending.
                            val order = if (cursor.getInt(columnIndex4) > 0) "DESC" else "ASC"
                            treeMap2[i] = order
                        }
                    }
                    TableInfo.Index(name, unique, treeMap.values.toList(), treeMap2.values.toList())
                }
            }
        }

        /**
         * Reads the application_locales attribute of the first locales element in the file written
         * by L. A missing file returns "" and leaves nothing to delete. Parse and IO errors keep
         * whatever was read so far. When nothing was read, the file is deleted.
         */
        @JvmStatic
        fun O(context: Context): String {
            val filename = "androidx.appcompat.app.AppCompatDelegate.application_locales_record_file"
            var str = ""
            try {
                val openFileInput = context.openFileInput(filename)
                try {
                    val newPullParser = Xml.newPullParser()
                    newPullParser.setInput(openFileInput, "UTF-8")
                    val depth = newPullParser.depth
                    while (true) {
                        val next = newPullParser.next()
                        // Event 1 is XmlPullParser.END_DOCUMENT, so the loop ends at end of input.
                        if (next != 1) {
                            // Event 3 is END_TAG, and one at the starting depth ends the loop.
                            // Deeper end tags, and event 4 (TEXT), are passed over.
                            if (next != 3 || newPullParser.depth > depth) {
                                if (next != 3 && next != 4) {
                                    if ("locales" == newPullParser.name) {
                                        str = newPullParser.getAttributeValue(null, "application_locales")
                                        break
                                    }
                                }
                            } else break
                        } else break
                    }
                } catch (e: XmlPullParserException) {
                } catch (e2: IOException) {
                } finally {
                    try {
                        openFileInput.close()
                    } catch (e3: IOException) {
                    }
                }
            } catch (e5: FileNotFoundException) {
                return str
            }
            // An empty result, from an empty attribute or an unreadable file, removes the file, so
            // later reads start clean.
            if (str.isEmpty()) context.deleteFile(filename)
            return str
        }

        /**
         * Makes internalMap hold exactly newMap's entries while keeping it the same object. Keys
         * missing from newMap are removed first, then putAll updates values and adds new keys. A
         * LinkedHashMap keeps the existing order of retained keys and appends new ones. Example:
         * {a,b,c} with new {c,x,a} becomes a, c, x.
         */
        @JvmStatic
        fun P(internalMap: LinkedHashMap<Any?, Any?>, newMap: Map<Any?, Any?>) {
            // When both arguments are the same object, nothing needs to change.
            if (internalMap !== newMap) {
                val iterator = internalMap.keys.iterator()
                while (iterator.hasNext()) {
                    if (!newMap.containsKey(iterator.next())) iterator.remove()
                }
                internalMap.putAll(newMap)
            }
        }

        /**
         * Saves the tab order as comma-joined constant names after dropping nulls and repeats. For
         * example [HISTORY, null, HISTORY, SPORTS] is stored as "HISTORY,SPORTS". An empty list
         * saves x() instead. The global key is always written, plus the per-playlist key when a
         * playlist is active. The migrated flags are set as well, so H will not append SPORTS
         * again.
         */
        @JvmStatic
        fun Q(context: Context, orderList: ArrayList<out LibrarySection?>) {
            val arrayList = ArrayList<LibrarySection>()
            orderList.forEach { if (it != null && !arrayList.contains(it)) arrayList.add(it) }
            val list = arrayList.ifEmpty { x() }
            val edit = PreferenceStore.getPreferences(context).edit()
            val value = list.joinToString(",") { it.name }
            val playlistFeatureId = SessionManager.getInstance(context.applicationContext).getActivePlaylistId()
            if (playlistFeatureId > 0) {
                edit.putString(c(playlistFeatureId, "tv_my_wave_tab_order"), value)
                edit.putBoolean(c(playlistFeatureId, "tv_my_wave_sports_tab_migrated"), true)
            }
            edit.putString("tv_my_wave_tab_order", value)
            // apply writes the whole edit to memory at once and saves it to disk asynchronously.
            edit.putBoolean("tv_my_wave_sports_tab_migrated", true).apply()
        }

        /**
         * a_3 is only ever set to false, so below API 29 one NoSuchMethodError turns every later
         * call into a no-op for as long as the companion's static state lives.
         */
        @JvmStatic
        fun R(group: ViewGroup, suppress: Boolean) {
            if (Build.VERSION.SDK_INT >= 29) {
                group.suppressLayout(suppress)
                return
            }
            // Below API 29 the method may be missing; stop trying after the first failure.
            if (a_3) {
                try {
                    group.suppressLayout(suppress)
                } catch (e: NoSuchMethodError) {
                    a_3 = false
                }
            }
        }

        /**
         * Always throws, and keeps the reflective exception as the cause. K relies on this for
         * each of its catch branches.
         */
        @JvmStatic
        fun S(cls: Class<*>?, cause: ReflectiveOperationException) {
            throw RuntimeException("Unable to instantiate GlideModule implementation for $cls", cause)
        }

        /**
         * Checks a series object's season and episode numbering. Seasons must come as an array or
         * be absent or null. Season numbers must be non-negative and unique, checked through J.
         * Each season's episodes follow the same array rule, and episode numbers must also be at
         * least 1. So season 0 is accepted but episode 0 is not. The first problem found reports
         * invalid_episode_projection and stops.
         */
        @JvmStatic
        @Throws(JSONException::class)
        fun T(jSONObject: JSONObject) {
            // has plus isNull separate "absent or null", which is allowed, from "present but not
            // an array", which is rejected.
            if (jSONObject.has("seasons") && !jSONObject.isNull("seasons") && jSONObject.optJSONArray("seasons") == null) {
                Failures.invalidState("invalid_episode_projection")
                return
            }
            val seasonsByNumber = J(jSONObject.optJSONArray("seasons"))!!
            for (season in seasonsByNumber.values) {
                if (season.has("episodes") && !season.isNull("episodes") && season.optJSONArray("episodes") == null) {
                    Failures.invalidState("invalid_episode_projection")
                    return
                }
                val episodesByNumber = J(season.optJSONArray("episodes"))!!
                // The keys come in ascending order, so only the first key can be below 1; checking
                // every key covers it anyway.
                for (episodeNumber in episodesByNumber.keys) {
                    if (episodeNumber >= 1) continue
                    Failures.invalidState("invalid_episode_projection")
                    return
                }
            }
        }

        /**
         * Hands the list to handler in order, in copied batches, and returns how many items were
         * handed over. Before each batch the thread must not be interrupted and the supplier must
         * return true, so a stop request takes effect between batches. Each batch size is
         * BatchPacer.nextBatchSize of the remaining count, clamped to 1..900. If that size is 1000
         * for 2000 items, the batches are 900, 900 and 200, with two pauses, and 2000 is returned.
         */
        @JvmStatic
        fun U(arrayList: ArrayList<*>, supplier: BooleanSupplier, handler: RecordBatchConsumer): Int {
            var end: Int
            var i = 0
            if (arrayList.isNotEmpty()) {
                while (i < arrayList.size && !Thread.currentThread().isInterrupted && supplier.asBoolean) {
                    val batchSize = maxOf(1, minOf(900, BatchPacer.nextBatchSize(arrayList.size - i)))
                    end = minOf(arrayList.size, i + batchSize)
                    // The batch is copied, so handler may keep it after arrayList changes.
                    handler.consume(ArrayList(arrayList.subList(i, end)))
                    // No pause after the final batch.
                    if (end < arrayList.size) {
                        BatchPacer.pause()
                    }
                    i = end
                }
            }
            return i
        }

        /**
         * Logs at FINE as the queue, the message left-aligned in a 22-character field, a colon,
         * and the task name, so lines for different messages line up.
         */
        @JvmStatic
        fun a(task: Task, queue: TaskQueue, message: String) {
            TaskRunner.logger.fine("$queue ${String.format("%-22s", message)}: ${task.name}")
        }

        /**
         * Waits for the next due QueuedTimeout. Only the first node after head is checked, and a
         * due node is unlinked and returned. A null result means the caller should check again:
         * either the wait ended while the first node was not yet due, or the idle wait ended with
         * the list not empty or early. When the list stayed empty for the whole idle timeout, head
         * itself is returned as the idle result.
         */
        @JvmStatic
        @Throws(InterruptedException::class)
        fun b(): QueuedTimeout? {
            val first = QueuedTimeout.head.next
            if (first == null) {
                val nanoTime = System.nanoTime()
                QueuedTimeout.condition.await(QueuedTimeout.idleTimeoutMillis, TimeUnit.MILLISECONDS)
                // Both conditions matter: a node may have been added during the wait, or the wait
                // may have been woken before the idle period passed.
                return if (QueuedTimeout.head.next == null && System.nanoTime() - nanoTime >= QueuedTimeout.idleTimeoutNanos) {
                    QueuedTimeout.head
                } else {
                    null
                }
            }
            val waitNanos = first.deadline - System.nanoTime()
            // A positive remaining time means the first node is not yet due, so only the wait
            // happens here and null is returned.
            return if (waitNanos > 0) {
                QueuedTimeout.condition.await(waitNanos, TimeUnit.NANOSECONDS)
                null
            } else {
                QueuedTimeout.head.next = first.next
                // Clearing next detaches the returned node from the rest of the list.
                first.next = null
                first
            }
        }

        /**
         * For example c(12, "tv_my_wave_tab_order") gives "tv_my_wave_tab_order_playlist_12".
         */
        @JvmStatic
        fun c(playlistFeatureId: Long, str: String) = "${str}_playlist_$playlistFeatureId"

        /**
         * The SyncDaoImpl that the details and list screens hand to their watched, favourite and
         * progress writers, which pass each change on to it after their own writes: the store of the
         * profile [id], in PlaylistDatabase, or in its file backup (CacheSource) when only that holds it.
         */
        @JvmStatic
        fun d(id: Long, context: Context, isFileBackup: Boolean): SyncDaoImpl {
            // Database-backed profiles get a DatabaseSource. If loading the playlist throws
            // DatabaseException, the source is built without a playlist and with false in place of
            // isFileBackup.
            if (PlaylistStorage.isDatabasePlaylist(context, id)) {
                val source = if (!PlaylistStorage.isDatabasePlaylist(context, id)) {
                    DatabaseSource(null, null, false, 9)
                } else {
                    val database = PlaylistDatabase.getInstance(context)
                    try {
                        DatabaseSource(database, database.loadPlaylist(id), isFileBackup, 9)
                    } catch (e: DatabaseException) {
                        DatabaseSource(database, null, false, 9)
                    }
                }
                return SyncDaoImpl(null, source, 7)
            }
            val cacheManager = CacheManager.getInstance(context)
            // The cache checks and the load run while holding PlaylistStorage.lock. A cache is
            // used only when it exists and is not marked invalid, and its version is passed with
            // it. In every other case, including CacheException, the source has no playlist and
            // version -1.
            val cacheSource = synchronized(PlaylistStorage.lock) {
                try {
                    if (PlaylistStorage.hasCache(context, id) && !PlaylistStorage.isCacheInvalid(context, id)) {
                        CacheSource(
                            cacheManager, (cacheManager.store as CacheStore).loadPlaylist(id),
                            PlaylistStorage.getCacheVersion(context, id)
                        )
                    } else {
                        CacheSource(cacheManager, null, -1L)
                    }
                } catch (e: CacheException) {
                    CacheSource(cacheManager, null, -1L)
                }
            }
            return SyncDaoImpl(cacheSource, null, 7)
        }

        /** HKDF: extracts a key from [key] with [salt], then expands it with [info] to [size] bytes. */
        @JvmStatic
        @Throws(InvalidKeyException::class)
        fun e(key: ByteArray, salt: ByteArray, mac: String, info: ByteArray, size: Int): ByteArray? {
            lateinit var output: ByteArray
            val hmac = EngineFactory.MAC.getInstance(mac) as Mac
            // The output size is capped at 255 MAC lengths, so the one-byte counter below never
            // passes 255. With a 32-byte MAC the cap is 8160 bytes.
            if (size > hmac.macLength * 255) Failures.invalidArgument("size too large")
            else {
                // An empty salt is replaced by a zero key as long as the MAC output; the mac
                // string serves both as the engine name and as the key algorithm.
                if (salt.isEmpty()) hmac.init(SecretKeySpec(ByteArray(hmac.macLength), mac))
                else hmac.init(SecretKeySpec(salt, mac))
                // Extract step: the pseudorandom key is the HMAC of the input key, keyed by the
                // salt.
                val pseudoRandomKey = hmac.doFinal(key)
                output = ByteArray(size)
                hmac.init(SecretKeySpec(pseudoRandomKey, mac))
                var input = ByteArray(0)
                var counter = 1
                var outputPos = 0
                // Expand step: each block is the HMAC of the previous block, info and the counter,
                // starting from an empty block and counter 1. For size 40 with a 32-byte MAC,
                // block 1 fills bytes 0 to 31 and 8 bytes of block 2 fill the rest. Size 0 copies
                // nothing from block 1 and returns an empty array.
                do {
                    hmac.update(input)
                    hmac.update(info)
                    hmac.update(counter.toByte())
                    input = hmac.doFinal()
                    if (input.size + outputPos >= size) {
                        System.arraycopy(input, 0, output, outputPos, size - outputPos)
                        return output
                    } else {
                        System.arraycopy(input, 0, output, outputPos, input.size)
                        outputPos += input.size
                        counter++
                    }
                } while (true)
            }
            return null
        }

        /**
         * Adds up the episode counts across seasons. A null array gives 0. Entries that are not
         * objects, or have no "episodes" array, are skipped, so [{episodes:[a,b]}, {},
         * {episodes:[c]}] gives 3.
         */
        @JvmStatic
        fun f(seasons: JSONArray?): Int {
            if (seasons == null) return 0
            var count = 0
            for (i in 0 until seasons.length()) {
                val episodes = seasons.optJSONObject(i)?.optJSONArray("episodes") ?: continue
                count += episodes.length()
            }
            return count
        }

        /**
         * Finds a font provider on the system for emoji compat requests. Skips font
         * providers hosted in applications that are not pre-installed on the system image.
         *
         * @return A config for the found font provider, null otherwise.
         */
        @JvmStatic
        fun g(context: Context): emojifont.FontRequestConfig? {
            // From API 28 the API28 helper is used, which differs in how getSigningSignatures
            // below reads the package's signatures.
            val compat: DefaultEmojiCompatConfig.DefaultEmojiCompatConfigHelper = if (Build.VERSION.SDK_INT >= 28) DefaultEmojiCompatConfig.DefaultEmojiCompatConfigHelper_API28() else DefaultEmojiCompatConfig.DefaultEmojiCompatConfigHelper()
            val packageManager = context.packageManager
            Preconditions.checkNotNull(packageManager, "Package manager required to locate emoji font provider")
            var provider: ProviderInfo? = null

            val intent = Intent("androidx.content.action.LOAD_EMOJI_FONT")
            val providers: List<ResolveInfo> = packageManager.queryIntentContentProviders(intent, 0)
            // Providers are tried in the order queryIntentContentProviders returns them. The first
            // one whose app has FLAG_SYSTEM set wins.
            for (resolveInfo in providers) {
                val providerInfo = resolveInfo.providerInfo
                if (providerInfo == null) {
                    continue
                }
                val applicationInfo = providerInfo.applicationInfo
                if (applicationInfo != null && (applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
                    provider = providerInfo
                    break
                }
            }

            var providerConfig: FontRequest? = null
            if (provider != null) {
                try {
                    // Every signing signature's bytes go into one certificate list, and that list
                    // is wrapped as the request's only certificate set.
                    val signatures = compat.getSigningSignatures(packageManager, provider.packageName)
                    val certs = ArrayList<ByteArray>()
                    for (signature in signatures) {
                        certs.add(signature.toByteArray())
                    }
                    providerConfig = FontRequest(
                        provider.authority, provider.packageName,
                        "emojicompat-emoji-font", Collections.singletonList<List<ByteArray>>(certs)
                    )
                } catch (e: PackageManager.NameNotFoundException) {
                    providerConfig = null
                }
            }

            return if (providerConfig != null) emojifont.FontRequestConfig(context, providerConfig) else null
        }

        @JvmStatic
        fun i(value: Any?, tag: String, format: String) {
            // Level 3 is Log.DEBUG, checked under the tag built by B.
            if (Log.isLoggable(B(tag), 3)) String.format(format, value)
        }

        /**
         * Reads a length varint and then copies that many bytes into registers.object1 as a
         * ByteString. Returns the position after the bytes. A zero length gives ByteString.EMPTY
         * without copying. The length is checked against the end of the array, not against a
         * limit.
         */
        @JvmStatic
        @Throws(InvalidProtocolBufferException::class)
        fun j(data: ByteArray, position: Int, registers: Registers): Int {
            val readPosition = r(data, position, registers)
            val length = registers.int1
            return when {
                length < 0 -> throw InvalidProtocolBufferException.negativeSize()
                length > data.size - readPosition -> throw InvalidProtocolBufferException.truncatedMessage()
                length == 0 -> {
                    registers.object1 = ByteString.EMPTY
                    readPosition
                }
                else -> {
                    registers.object1 = ByteString.copyFrom(data, readPosition, length)
                    readPosition + length
                }
            }
        }

        /**
         * Little-endian 32-bit read of four bytes starting at position. Bytes 01 02 03 04 give
         * 0x04030201. The caller must ensure four bytes are available.
         */
        @JvmStatic
        fun k(position: Int, data: ByteArray): Int {
            val low = data[position + 2].toInt().and(255).shl(16).or(data[position].toInt().and(255).shl(0))
                .or(data[position + 1].toInt().and(255).shl(8))
            return data[position + 3].toInt().and(255).shl(24).or(low)
        }

        /**
         * Little-endian 64-bit read of eight bytes, with data[position] as the least significant
         * byte.
         */
        @JvmStatic
        fun l(position: Int, data: ByteArray): Long {
            val low = data[position].toLong().and(255L).or(data[position + 1].toLong().and(255L).shl(8)).shl(0)
                .or(data[position + 2].toLong().and(255L).shl(16))
                .or(data[position + 3].toLong().and(255L).shl(24))
                .or(data[position + 4].toLong().and(255L).shl(32))
                .or(data[position + 5].toLong().and(255L).shl(40))
                .or(data[position + 6].toLong().and(255L).shl(48))
            return data[position + 7].toLong().and(255L).shl(56).or(low)
        }

        /**
         * Parses a run of repeated message fields that share tag. position is just past the first
         * tag. After each element the next tag is read, and parsing goes on only if it matches.
         * Otherwise the returned position is the start of that tag, so the caller reads it again.
         * Each element is made immutable before it is added. registers.object1 ends up holding the
         * last element.
         */
        @JvmStatic
        @Throws(InvalidProtocolBufferException::class)
        fun m(
            schema: Schema<Any?>, tag: Int, data: ByteArray, position: Int, limit: Int,
            list: Internal.ProtobufList<Any?>, registers: Registers
        ): Int {
            val newInstance = schema.newInstance()
            var readPosition = I(newInstance, schema, data, position, limit, registers)
            schema.makeImmutable(newInstance)
            registers.object1 = newInstance
            list.add(newInstance)
            while (readPosition < limit) {
                val afterTag = r(data, readPosition, registers)
                // r has overwritten int1 with the peeked tag, and readPosition still points at
                // that tag, so breaking here consumes nothing.
                if (tag != registers.int1) break
                val newInstance2 = schema.newInstance()
                readPosition = I(newInstance2, schema, data, afterTag, limit, registers)
                schema.makeImmutable(newInstance2)
                registers.object1 = newInstance2
                list.add(newInstance2)
            }
            return readPosition
        }

        /**
         * Reads a length-prefixed string with the String constructor. Unlike o, which passes the
         * bytes to Utf8.processor, this decoding replaces malformed UTF-8 with the replacement
         * character instead of rejecting it.
         */
        @JvmStatic
        @Throws(InvalidProtocolBufferException::class)
        fun n(data: ByteArray, position: Int, registers: Registers): Int {
            val readPosition = r(data, position, registers)
            val length = registers.int1
            return when {
                length < 0 -> throw InvalidProtocolBufferException.negativeSize()
                length == 0 -> {
                    registers.object1 = ""
                    readPosition
                }
                else -> {
                    registers.object1 = String(data, readPosition, length, Charsets.UTF_8)
                    readPosition + length
                }
            }
        }

        /**
         * Same framing as n, but decoding is left to Utf8.processor.decodeUtf8.
         */
        @JvmStatic
        @Throws(InvalidProtocolBufferException::class)
        fun o(data: ByteArray, position: Int, registers: Registers): Int {
            val readPosition = r(data, position, registers)
            val length = registers.int1
            return when {
                length < 0 -> throw InvalidProtocolBufferException.negativeSize()
                length == 0 -> {
                    registers.object1 = ""
                    readPosition
                }
                else -> {
                    registers.object1 = Utf8.processor.decodeUtf8(data, readPosition, length)
                    readPosition + length
                }
            }
        }

        /**
         * Reads one unknown field whose tag is already consumed, stores it in unknownFields, and
         * returns the position after its value. Field number 0 is rejected. Wire type 0 is a
         * varint, 1 is eight fixed bytes, 2 is length-delimited, 3 is a group and 5 is four fixed
         * bytes. Types 4, 6 and 7 are rejected as invalid tags.
         */
        @JvmStatic
        @Throws(InvalidProtocolBufferException::class)
        fun p(tag: Int, data: ByteArray, position: Int, limit: Int, unknownFields: UnknownFieldSetLite, registers: Registers): Int {
            if (tag ushr 3 == 0) throw InvalidProtocolBufferException.invalidTag()
            val wireType = tag and 7
            if (wireType != 0) {
                if (wireType == 1) {
                    unknownFields.storeField(tag, l(position, data))
                    return position + 8
                } else if (wireType == 2) {
                    val readPosition = r(data, position, registers)
                    val length = registers.int1
                    if (length < 0) throw InvalidProtocolBufferException.negativeSize()
                    if (length > data.size - readPosition) throw InvalidProtocolBufferException.truncatedMessage()
                    if (length == 0) {
                        unknownFields.storeField(tag, ByteString.EMPTY)
                    } else {
                        unknownFields.storeField(tag, ByteString.copyFrom(data, readPosition, length))
                    }
                    return readPosition + length
                } else if (wireType != 3) {
                    if (wireType == 5) {
                        unknownFields.storeField(tag, k(position, data))
                        return position + 4
                    }
                    throw InvalidProtocolBufferException.invalidTag()
                } else {
                    // Group: read nested fields until the matching end-group tag.
                    val group = UnknownFieldSetLite.newInstance()
                    // The end-group tag has the same field number with wire type 4. For field 2,
                    // the start tag 19 gives (19 and -8) or 4, which is 20.
                    val endGroupTag = (tag and -8) or 4
                    var readPosition = position
                    var lastTag = 0
                    while (readPosition < limit) {
                        val afterTag = r(data, readPosition, registers)
                        lastTag = registers.int1
                        if (lastTag == endGroupTag) {
                            readPosition = afterTag
                            break
                        }
                        // Nested fields go through the same method recursively and are stored in
                        // the group's own set.
                        readPosition = p(lastTag, data, afterTag, limit, group, registers)
                    }
                    // Running out of input before the end-group tag is a parse failure.
                    if (readPosition > limit || lastTag != endGroupTag) {
                        throw InvalidProtocolBufferException.parseFailure()
                    }
                    unknownFields.storeField(tag, group)
                    return readPosition
                }
            } else {
                // Wire type 0 is read as a 64-bit varint, so values wider than 32 bits are kept
                // whole.
                val readPosition = t(data, position, registers)
                unknownFields.storeField(tag, registers.long1)
                return readPosition
            }
        }

        /** Continues decoding a varint32 whose first byte was negative. */
        @JvmStatic
        fun q(firstByte: Int, data: ByteArray, position: Int, registers: Registers): Int {
            // Bytes 0xAC 0x02 give a first byte of -84, whose low seven bits are 44. The next
            // byte, 2, is non-negative, so int1 becomes 44 or (2 shl 7), which is 300, and the
            // position after the 2 is returned.
            var result = firstByte and 0x7f
            var readPosition = position
            var b = data[readPosition++]
            if (b >= 0) {
                registers.int1 = result or (b.toInt() shl 7)
                return readPosition
            }
            result = result or ((b.toInt() and 0x7f) shl 7)
            b = data[readPosition++]
            if (b >= 0) {
                registers.int1 = result or (b.toInt() shl 14)
                return readPosition
            }
            result = result or ((b.toInt() and 0x7f) shl 14)
            b = data[readPosition++]
            if (b >= 0) {
                registers.int1 = result or (b.toInt() shl 21)
                return readPosition
            }
            result = result or ((b.toInt() and 0x7f) shl 21)
            b = data[readPosition++]
            if (b >= 0) {
                registers.int1 = result or (b.toInt() shl 28)
                return readPosition
            }
            // In the fifth byte only the low four bits fit into an Int, because the shift by 28
            // pushes the rest out.
            result = result or ((b.toInt() and 0x7f) shl 28)
            // Skip the remaining bytes of an over-long varint.
            while (data[readPosition++] < 0) {
            }
            registers.int1 = result
            return readPosition
        }

        /**
         * Reads a 32-bit varint into int1 and returns the position after it. A non-negative first
         * byte is the whole value, so 0x05 gives 5 and position + 1. Any other first byte is
         * continued by q.
         */
        @JvmStatic
        fun r(data: ByteArray, position: Int, registers: Registers): Int {
            val readPosition = position + 1
            val firstByte = data[position].toInt()
            return if (firstByte >= 0) {
                registers.int1 = firstByte
                readPosition
            } else {
                q(firstByte, data, readPosition, registers)
            }
        }

        /**
         * Collects repeated varint ints that share tag into an IntArrayList; a list of any other
         * type fails the cast. Like m, it stops at the first tag that differs and returns that
         * tag's start position.
         */
        @JvmStatic
        fun s(tag: Int, data: ByteArray, position: Int, limit: Int, list: Internal.ProtobufList<*>, registers: Registers): Int {
            val intList = list as IntArrayList
            var readPosition = r(data, position, registers)
            intList.addInt(registers.int1)
            while (readPosition < limit) {
                val afterTag = r(data, readPosition, registers)
                if (tag != registers.int1) break
                readPosition = r(data, afterTag, registers)
                intList.addInt(registers.int1)
            }
            return readPosition
        }

        /**
         * Reads a 64-bit varint into long1. Bytes 0x96 0x01 give 22 or (1 shl 7), which is 150,
         * and the position after the second byte.
         */
        @JvmStatic
        fun t(data: ByteArray, position: Int, registers: Registers): Int {
            val firstByte = data[position].toLong()
            if (firstByte >= 0L) {
                registers.long1 = firstByte
                return position + 1
            }
            var readPosition = position + 2
            var b = data[position + 1]
            var result = (firstByte and 0x7fL) or ((b.toInt() and 0x7f).toLong() shl 7)
            var shift = 7
            while (b < 0) {
                b = data[readPosition]
                shift += 7
                result = result or ((b.toInt() and 0x7f).toLong() shl shift)
                readPosition++
            }
            registers.long1 = result
            return readPosition
        }

        /**
         * Formats nanoseconds as a rounded count in s, ms or µs, right-aligned to at least six
         * characters. Rounding is half away from zero, and the cut-offs sit at the rounding edge.
         * For example 999_499 ns is 999 µs, while 999_500 ns would round to 1000 µs and so is
         * shown as 1 ms. Negative values mirror this, so -1500 ns gives (-1500 - 500) / 1000,
         * which is -2 µs.
         */
        @JvmStatic
        fun u(nanos: Long): String {
            val string = when {
                nanos <= -999500000L -> InflateAndConcat.appendAndBuild(StringBuilder(), (nanos - 500000000) / 1000000000, " s ")
                nanos <= -999500L -> InflateAndConcat.appendAndBuild(StringBuilder(), (nanos - 500000) / 1000000, " ms")
                nanos <= 0L -> InflateAndConcat.appendAndBuild(StringBuilder(), (nanos - 500) / 1000, " \u00b5s")
                nanos < 999500L -> InflateAndConcat.appendAndBuild(StringBuilder(), (nanos + 500) / 1000, " \u00b5s")
                nanos < 999500000L -> InflateAndConcat.appendAndBuild(StringBuilder(), (nanos + 500000) / 1000000, " ms")
                else -> InflateAndConcat.appendAndBuild(StringBuilder(), (nanos + 500000000) / 1000000000, " s ")
            }
            return String.format("%6s", string)
        }

        @JvmStatic
        fun v(context: Context, typedArray: TypedArray, index: Int): ColorStateList? {
            if (typedArray.hasValue(index)) {
                // A resource id is resolved through AppCompatResources first. The typed array value is
                // used only when there is no id or that lookup returns null.
                val resourceId = typedArray.getResourceId(index, 0)
                if (resourceId != 0) {
                    val fromResId = AppCompatResources.getColorStateList(context, resourceId)
                    if (fromResId != null) {
                        return fromResId
                    }
                }
            }
            return typedArray.getColorStateList(index)
        }

        /**
         * Same order of preference as v, but the checks use the wrapped TypedArray and the
         * fallback goes through the wrapper's own getColorStateList.
         */
        @JvmStatic
        fun w(context: Context, typedArrayWrapper: TintTypedArray, i: Int): ColorStateList? {
            val typedArray = typedArrayWrapper.wrappedTypeArray as TypedArray
            if (typedArray.hasValue(i)) {
                val resourceId = typedArray.getResourceId(i, 0)
                if (resourceId != 0) {
                    val fromResId = AppCompatResources.getColorStateList(context, resourceId)
                    if (fromResId != null) {
                        return fromResId
                    }
                }
            }
            return typedArrayWrapper.getColorStateList(i)
        }

        /**
         * Five sections in default order, as a new list on every call, so callers may change it
         * freely.
         */
        @JvmStatic
        fun x(): ArrayList<LibrarySection> {
            return arrayListOf(
                LibrarySection.FAVORITES, LibrarySection.HISTORY,
                LibrarySection.REMINDERS, LibrarySection.RECORDINGS, LibrarySection.SPORTS
            )
        }

        /**
         * Returns a dimension in pixels, following a theme attribute reference when the value is
         * one.
         */
        @JvmStatic
        fun y(context: Context, typedArray: TypedArray, index: Int, defaultValue: Int): Int {
            val value = TypedValue()
            // Type 2 is a theme attribute reference, resolved against the current theme.
            return if (typedArray.getValue(index, value) && value.type == 2) {
                val obtainStyledAttributes = context.theme.obtainStyledAttributes(intArrayOf(value.data))
                val dimensionPixelSize = obtainStyledAttributes.getDimensionPixelSize(0, defaultValue)
                // The styled attributes are recycled after the single read.
                obtainStyledAttributes.recycle()
                dimensionPixelSize
            } else {
                typedArray.getDimensionPixelSize(index, defaultValue)
            }
        }

        /**
         * Same order of preference as v, for drawables: an AppCompatResources drawable for a
         * resource id, otherwise the typed array's own getDrawable.
         */
        @JvmStatic
        fun z(context: Context, typedArray: TypedArray, index: Int): Drawable? {
            if (typedArray.hasValue(index)) {
                val resourceId = typedArray.getResourceId(index, 0)
                if (resourceId != 0) {
                    val drawable = AppCompatResources.getDrawable(context, resourceId)
                    if (drawable != null) {
                        return drawable
                    }
                }
            }
            return typedArray.getDrawable(index)
        }
    }
}
