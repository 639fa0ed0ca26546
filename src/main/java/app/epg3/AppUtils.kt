/*
 * Groups static helpers used across the app: a per-owner channel history kept as JSON in
 * SharedPreferences, reboot-aware time checks built on ClockState, matching outbox entries against
 * server sync responses, list dialogs and detail text styling, strict and lenient Gson parsing,
 * and SQL and protocol helpers. The history methods share one lock, the companion monitor, so
 * loadChannelHistory, addToChannelHistory and saveClonedChannelHistory work as a load, change and
 * save sequence. currentClockSnapshot produces the ClockState that isExpired and
 * computeNextTimestamp compare against a saved boot count and elapsed time, and a boot count of -1
 * means unknown in all three. getNavigatorName keeps a class-to-name cache for the life of the
 * process.
 */
package app.epg3

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.provider.Settings
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.widget.ImageView
import android.widget.TextView
import androidx.leanback.widget.GeneralHelpers
import androidx.media3.exoplayer.hls.InflateAndConcat
import androidx.navigation.Navigator
import app.content.DispatchTask
import app.groups.ParentalFilter
import app.history.ChannelSyncManager
import app.privavia.sync.PrivaViaRepository
import app.onboarding.callbacks.ActionRunnable
import app.onboarding.callbacks.LatencyCache
import app.query.AppProvider
import app.settings.panel.SettingsItemSpec
import app.settings.panel.ShowDialogListener
import ui.DialogUtils
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.app.AlertDialog
import bootclock.ClockState
import com.google.gson.JsonElement
import com.google.gson.JsonIOException
import com.google.gson.JsonNull
import com.google.gson.JsonParseException
import com.google.gson.JsonSyntaxException
import com.google.gson.internal.Streams
import com.google.protobuf.ThrowHelper
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.privavia.persistence.PrivaViaOutboxEntity
import com.albevo.wavetvplayer.R
import entitlement.ValueMatcher
import okhttp3.Protocol
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.StringReader
import java.util.Collections
import java.util.concurrent.Callable
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.MalformedJsonException
import lastSession.ActionCodes
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import io.reactivex.exceptions.CompositeException
import io.reactivex.exceptions.OnErrorNotImplementedException
import io.reactivex.exceptions.UndeliverableException
import io.reactivex.Scheduler
import io.reactivex.internal.functions.ObjectHelper
import io.reactivex.internal.util.ExceptionHelper
import stalker.StalkerCallbackHandler
import app.core.DatabaseLocks
import app.core.NavigatorAppearance
import v4.JsonUtil

abstract class AppUtils {

    constructor()

    abstract fun resolveAll(path: String?, items: MutableList<*>?): MutableList<*>?

    abstract fun transformShort(value: Short): Short

    abstract fun combineShorts(first: Short, second: Short): Short

    companion object {

        /**
         * Filled only by getNavigatorName, and it only ever holds non-empty names.
         */
        private val navigatorNames = HashMap<Class<*>, String>()

        @JvmStatic
        fun readStream(stream: InputStream?): ByteArray {
            val byteArrayOutputStream = ByteArrayOutputStream()
            val bufArray = ByteArray(4096)
            while (true) {
                var read = stream!!.read(bufArray, 0, 4096)
                if (read >= 0) {
                    byteArrayOutputStream.write(bufArray, 0, read)
                } else {
                    return byteArrayOutputStream.toByteArray()
                }
            }
        }

        @JvmStatic
        @Throws(IOException::class)
        fun readFully(stream: InputStream?, buffer: ByteArray?, length: Int): Int {
            var totalRead = 0
            while (totalRead < length) {
                val bytesRead = stream!!.read(buffer, totalRead, length - totalRead)
                if (bytesRead < 0) break
                totalRead += bytesRead
            }
            return totalRead
        }

        @JvmStatic
        fun saveClonedChannelHistory(ownerId: Long, context: Context?, channels: MutableList<*>?) {
            val appContext = context!!.getApplicationContext()
            val sharedPrefs = appContext.getSharedPreferences("cloned_channel_history", Context.MODE_PRIVATE)
            val userKey = InflateAndConcat.concat("user_", ownerId)
            // The whole list replaces the stored JSON under the owner's key, and apply() writes to
            // disk asynchronously.
            sharedPrefs.edit().putString(userKey, GeneralHelpers.toJson(channels as List<ChaineTVEntity?>)).apply()
        }

        @JvmStatic
        fun isExpired(savedBootCount: Int, savedElapsed: Long, clock: ClockState?): Boolean {
            if (savedElapsed <= 0L) {
                return true
            }
            if (savedBootCount >= 0 && clock!!.bootCount >= 0) {
                return savedBootCount != clock!!.bootCount
            }
            return clock!!.elapsedRealtime < savedElapsed
        }

        @JvmStatic
        fun markOnboardingCompleted(context: Context?) {
            val sharedPrefs = context!!.getSharedPreferences("wave_onboarding", Context.MODE_PRIVATE)
            val now = System.currentTimeMillis()
            val edit = sharedPrefs.edit()
            edit.putBoolean("onboarding_completed", true)
            edit.putInt("onboarding_version", 1)
            edit.putLong("completion_timestamp", now)
            edit.putString("preferred_connection_method", "completed")
            // Records the first locale of the current configuration.
            val lang = context.getResources().getConfiguration().getLocales().get(0).language
            edit.putString("language_at_completion", lang)
            edit.apply()
        }

        @JvmStatic
        fun showSingleChoiceDialog(context: Context?, title: CharSequence?, items: ArrayList<SettingsItemSpec>?): AlertDialog? {
            if (items!!.isEmpty()) return null

            // The listener receives a copy of items, so later changes to the caller's list do not
            // reach the dialog.
            val immutableList = Collections.unmodifiableList(ArrayList(items))
            val labels = arrayOfNulls<CharSequence>(immutableList.size)
            var checkedIndex = -1
            // The first loop pass sets this to 0, so with no checked item the selected index falls
            // back to the first row.
            var fallbackIndex = -1

            for (i in immutableList.indices) {
                val item = immutableList[i]!!
                labels[i] = item.label
                if (checkedIndex < 0 && item.checked) {
                    checkedIndex = i
                }
                if (fallbackIndex < 0) {
                    fallbackIndex = i
                }
            }

            val selectedIndex = if (checkedIndex >= 0) checkedIndex else fallbackIndex
            val builder = DialogUtils.createBuilder(context)
            builder.setTitle(title)
            // Passing checkedIndex, which may be -1, preselects no row when no item is checked,
            // while ShowDialogListener still receives the fallback selection.
            builder.setSingleChoiceItems(labels, checkedIndex, ListItemClickListener(immutableList, 1))
            builder.setNegativeButton(android.R.string.cancel, null as android.content.DialogInterface.OnClickListener?)

            val listener = ShowDialogListener(selectedIndex, checkedIndex)
            val dialog = builder.create()
            DialogUtils.setupDialog(dialog, listener)
            dialog.show()
            // Sizing is applied after show(), following the setup call made before it.
            DialogUtils.applyDialogSize(dialog)
            return dialog
        }

        @Synchronized
        @JvmStatic
        fun addToChannelHistory(context: Context?, entity: ChaineTVEntity?, maxSize: Int) {
            val history = loadChannelHistory(context, entity!!.playlistId)
            // Stored entries matched by ChannelEntryPredicate are dropped first, so the entity appears
            // once, at the front.
            history.removeIf(ChannelEntryPredicate(entity, 0))
            history.add(0, entity)
            // Most recent first, capped at maxSize: with 10 stored entries and maxSize 10, a new
            // entity makes 11 and the oldest is cut. A negative maxSize makes subList throw.
            val limit = Math.min(maxSize, history.size)
            val trimmedHistory = history.subList(0, limit)
            saveClonedChannelHistory(entity.playlistId, context, trimmedHistory)
        }

        @JvmStatic
        fun styleDetailsText(root: View?) {
            val backdrop = root!!.findViewById(R.id.navigatorDetailsProgramBackdrop) as ImageView?
            val hasBackdrop = backdrop?.drawable != null && backdrop.getVisibility() == 0

            var textColor = if (hasBackdrop) {
                R.attr.waveColorTextOverlaySecondary
            } else {
                R.attr.waveColorTextSecondary
            }
            textColor = NavigatorAppearance.resolveThemeColor(textColor, root.context!!)

            val shadowColor = NavigatorAppearance.resolveThemeColor(R.attr.waveColorPrimaryDark, root.context!!)
            val density = root.getResources().getDisplayMetrics().density
            // The shadow appears only over a backdrop; at density 2.0 it has a radius of 4 px and
            // a vertical offset of 2 px.
            val shadowRadius = if (hasBackdrop) 2.0f * density else 0.0f

            val ids = intArrayOf(
                R.id.navigatorDetailsChannelName,
                R.id.navigatorDetailsProgramTime,
                R.id.navigatorDetailsProgramTitle,
                R.id.navigatorDetailsProgramDescription
            )

            for (id in ids) {
                val textView = root.findViewById(id) as TextView?
                if (textView != null) {
                    textView.setShadowLayer(shadowRadius, 0.0f, density, shadowColor)
                    if (id == R.id.navigatorDetailsProgramTime || id == R.id.navigatorDetailsProgramDescription) {
                        textView.setTextColor(textColor)
                    }
                }
            }
            backdrop?.invalidate()
        }

        @JvmStatic
        fun fromCallable(callable: Callable<*>?): Scheduler? {
            // Any failure, including a null result, leaves through ExceptionHelper.wrapOrThrow.
            try {
                val result = callable!!.call()
                ObjectHelper.requireNonNull(result, "Scheduler Callable result can't be null")
                return result as Scheduler?
            } catch (e: Throwable) {
                throw ExceptionHelper.wrapOrThrow(e)
            }
        }

        @JvmStatic
        fun currentClockSnapshot(context: Context?): ClockState? {
            var bootCount: Int
            try {
                bootCount = Settings.Global.getInt(context!!.getContentResolver(), "boot_count", -1)
            } catch (e: RuntimeException) {
                bootCount = -1
            }
            return ClockState(bootCount, Math.max(0L, SystemClock.elapsedRealtime()), false)
        }

        /**
         * Removes outbox entries that the server responses already reflect, using the
         * watched status for entries at 80% or more and the reported progress otherwise.
         */
        @JvmStatic
        @Throws(JSONException::class)
        fun processOutboxSync(
            repository: PrivaViaRepository?,
            cache: LatencyCache?,
            progressResponse: JSONObject?,
            statusResponse: JSONObject?,
            timestamp: Long
        ) {
            // Nothing happens unless at least one response sets "_complete"; server progress items
            // are read only from a complete progress response.
            val isFullProgressSync = progressResponse != null && progressResponse!!.optBoolean("_complete")
            val isFullStatusSync = statusResponse != null && statusResponse!!.optBoolean("_complete")

            if (isFullProgressSync || isFullStatusSync) {
                val serverItems = if (isFullProgressSync) progressResponse!!.optJSONArray("items") else null

                repository!!.checkSession(cache)
                // The outbox query runs only while the read lock is held, and the finally block
                // releases it even if the query throws.
                if (!DatabaseLocks.tryAcquireReadLock()) {
                    StalkerCallbackHandler.throwFailure("database_busy")
                    return
                }

                var limboEntries: ArrayList<PrivaViaOutboxEntity>
                try {
                    limboEntries = repository.dao.findScrobbleOutbox(
                        cache!!.maxSize,
                        cache.currentSize,
                        cache.store as String?
                    ) as ArrayList<PrivaViaOutboxEntity>
                } finally {
                    DatabaseLocks.releaseReadLock()
                }

                // Entries matched by ValueMatcher with this timestamp are dropped before matching,
                // and an empty remainder ends the sync.
                limboEntries.removeIf(ValueMatcher(timestamp, 4))
                if (limboEntries.isEmpty()) {
                    return
                }

                val validProgressArray = JSONArray()
                var i = 0
                while (serverItems != null && i < serverItems.length()) {
                    val item = serverItems.optJSONObject(i)
                    if (item != null) {
                        // "progress_at_update" is preferred over "progress" when present and not
                        // null; items whose value fails isValidProgress are left out of the lookup.
                        val progressVal = if (!item.isNull("progress_at_update")) item.opt("progress_at_update") else item.opt("progress")
                        if (AppProvider.isValidProgress(progressVal)) {
                            validProgressArray.put(item)
                        }
                    }
                    i++
                }

                val progressMap = JsonUtil.toLookupMap(JsonUtil.toProgressPayload(
                    JSONObject().put("items", validProgressArray)
                ))
                // Without a complete status response the status map is empty, so entries at 80% or
                // more fall through to the progress check.
                val statusMap = if (isFullStatusSync) JsonUtil.toLookupMap(JsonUtil.toStatusMap(statusResponse)) else Collections.EMPTY_MAP
                val acknowledgedEntries = ArrayList<PrivaViaOutboxEntity>()

                for (entry in limboEntries) {
                    // An entry whose body fails to parse hits the JSONException catch and stays in
                    // the outbox; entries with no media id or an invalid progress are skipped the
                    // same way.
                    var ackTimestamp: Long = 0L
                    try {
                        val payload = JSONObject(entry!!.body)
                        val mediaId = JsonUtil.toMediaId(payload)
                        if (mediaId == null) continue

                        if (!AppProvider.isValidProgress(payload.opt("progress"))) continue
                        val entryProgress = payload.optDouble("progress")
                        val isMarkedWatched = entryProgress >= 80.0

                        if (isMarkedWatched) {
                            val statusRecord = JsonUtil.findRecord(statusMap, mediaId)
                            if (statusRecord != null) {
                                ackTimestamp = statusRecord!!.updatedAt
                                if (ackTimestamp > 0L) {
                                    // The server record must be no more than 2000 ms older than
                                    // the entry: an entry created at 100000 is matched by
                                    // updatedAt 98000 or later.
                                    if (ackTimestamp >= entry!!.createdAt - 2000L) {
                                        acknowledgedEntries.add(entry)
                                        continue
                                    }
                                }
                            }
                        }

                        val progressRecord = JsonUtil.findRecord(progressMap, mediaId)
                        if (progressRecord != null) {
                            ackTimestamp = progressRecord!!.updatedAt
                            if (ackTimestamp > 0L) {
                                if (ackTimestamp >= entry!!.createdAt - 2000L) {
                                    // Progress must also agree to within one point; for example,
                                    // entry 42.5 against server 43.2 differs by 0.7 and is
                                    // acknowledged, while 44.0 is not.
                                    if (Math.abs(progressRecord!!.progress - entryProgress) < 1.0) {
                                        acknowledgedEntries.add(entry)
                                    }
                                }
                            }
                        }
                    } catch (e: JSONException) {
                    }
                }

                if (!acknowledgedEntries.isEmpty()) {
                    // A one-element array lets DispatchTask report back. It is read as soon as
                    // runInDatabase returns, and the revision bump and pending update follow only
                    // if it was set to true by then.
                    val syncFlag = booleanArrayOf(false)
                    repository.runInDatabase(cache, DispatchTask(acknowledgedEntries, repository, cache, timestamp, syncFlag))
                    if (syncFlag[0]) {
                        repository.bumpPlaybackRevision(cache)
                        repository.updatePending(cache)
                    }
                }
            }
        }

        @JvmStatic
        fun hasChannelHistory(context: Context?, ownerId: Long): Boolean {
            // A null context gives false. Only the key's presence counts, so a stored empty list
            // "[]" still returns true.
            return context != null && context.getApplicationContext()
                .getSharedPreferences("cloned_channel_history", Context.MODE_PRIVATE)
                .contains("user_".plus(ownerId))
        }

        @JvmStatic
        fun isScrobbleStartPending(entity: PrivaViaOutboxEntity?, now: Long): Boolean {
            // True only for a sent POST entry whose contentType is "/scrobble/start" and whose
            // idempotencyKey is "action_confirmation_required", created no later than now.
            return "POST" == entity!!.method
                    && "/scrobble/start" == entity.contentType
                    && entity.sent
                    && "action_confirmation_required" == entity.idempotencyKey
                    && entity.createdAt <= now
        }

        @JvmStatic
        fun intArraysEqual(first: IntArray?, second: IntArray?): Boolean {
            // Either array being null throws. Arrays of different lengths give false; otherwise
            // every index is compared, with no early exit on a mismatch.
            if (first!!.size != second!!.size) return false
            var allMatch = 1
            var i = first!!.size - 1
            while (i >= 0) {
                allMatch = allMatch and if (first!![i] == second[i]) 1 else 0
                i--
            }
            return allMatch != 0
        }

        /**
         * Advances a stored time by the elapsed time since it was saved; after a reboot,
         * at least one minute per boot or the current uptime is added.
         */
        @JvmStatic
        fun computeNextTimestamp(base: Long, savedBootCount: Int, savedElapsed: Long, clock: ClockState?): Long {
            val currentBootCount = clock!!.bootCount
            val currentElapsed = clock.elapsedRealtime

            // A missing saved uptime or a base of 0 or less returns the base unchanged, with
            // negatives raised to 0.
            if (savedElapsed <= 0L || base <= 0L) {
                return Math.max(0L, base)
            }

            var elapsedDiff: Long = -1L
            // The direct uptime difference is used only when no reboot is seen: either a boot
            // count is unknown and uptime did not go back, or the counts match and uptime grew.
            // For example, base 1000000 with saved elapsed 5000 and current 8000 gives 1003000.
            if (savedBootCount < 0 || currentBootCount < 0) {
                if (currentElapsed >= savedElapsed) {
                    elapsedDiff = currentElapsed - savedElapsed
                }
            } else if (savedBootCount == currentBootCount && currentElapsed >= savedElapsed) {
                elapsedDiff = currentElapsed - savedElapsed
            }

            if (elapsedDiff >= 0L) {
                if (elapsedDiff > 0L) {
                    // Sums that would pass Long.MAX_VALUE return Long.MAX_VALUE instead of
                    // wrapping.
                    if (base > Long.MAX_VALUE - elapsedDiff) {
                        return Long.MAX_VALUE
                    }
                    return base + elapsedDiff
                }
                return base
            }

            // After a reboot, each boot adds one minute. When the boot counts are unknown, equal
            // or decreasing, one boot is assumed.
            val bootDiff: Long = if (savedBootCount >= 0 && currentBootCount > savedBootCount.toLong()) {
                currentBootCount - savedBootCount.toLong()
            } else {
                1L
            }

            val minutes = if (bootDiff > 0L) {
                if (bootDiff > Long.MAX_VALUE / 60000L) Long.MAX_VALUE else bootDiff * 60000L
            } else {
                0L
            }

            // For example, saved boot 3, current boot 5 and current uptime 30000 give 2 boots,
            // which is 120000 ms. That is larger than 30000, so the base gains 120000.
            val addValue = Math.max(minutes, currentElapsed)
            if (addValue > 0L) {
                if (base > Long.MAX_VALUE - addValue) {
                    return Long.MAX_VALUE
                }
                return base + addValue
            }
            return base
        }

        @JvmStatic
        fun scrollDialogList(dialog: AlertDialog?, row: Int, checkedRow: Int, extra: Int) {
            // Does nothing unless the dialog is showing and its list has rows.
            if (dialog!!.isShowing()) {
                val listView = dialog.listView
                if (listView != null && listView.count > 0) {
                    val itemCount = listView.count
                    // The row is clamped into range: with 5 items, row 12 becomes 4 and row -3
                    // becomes 0. A checkedRow out of range leaves the check state alone.
                    val safeRow = Math.max(0, Math.min(row, itemCount - 1))

                    if (checkedRow >= 0 && checkedRow < itemCount) {
                        listView.setItemChecked(checkedRow, true)
                    }

                    listView.setSelection(safeRow)
                    // ActionRunnable is queued with post, so it runs on a later pass of the UI
                    // thread's message queue, after the selection change.
                    listView.post(ActionRunnable(dialog, safeRow, listView, extra, checkedRow))
                }
            }
        }

        @JvmStatic
        fun protocolFromString(protocol: String?): Protocol? {
            // Matches are exact and case-sensitive; any other string goes to ThrowHelper.throwIomError and yields
            // null.
            return if (protocol == "http/1.0") {
                Protocol.HTTP_1_0
            } else if (protocol == "http/1.1") {
                Protocol.HTTP_1_1
            } else if (protocol == "h2_prior_knowledge") {
                Protocol.H2_PRIOR_KNOWLEDGE
            } else if (protocol == "h2") {
                Protocol.HTTP_2
            } else if (protocol == "spdy/3.1") {
                Protocol.SPDY_3
            } else if (protocol == "quic") {
                Protocol.QUIC
            } else {
                ThrowHelper.throwIomError("Unexpected protocol: ".plus(protocol!!))
                null
            }
        }

        @JvmStatic
        fun loadDrawable(context: Context?, resId: Int): Drawable? {
            // A null context throws before the drawable is looked up.
            return AppCompatResources.getDrawable(context!!, resId)
        }

        @JvmStatic
        fun getNavigatorName(navigatorClass: Class<*>?): String? {
            // Names read from the annotation are stored in navigatorNames, so each class is inspected
            // once; a missing or empty name is never stored and returns null.
            val name = navigatorNames[navigatorClass]
            if (name != null) {
                return name
            }

            // A null class passed in throws here, after the cache lookup misses.
            val annotation = navigatorClass!!.getAnnotation(Navigator.Name::class.java)
            var resolvedName = annotation?.value
            if (resolvedName == null || resolvedName.isEmpty()) {
                ThrowHelper.throwIllegalArgumentFromObject("No @Navigator.Name annotation found for ".plus(navigatorClass!!.getSimpleName()))
                return null
            }

            navigatorNames[navigatorClass] = resolvedName
            return resolvedName
        }

        /** Returns the significand of the double, with the implicit leading bit for normal values. */
        @JvmStatic
        fun encodeDouble(value: Double): Long {
            // Math.getExponent gives 1024 for NaN and infinities, so only those values fail the
            // check.
            val valid = isNormal(value)
            GeneralHelpers.checkArgumentValue(valid, "not a normal value")

            val exp = Math.getExponent(value)
            val rawBits = java.lang.Double.doubleToRawLongBits(value)
            val mantissa = rawBits and 4503599627370495L

            // An exponent of -1023 marks zero and subnormal values. These return the fraction bits
            // shifted left one place; all other values get the implicit leading bit set above
            // them.
            if (exp == -1023) {
                return mantissa shl 1
            }
            return 4503599627370496L or mantissa
        }

        @JvmStatic
        fun isNormal(value: Double): Boolean {
            val exp = Math.getExponent(value)
            // True for every finite double, including zero and subnormals.
            return exp <= 1023
        }

        @JvmStatic
        fun isUtf8LeadByte(value: Byte): Boolean {
            // Signed bytes from -128 to -65 are the UTF-8 continuation bytes 0x80 to 0xBF; every
            // other byte value returns true.
            return value > -65
        }

        @JvmStatic
        fun walkViewParents(info: EditorInfo?, connection: InputConnection?, view: TextView?) {
            val hasEditor = connection != null
            val hasHint = info!!.hintText == null
            if (hasEditor && hasHint) {
                var parent = view!!.getParent()
                while (parent is View) {
                    parent = (parent as View).getParent()
                }
            }
        }

        @JvmStatic
        fun reportUndeliverableError(error: Throwable?) {
            // A null error is replaced by a NullPointerException that explains the null.
            var finalError: Throwable = error ?: NullPointerException("onError called with null. Null values are generally not allowed in 2.x operators and sources.")

            // The listed exception types are passed on unchanged; any other error is wrapped in
            // UndeliverableException.
            if (error != null && error !is OnErrorNotImplementedException && error !is IllegalStateException
                && error !is NullPointerException && error !is IllegalArgumentException
                && error !is CompositeException
            ) {
                finalError = UndeliverableException(error)
            }

            finalError.printStackTrace()
            val currentThread = Thread.currentThread()
            // Without a handler set on the thread, Java returns the thread's group as its uncaught
            // exception handler.
            currentThread.getUncaughtExceptionHandler().uncaughtException(currentThread, finalError)
        }

        @JvmStatic
        fun buildMediaQuery(filter: ParentalFilter?, isSeries: Boolean, userId: Long, playlistId: Long, groupId: Long, offset: Int): ChannelSyncManager? {
            val args = ArrayList<Any?>()
            // Series read the "series" table and everything else reads "films", both under the
            // alias media.
            val typeAlias = if (isSeries) "series" else "films"

            var sql = InflateAndConcat.appendAndBuild(
                StringBuilder("SELECT media.* FROM "),
                typeAlias,
                " media WHERE media.userId = ? AND media.playlistId = ?"
            )

            args.add(userId)
            args.add(playlistId)

            if (groupId > 0L) {
                sql = sql.plus(" AND media.groupId = ?")
                args.add(groupId)
            }

            val filterState = if (isSeries) "SERIE" else "VOD"
            sql = ActionCodes.joinConditions(sql, " AND ").append(filter!!.buildSql("media", filterState)).toString()
            // Newest rows come first by dateAjout. The page size is 50, and a negative offset is
            // raised to 0.
            sql = sql.plus(" ORDER BY media.dateAjout DESC LIMIT ? OFFSET ?")

            args.add(Math.max(1, 50))
            args.add(Math.max(0, offset))

            return ChannelSyncManager(sql, args.toTypedArray())
        }

        @JvmStatic
        fun parseLenient(reader: JsonReader?): JsonElement? {
            // The previous leniency is restored in the finally block, so the caller's reader
            // settings survive both success and failure.
            val wasLenient = reader!!.isLenient
            reader!!.isLenient = true
            try {
                return Streams.parse(reader)
            } catch (e: StackOverflowError) {
                // Deeply nested or very large input that exhausts the stack or memory comes out as
                // JsonParseException.
                throw JsonParseException("Failed parsing JSON source: ".plus(reader).plus(" to Json"), e)
            } catch (e: OutOfMemoryError) {
                throw JsonParseException("Failed parsing JSON source: ".plus(reader).plus(" to Json"), e)
            } finally {
                reader!!.isLenient = wasLenient
            }
        }

        @JvmStatic
        fun parseJson(json: String?): JsonElement? {
            val reader = StringReader(json)
            try {
                val jsonReader = JsonReader(reader)
                val result = parseLenient(jsonReader)

                val isNull = result is JsonNull
                // Anything left after the first value is rejected unless the result is JsonNull;
                // for example, "{} x" throws JsonSyntaxException.
                if (!isNull && jsonReader.peek() != JsonToken.END_DOCUMENT) {
                    throw JsonSyntaxException("Did not consume the entire document.")
                }
                return result
            } catch (e: MalformedJsonException) {
                throw JsonSyntaxException(e)
            } catch (e: IOException) {
                throw JsonIOException(e)
            } catch (e: NumberFormatException) {
                throw JsonSyntaxException(e)
            }
        }

        @JvmStatic
        fun isUnsafeHttpMethod(method: String): Boolean {
            // The match is exact and case-sensitive, so "get" or "Head" count as unsafe.
            return "GET" != method && "HEAD" != method
        }

        @Synchronized
        @JvmStatic
        fun loadChannelHistory(context: Context?, ownerId: Long): ArrayList<ChaineTVEntity> {
            try {
                val appContext = context!!.getApplicationContext()
                val sharedPrefs = appContext.getSharedPreferences("cloned_channel_history", Context.MODE_PRIVATE)
                val userKey = "user_".plus(ownerId)
                // A missing key reads as "[]". A null context or any RuntimeException from parsing
                // gives an empty list, and the returned list is the mutable one that
                // addToChannelHistory edits.
                val jsonString = sharedPrefs.getString(userKey, "[]")
                return GeneralHelpers.parseChannelHistory(jsonString)
            } catch (e: RuntimeException) {
                return ArrayList<ChaineTVEntity>()
            }
        }
    }

}
