/*
 * Bundles many unrelated roles into one class, and the constructor's kind decides what the three
 * untyped slots hold. The roles are Room reads and writes over the epg, group_locks,
 * custom_group_entries and continue-watching tables; Glide image-type probing, bitmap decoding and
 * drawable-to-bytes transcoding; styled-attribute, toolbar and window-layout helpers; AES-CMAC and
 * HMAC key building plus an AES-CMAC PRF; an EC key pair kept in atomic files; and packing and
 * rejection sampling of small polynomial coefficients for DilithiumCore. Every method casts
 * primary, secondary and tertiary to the types its role needs, so calling a method on an instance
 * built for another kind fails with a cast exception. Read queries acquire a pooled
 * RoomSQLiteQuery, bind by 1-based index, map the cursor, then close the cursor and release the
 * query in finally. Writes bind a shared statement taken from secondary or tertiary, run it inside
 * a transaction and release it afterwards.
 */
package wave.epg

import app.database.dao2.RevisionInsertAdapter
import adapters.UpdateAdapter
import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.location.LocationManager
import android.os.ParcelFileDescriptor
import android.util.AtomicFile
import android.util.AttributeSet
import android.util.LruCache
import android.util.TypedValue
import android.view.Choreographer
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.bumptech.glide.load.ImageHeaderParserUtils
import com.bumptech.glide.load.data.InputStreamRewinder
import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder
import androidx.media3.exoplayer.analytics.ConcatAndHash
import com.airbnb.lottie.model.animatable.AnimatableIntegerValue
import com.airbnb.lottie.animation.keyframe.ShapeKeyframeAnimation
import com.bumptech.glide.load.resource.bitmap.BitmapResource
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream
import com.bumptech.glide.util.ByteBufferUtil
import com.bumptech.glide.util.Preconditions
import com.google.crypto.tink.util.Bytes
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool
import choreo.FrameCallbackAdapter
import com.google.crypto.tink.mac.internal.AesUtil
import com.bumptech.glide.load.ImageHeaderParser
import com.google.protobuf.ThrowHelper
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.AppDatabase_Impl
import com.albevo.wave_iptv.BaseActivity
import com.albevo.wave_iptv.EPGDao
import com.albevo.wave_iptv.EPGEntity
import com.albevo.wave_iptv.EpgSourcesAdvancedActivity
import com.albevo.wave_iptv.FilmDetailsActivity
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.SerieDetailsActivity
import com.albevo.wave_iptv.dao.ContinueWatchingDao
import com.albevo.wave_iptv.dao.GroupLockDao
import com.albevo.wave_iptv.entity.CustomGroupEntryEntity
import com.albevo.wave_iptv.entity.GroupLockEntity
import com.bumptech.glide.load.resource.transcode.BitmapBytesTranscoder
import app.callbacks.ViewActionRunnable
import androidx.appcompat.content.res.AppCompatResources
import com.google.crypto.tink.subtle.EngineFactory
import com.google.crypto.tink.subtle.Validators
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import org.bouncycastle.crypto.Xof
import dilithium.DilithiumCore
import androidx.room.CoroutinesRoom
import kotlinx.coroutines.flow.Flow
import frames.FrameHandler
import com.bumptech.glide.load.resource.gif.GifDrawable
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndex
import androidx.room.util.getColumnIndexOrThrow
import com.bumptech.glide.load.Options
import layout.ActivityListener
import layout.LayoutTracker
import layout.ListenerRegistry
import location.LocationState
import app.database.adapters.GroupSqlStatements
import locks.LockedChannel
import locks.LockedTitle
import com.google.crypto.tink.prf.Prf
import com.airbnb.lottie.model.content.Mask
import org.json.JSONObject
import androidx.sqlite.db.SupportSQLiteQuery
import com.bumptech.glide.load.engine.Resource
import com.google.crypto.tink.util.SecretBytes
import com.google.crypto.tink.mac.AesCmacKey
import com.google.crypto.tink.mac.AesCmacParameters
import com.google.crypto.tink.mac.HmacKey
import com.google.crypto.tink.mac.HmacParameters
import androidx.sqlite.db.SupportSQLiteStatement
import support.ChannelProgramCount
import app.epg3.SqlStatementProvider
import support.EpgChannelCountRow
import app.epg3.ProgramSummary
import support.EpgExistsCallable
import app.epg3.PlaylistSqlQuery
import app.epg3.EntryHolder
import support.Errors
import support.SourceProgramCount
import sym.StreamSampler
import androidx.appcompat.app.ActionBarDrawerToggle
import com.bumptech.glide.load.resource.transcode.GifDrawableBytesTranscoder
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder
import app.core.MenuCallback
import app.core.StringUtils
import androidx.room.EntityUpsertionAdapter
import androidx.appcompat.widget.AppCompatDrawableManager
import androidx.core.content.res.ResourcesCompat
import androidx.window.layout.WindowLayoutInfo
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.charset.StandardCharsets
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.io.InputStream
import java.security.Key
import java.security.KeyFactory
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.PublicKey
import java.security.SecureRandom
import java.security.Signature
import java.security.spec.ECGenParameterSpec
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.X509EncodedKeySpec
import java.util.ArrayList
import java.util.Arrays
import java.util.Base64
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.WeakHashMap
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Future
import java.util.concurrent.locks.ReentrantLock
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.spec.SecretKeySpec

/**
 * Multi-purpose holder; [kind] selects which role an instance plays and what
 * [primary], [secondary] and [tertiary] hold.
 */
class EpgRoomDao : ActionBarDrawerToggle.Delegate, EPGDao, MenuCallback, ResourceTranscoder<Drawable, ByteArray>, Prf,
    ContinueWatchingDao, GroupLockDao {

    /**
     * Set once by each constructor. decodeBitmap, getImageType, onCancel2, onActionComplete and
     * toString branch on it. Every other method assumes the caller built the instance with the
     * constructor whose slot layout it casts to.
     */
    @JvmField
    val kind: Int

    /**
     * What it holds depends on kind. Examples: the database for the DAO kinds, the Toolbar for
     * kind 5, the 256-entry coefficient array for kind 19, the AES key spec for kind 21, and the
     * stream rewinder for kind 8 but the array pool for kind 9.
     */
    @JvmField
    var primary: Any? = null

    /**
     * What it holds depends on kind. Examples: the shared delete statement for the DAO kinds, the
     * original navigation icon for kind 5, the TypedArray for kind 22, the lock for kind 23 and
     * the first CMAC subkey for kind 21.
     */
    @JvmField
    var secondary: Any? = null

    /**
     * What it holds depends on kind. Examples: a second shared statement or upsert adapter for the
     * DAO kinds, the verified key pair cache for kind 11, the LRU cache for kind 25, the second
     * CMAC subkey for kind 21 and the lazily created TypedValue for kind 22.
     */
    @JvmField
    var tertiary: Any? = null

    /**
     * Builds the database roles. Kind 28 keeps the statement for removeContinueWatching in
     * secondary and the one for clearContinueWatching in tertiary. Kind 29 keeps deleteLock's
     * statement in secondary and the upsert adapter for insertLock in tertiary. Each branch
     * returns, so exactly one slot layout is applied. The query methods need only primary, so they
     * work on any of the three layouts.
     */
    constructor(database: AppDatabase_Impl, kind: Int) {
        this.kind = kind
        when (kind) {
            28 -> {
                primary = database
                secondary = SqlStatementProvider(database, 18)
                SqlStatementProvider(database, 19)
                tertiary = SqlStatementProvider(database, 20)
                RevisionInsertAdapter(database, 21)
                UpdateAdapter(database, 13)
                return
            }
            29 -> {
                primary = database
                GroupSqlStatements(database, 4)
                secondary = GroupSqlStatements(database, 5)
                // Room's upsertion adapter tries the insert adapter first and, on a uniqueness
                // conflict, runs the update adapter instead. That lets insertLock overwrite an
                // existing lock row rather than fail.
                tertiary = EntityUpsertionAdapter<Any>(RevisionInsertAdapter(database, 28), UpdateAdapter(database, 19))
                return
            }
            else -> {
                // Default kind: secondary serves deleteEntriesOutside, and tertiary serves
                // deleteEntriesForPlaylist.
                primary = database
                RevisionInsertAdapter(database, 10)
                RevisionInsertAdapter(database, 11)
                PlaylistSqlQuery(database, 4)
                secondary = PlaylistSqlQuery(database, 5)
                PlaylistSqlQuery(database, 6)
                tertiary = PlaylistSqlQuery(database, 7)
                PlaylistSqlQuery(database, 8)
                PlaylistSqlQuery(database, 9)
                PlaylistSqlQuery(database, 10)
                return
            }
        }
    }

    /**
     * Callback role used with kinds 15, 16, 17 and others. The activity goes to tertiary and the
     * main action to primary. The extra goes to secondary: a View, a Runnable or a nullable
     * fallback Runnable depending on kind, as onCancel2 and onActionComplete read it.
     */
    constructor(activity: BaseActivity, runnable: Runnable, extra: Any?, kind: Int) {
        this.kind = kind
        tertiary = activity
        primary = runnable
        secondary = extra
    }

    /**
     * Kind 19 works on one polynomial of 256 int coefficients in primary. The core supplies eta to
     * the pack, unpack and sampling methods, and its sampler in tertiary supplies the
     * extendable-output function that sampleEtaFromSeed reads.
     */
    constructor(core: DilithiumCore) {
        kind = 19
        primary = IntArray(256)
        secondary = core
        tertiary = core.sampler as StreamSampler
    }

    /**
     * Generic layout that stores the three values exactly as given. Roles with no dedicated
     * constructor, such as the byte-buffer image source (kind 7) or the key and parameter
     * builders, fill their slots through it.
     */
    constructor(first: Any?, second: Any?, third: Any?, kind: Int) {
        this.kind = kind
        primary = first
        secondary = second
        tertiary = third
    }

    /**
     * Kind 10 builds two lists in step with the masks list in tertiary: entry i of primary
     * animates mask i's path keyframes, and entry i of secondary animates its opacity. Code
     * reading them by index depends on all three lists having the same order and size.
     */
    constructor(masks: List<*>) {
        kind = 10
        tertiary = masks
        primary = ArrayList<Any?>(masks.size)
        secondary = ArrayList<Any?>(masks.size)
        for (i in 0 until masks.size) {
            @Suppress("UNCHECKED_CAST")
            val animations = primary as ArrayList<Any?>
            val path = (masks[i] as Mask).maskPath
            animations.add(ShapeKeyframeAnimation(path.keyframes))
            val opacity: AnimatableIntegerValue = (masks[i] as Mask).opacity
            @Suppress("UNCHECKED_CAST")
            (secondary as ArrayList<Any?>).add(opacity.createAnimation())
        }
    }

    /**
     * Kind 11 keeps both files in the no-backup files directory. primary holds JSON with both
     * halves of the key pair and secondary the public key alone in DER form. tertiary stays null
     * until loadKeyPair caches a pair that passed its check.
     */
    constructor(context: Context) {
        kind = 11
        primary = AtomicFile(File(context.noBackupFilesDir, "waveo_installation_ec_v1.json"))
        secondary = AtomicFile(File(context.noBackupFilesDir, "waveo_installation_public_v1.der"))
    }

    /**
     * Kind 25 serves resolveChannel. primary maps each known key to itself and secondary maps a
     * normalized form to its first key. The LRU cache memoizes normalizeKey results, and its size
     * is Math.max(128, 4096), that is 4096 entries.
     */
    constructor(channelKeys: HashMap<String, String>, normalizedKeys: HashMap<String, String>) {
        kind = 25
        primary = channelKeys
        secondary = normalizedKeys
        tertiary = LruCache<String, String>(Math.max(128, 4096))
    }

    constructor(kind: Int) {
        this.kind = kind
    }

    /**
     * Kind 21 is the AES-CMAC PRF. The key size is validated before anything else, and the FIPS
     * check runs before any cipher is created. The subkeys are derived once here so that compute
     * only has to XOR them into the final block.
     */
    constructor(key: ByteArray) {
        kind = 21
        Validators.validateAesKeySize(key.size)
        val spec = SecretKeySpec(key, "AES")
        primary = spec
        if (!com.google.crypto.tink.config.internal.TinkFipsUtil.AlgorithmFipsCompatibility.ALGORITHM_NOT_FIPS.isCompatible()) {
            Errors.raise("Can not use AES-CMAC in FIPS-mode.")
            throw NullPointerException()
        }
        val cipher = EngineFactory.CIPHER.getInstance("AES/ECB/NoPadding")
        // Mode 1 is Cipher.ENCRYPT_MODE. CMAC only ever runs the block cipher forward, both here
        // and in compute.
        cipher.init(1, spec)
        // CMAC subkeys derived from the encrypted zero block
        val firstSubkey = AesUtil.dbl(cipher.doFinal(ByteArray(16)))
        // The first subkey, dbl(L), is XORed into a final block that is exactly 16 bytes. The
        // second, dbl of the first, in tertiary, is XORed into a padded short final block. compute
        // depends on this order of the two slots.
        secondary = firstSubkey
        tertiary = AesUtil.dbl(firstSubkey)
    }

    /**
     * Kind 22 wraps a TypedArray. It owns the array until recycle is called, and no getter may be
     * used afterwards because each one reads secondary again.
     */
    constructor(context: Context, attributes: TypedArray) {
        kind = 22
        primary = context
        secondary = attributes
    }

    /**
     * Kind 6 pairs a fresh LocationState in tertiary with the context and location manager it will
     * be filled from.
     */
    constructor(context: Context, locationManager: LocationManager) {
        kind = 6
        tertiary = LocationState()
        primary = context
        secondary = locationManager
    }

    /**
     * Kind 8 layout: primary is the rewinder over the stream, secondary the array pool and
     * tertiary the parser list. This differs from kind 9, and getImageType and decodeBitmap cast
     * the slots accordingly. Both arguments are checked for null before they are stored.
     */
    constructor(source: InputStream, parsers: ArrayList<*>, pool: ArrayPool) {
        kind = 8
        Preconditions.checkNotNull(pool, "Argument must not be null")
        secondary = pool
        Preconditions.checkNotNull(parsers, "Argument must not be null")
        tertiary = parsers
        primary = InputStreamRewinder(source, pool)
    }

    /**
     * Kind 3 couples the future in secondary with an optional pending task in tertiary so that
     * cancel can stop both. primary gets a new, separate CompletableFuture.
     */
    constructor(result: CompletableFuture<*>, pending: Future<*>?) {
        kind = 3
        primary = CompletableFuture<Any?>()
        secondary = result
        tertiary = pending
    }

    /**
     * Kind 9 layout differs from kind 8: primary is the array pool, secondary the parser list and
     * tertiary the descriptor rewinder. getImageType's and decodeBitmap's default branches depend
     * on this order.
     */
    constructor(descriptor: ParcelFileDescriptor, parsers: ArrayList<*>, pool: ArrayPool) {
        kind = 9
        Preconditions.checkNotNull(pool, "Argument must not be null")
        primary = pool
        Preconditions.checkNotNull(parsers, "Argument must not be null")
        secondary = parsers
        tertiary = ParcelFileDescriptorRewinder(descriptor)
    }

    /**
     * Kind 27 holds the frame handler, the calling thread's Choreographer and a frame callback
     * adapter that points back at this instance. Choreographer.getInstance requires a thread with
     * a Looper, so this constructor must run on such a thread.
     */
    constructor(handler: FrameHandler) {
        kind = 27
        primary = handler
        secondary = Choreographer.getInstance()
        tertiary = FrameCallbackAdapter(this)
    }

    /**
     * Kind 23 keeps the last layout info per activity. The lock in secondary guards that map, and
     * the map holds activities weakly so finished ones can be collected.
     */
    constructor(tracker: LayoutTracker) {
        kind = 23
        primary = tracker
        secondary = ReentrantLock()
        tertiary = WeakHashMap<Activity, WindowLayoutInfo>()
    }

    /**
     * Kind 5 captures the toolbar's navigation icon and content description as they are at
     * construction. getThemeUpIndicator and setActionBarDescription(0) later hand back these
     * originals, not the current values.
     */
    constructor(toolbar: Toolbar) {
        kind = 5
        primary = toolbar
        secondary = toolbar.navigationIcon
        tertiary = toolbar.navigationContentDescription
    }

    private fun emptyHook() {}

    private fun emptyHookAlt() {}

    /**
     * Finds distinct channel keys and sources for the given ids. An id matches either a row's
     * sourceChannelId or, for rows with an empty sourceChannelId, its channel. The ids list is
     * expanded into two IN lists of equal length.
     */
    override fun getChannelsByIds(playlistId: Long, channelIds: ArrayList<String>): ArrayList<ProgramSummary> {
        val database: RoomDatabase = primary as AppDatabase_Impl
        // COALESCE(NULLIF(sourceChannelId, ''), channel) uses sourceChannelId when it is non-empty
        // and falls back to channel otherwise. Grouping on that expression plus sourceId yields
        // one row per key and source.
        val builder = StringBuilder("SELECT COALESCE(NULLIF(sourceChannelId, ''), channel) AS channel, NULL AS displayName, sourceId AS sourceId FROM epg WHERE playlistId = ? AND (sourceChannelId IN (")
        val size = channelIds.size
        appendPlaceholders(builder, size)
        builder.append(") OR (sourceChannelId = '' AND channel IN (")
        val size1 = channelIds.size
        appendPlaceholders(builder, size1)
        val query = RoomSQLiteQuery.acquire(builder.append("))) GROUP BY COALESCE(NULLIF(sourceChannelId, ''), channel), sourceId").toString(),
            size + 1 + size1)
        // Argument layout for n ids: 1 is playlistId, 2..n+1 is the first IN list and n+2..2n+1
        // the second. With 3 ids that is 7 arguments, and the second list starts at 5, which
        // matches size + 1 + size1 passed to acquire.
        query.bindLong(1, playlistId)
        var index = 2
        for (channelId in channelIds) {
            query.bindString(index, channelId)
            index++
        }
        index = size + 2
        for (channelId in channelIds) {
            query.bindString(index, channelId)
            index++
        }
        database.assertNotSuspendingTransaction()
        val cursor = database.query(query)
        try {
            val result = ArrayList<ProgramSummary>(cursor.count)
            while (cursor.moveToNext()) {
                val row = ProgramSummary()
                // Column 0, the channel key, goes into logoUrl; the always-NULL displayName goes
                // into title; sourceId goes into channelId, which is null when the column is NULL.
                row.logoUrl = cursor.getString(0)
                row.title = cursor.getString(1)
                if (cursor.isNull(2)) {
                    row.channelId = null
                } else {
                    row.channelId = cursor.getLong(2)
                }
                result.add(row)
            }
            return result
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * Returns every custom group entry of the user whose group has a lock row with isLocked = 1.
     * The join also matches userId, so another user's lock on the same groupId does not count.
     */
    override fun getLockedGroupEntries(userId: Long): ArrayList<CustomGroupEntryEntity> {
        val query = RoomSQLiteQuery.acquire("SELECT e.* FROM custom_group_entries e INNER JOIN group_locks l ON l.groupId = e.groupId AND l.userId = e.userId WHERE l.userId = ? AND l.isLocked = 1",
            1)
        query.bindLong(1, userId)
        val database: RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor = database.query(query)
        try {
            val idIndex = getColumnIndexOrThrow(cursor, "id")
            val groupIdIndex = getColumnIndexOrThrow(cursor, "groupId")
            val contentTypeIndex = getColumnIndexOrThrow(cursor, "contentType")
            val contentIdIndex = getColumnIndexOrThrow(cursor, "contentId")
            val playlistIdIndex = getColumnIndexOrThrow(cursor, "playlistId")
            val userIdIndex = getColumnIndexOrThrow(cursor, "userId")
            val addedAtIndex = getColumnIndexOrThrow(cursor, "addedAt")
            val positionIndex = getColumnIndexOrThrow(cursor, "position")
            val result = ArrayList<CustomGroupEntryEntity>(cursor.count)
            while (cursor.moveToNext()) {
                val entity = CustomGroupEntryEntity()
                entity.id = cursor.getLong(idIndex)
                entity.groupId = cursor.getLong(groupIdIndex)
                entity.contentType = cursor.getString(contentTypeIndex)
                entity.contentId = cursor.getLong(contentIdIndex)
                entity.playlistId = cursor.getLong(playlistIdIndex)
                entity.userId = cursor.getLong(userIdIndex)
                // A NULL addedAt is passed through to StringUtils.toDate as null, so that helper
                // decides how a missing timestamp is represented.
                entity.addedAt = StringUtils.toDate(if (cursor.isNull(addedAtIndex)) null else cursor.getLong(addedAtIndex))
                entity.position = cursor.getInt(positionIndex)
                result.add(entity)
            }
            return result
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * Same result shape as getChannelsByIds, but over a key range. Each key is tested as from <=
     * key < to, a half-open string range, against sourceChannelId or, when that is empty, against
     * channel. from and to are bound twice, once for each alternative.
     */
    override fun getChannelsInRange(playlistId: Long, from: String, to: String): ArrayList<ProgramSummary> {
        val query = RoomSQLiteQuery.acquire("SELECT COALESCE(NULLIF(sourceChannelId, ''), channel) AS channel, NULL AS displayName, sourceId AS sourceId FROM epg WHERE playlistId = ? AND ((sourceChannelId >= ? AND sourceChannelId < ?) OR (sourceChannelId = '' AND channel >= ? AND channel < ?)) GROUP BY COALESCE(NULLIF(sourceChannelId, ''), channel), sourceId",
            5)
        query.bindLong(1, playlistId)
        query.bindString(2, from)
        query.bindString(3, to)
        query.bindString(4, from)
        query.bindString(5, to)
        val database: RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor = database.query(query)
        try {
            val result = ArrayList<ProgramSummary>(cursor.count)
            while (cursor.moveToNext()) {
                val row = ProgramSummary()
                row.logoUrl = cursor.getString(0)
                row.title = cursor.getString(1)
                if (cursor.isNull(2)) {
                    row.channelId = null
                } else {
                    row.channelId = cursor.getLong(2)
                }
                result.add(row)
            }
            return result
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * COUNT(*) counts every row of the playlist. Without a row the method returns 0, though COUNT
     * always yields one row.
     */
    override fun countEntriesTotal(playlistId: Long): Int {
        val query = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM epg WHERE playlistId = ?", 1)
        query.bindLong(1, playlistId)
        val database: RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor = database.query(query)
        try {
            return if (cursor.moveToFirst()) cursor.getInt(0) else 0
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * Runs a caller-built query whose column set may vary. readEntity fills only the columns that
     * are present. The query is not released here because the caller owns it; only the cursor is
     * closed.
     */
    override fun findEntriesByQuery(query: SupportSQLiteQuery): ArrayList<EPGEntity> {
        val database: RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor = database.query(query)
        try {
            val result = ArrayList<EPGEntity>(cursor.count)
            while (cursor.moveToNext()) {
                result.add(readEntity(cursor))
            }
            return result
        } finally {
            cursor.close()
        }
    }

    /**
     * Like getChannelsByIds, but also groups by displayName and counts rows. A channel whose rows
     * carry several display names therefore yields one row per name. displayName is trimmed, and a
     * blank value becomes NULL before grouping.
     */
    override fun getChannelStatsByIds(playlistId: Long, channelIds: ArrayList<String>): ArrayList<EpgChannelCountRow> {
        val database: RoomDatabase = primary as AppDatabase_Impl
        val builder = StringBuilder("SELECT COALESCE(NULLIF(sourceChannelId, ''), channel) AS channel, NULLIF(TRIM(displayName), '') AS displayName, sourceId AS sourceId, COUNT(*) AS programCount FROM epg WHERE playlistId = ? AND (sourceChannelId IN (")
        val size = channelIds.size
        appendPlaceholders(builder, size)
        builder.append(") OR (sourceChannelId = '' AND channel IN (")
        val size1 = channelIds.size
        appendPlaceholders(builder, size1)
        val query = RoomSQLiteQuery.acquire(builder.append("))) GROUP BY COALESCE(NULLIF(sourceChannelId, ''), channel), sourceId, displayName")
                .toString(),
            size + 1 + size1)
        query.bindLong(1, playlistId)
        var index = 2
        for (channelId in channelIds) {
            query.bindString(index, channelId)
            index++
        }
        index = size + 2
        for (channelId in channelIds) {
            query.bindString(index, channelId)
            index++
        }
        database.assertNotSuspendingTransaction()
        val cursor = database.query(query)
        try {
            val result = ArrayList<EpgChannelCountRow>(cursor.count)
            while (cursor.moveToNext()) {
                val row = EpgChannelCountRow()
                row.channel = cursor.getString(0)
                row.displayName = cursor.getString(1)
                if (cursor.isNull(2)) {
                    row.sourceId = null
                } else {
                    row.sourceId = cursor.getLong(2)
                }
                // programCount is COUNT(*) for that channel key, source and display-name group.
                row.programCount = cursor.getInt(3)
                result.add(row)
            }
            return result
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * Counts programmes per channel key, skipping rows with a NULL or empty channel. The key
     * prefers sourceChannelId, so rows filed under one sourceChannelId but different channel
     * values merge into one count.
     */
    override fun getProgramCountsByChannel(playlistId: Long): ArrayList<ChannelProgramCount> {
        val query = RoomSQLiteQuery.acquire("SELECT COALESCE(NULLIF(sourceChannelId, ''), channel) AS channel, COUNT(*) AS programCount FROM epg WHERE playlistId = ? AND channel IS NOT NULL AND channel != '' GROUP BY COALESCE(NULLIF(sourceChannelId, ''), channel)",
            1)
        query.bindLong(1, playlistId)
        val database: RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor = database.query(query)
        try {
            val result = ArrayList<ChannelProgramCount>(cursor.count)
            while (cursor.moveToNext()) {
                val row = ChannelProgramCount()
                row.channel = cursor.getString(0)
                row.programCount = cursor.getInt(1)
                result.add(row)
            }
            return result
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * Needs the kind 28 layout: tertiary is the shared statement bound as userId then playlistId.
     * The statement is bound before the transaction starts and released in the outer finally, even
     * when executeUpdateDelete throws.
     */
    override fun clearContinueWatching(userId: Long, playlistId: Long) {
        val database: RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val statementFactory: androidx.room.SharedSQLiteStatement = tertiary as SqlStatementProvider
        val statement: SupportSQLiteStatement = statementFactory.acquire()
        statement.bindLong(1, userId)
        statement.bindLong(2, playlistId)
        try {
            database.beginTransaction()
            try {
                statement.executeUpdateDelete()
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
        } finally {
            statementFactory.release(statement)
        }
    }

    /**
     * Returns the navigation icon captured at construction (kind 5), which may be null.
     */
    override fun getThemeUpIndicator(): Drawable? {
        return secondary as Drawable?
    }

    /**
     * Resource id 0 means no description was given, so the description captured at construction is
     * restored instead of loading resource 0.
     */
    override fun setActionBarDescription(resId: Int) {
        val toolbar = primary as Toolbar
        if (resId == 0) {
            toolbar.setNavigationContentDescription(tertiary as CharSequence?)
            return
        }
        toolbar.setNavigationContentDescription(resId)
    }

    /**
     * Binding order is playlistId, start, stop, as the default-kind statement in secondary
     * expects. The row count is read inside the transaction but returned only after the statement
     * has been released.
     */
    override fun deleteEntriesOutside(playlistId: Long, start: String, stop: String): Int {
        val database: RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val statementFactory: androidx.room.SharedSQLiteStatement = secondary as PlaylistSqlQuery
        val statement: SupportSQLiteStatement = statementFactory.acquire()
        statement.bindLong(1, playlistId)
        statement.bindString(2, start)
        statement.bindString(3, stop)
        val changed: Int
        try {
            database.beginTransaction()
            try {
                changed = statement.executeUpdateDelete()
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
        } finally {
            statementFactory.release(statement)
        }
        return changed
    }

    /**
     * Lists the user's lock rows with isLocked = 1 across all playlists. The integer column
     * becomes a Boolean by comparing it with 0.
     */
    override fun getLockedCategories(userId: Long): ArrayList<GroupLockEntity> {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM group_locks WHERE userId = ? AND isLocked = 1", 1)
        query.bindLong(1, userId)
        val database: RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor = database.query(query)
        try {
            val userIdIndex = getColumnIndexOrThrow(cursor, "userId")
            val playlistIdIndex = getColumnIndexOrThrow(cursor, "playlistId")
            val groupIdIndex = getColumnIndexOrThrow(cursor, "groupId")
            val isLockedIndex = getColumnIndexOrThrow(cursor, "isLocked")
            val result = ArrayList<GroupLockEntity>(cursor.count)
            while (cursor.moveToNext()) {
                val entity = GroupLockEntity()
                entity.userId = cursor.getLong(userIdIndex)
                entity.playlistId = cursor.getLong(playlistIdIndex)
                entity.groupId = cursor.getLong(groupIdIndex)
                entity.isLocked = cursor.getInt(isLockedIndex) != 0
                result.add(entity)
            }
            return result
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * Combines channels that sit directly in a locked group with channels added as LIVE entries to
     * a locked custom group. UNION drops duplicate (playlistId, tvgId, group) rows. Both halves
     * filter by the same user, so userId is bound twice.
     */
    override fun getLockedChannels(userId: Long): ArrayList<LockedChannel> {
        val query = RoomSQLiteQuery.acquire("SELECT c.playlistId, c.tvgId, l.groupId AS blockingGroupId FROM chaines_tv c INNER JOIN group_locks l ON l.groupId = c.groupId AND l.userId = c.userId WHERE l.userId = ? AND l.isLocked = 1 UNION SELECT c.playlistId, c.tvgId, l.groupId AS blockingGroupId FROM chaines_tv c INNER JOIN custom_group_entries e ON e.contentId = c.id AND e.playlistId = c.playlistId AND e.userId = c.userId INNER JOIN group_locks l ON l.groupId = e.groupId AND l.userId = e.userId WHERE l.userId = ? AND l.isLocked = 1 AND e.contentType = 'LIVE'",
            2)
        query.bindLong(1, userId)
        query.bindLong(2, userId)
        val database: RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor = database.query(query)
        try {
            val result = ArrayList<LockedChannel>(cursor.count)
            while (cursor.moveToNext()) {
                val row = LockedChannel()
                row.playlistId = cursor.getLong(0)
                row.tvgId = cursor.getString(1)
                row.blockingGroupId = cursor.getLong(2)
                result.add(row)
            }
            return result
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * One page of up to 100 matches, newest start first, with id breaking ties. searchMode 1
     * matches titles only, 2 descriptions only, and any other value either field. pattern is used
     * as given by LIKE, so the caller supplies any % wildcards.
     */
    override fun searchEntries(searchMode: Int, offset: Int, playlistId: Long, pattern: String): ArrayList<EPGEntity> {
        // A row passes the source filter in any of these cases: it has no positive sourceId; its
        // source is enabled for this playlist; or the playlist has no source rows at all, so an
        // unconfigured playlist shows everything.
        val query = RoomSQLiteQuery.acquire("SELECT e.* FROM epg e WHERE e.playlistId = ? AND ((? != 2 AND e.title LIKE ?) OR (? != 1 AND e.`desc` LIKE ?)) AND (e.sourceId IS NULL OR e.sourceId <= 0 OR EXISTS (SELECT 1 FROM playlist_epg_source s WHERE s.sourceId = e.sourceId AND s.playlistId = ? AND s.enabled = 1) OR NOT EXISTS (SELECT 1 FROM playlist_epg_source s WHERE s.playlistId = ?)) ORDER BY e.start DESC, e.id DESC LIMIT ? OFFSET ?",
            9)
        query.bindLong(1, playlistId)
        // The mode is bound twice, once as the title guard and once as the description guard.
        // Example: mode 2 makes (? != 2) false, which disables the title test and leaves only the
        // desc LIKE.
        val mode = searchMode.toLong()
        query.bindLong(2, mode)
        query.bindString(3, pattern)
        query.bindLong(4, mode)
        query.bindString(5, pattern)
        query.bindLong(6, playlistId)
        query.bindLong(7, playlistId)
        query.bindLong(8, 100)
        query.bindLong(9, offset.toLong())
        val database: RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor = database.query(query)
        try {
            val idIndex = getColumnIndexOrThrow(cursor, "id")
            val playlistIdIndex = getColumnIndexOrThrow(cursor, "playlistId")
            val sourceIdIndex = getColumnIndexOrThrow(cursor, "sourceId")
            val sourceChannelIdIndex = getColumnIndexOrThrow(cursor, "sourceChannelId")
            val channelIndex = getColumnIndexOrThrow(cursor, "channel")
            val displayNameIndex = getColumnIndexOrThrow(cursor, "displayName")
            val titleIndex = getColumnIndexOrThrow(cursor, "title")
            val descIndex = getColumnIndexOrThrow(cursor, "desc")
            val iconIndex = getColumnIndexOrThrow(cursor, "icon")
            val startIndex = getColumnIndexOrThrow(cursor, "start")
            val stopIndex = getColumnIndexOrThrow(cursor, "stop")
            val isEmptyIndex = getColumnIndexOrThrow(cursor, "isEmpty")
            val durationIndex = getColumnIndexOrThrow(cursor, "durationMinutes")
            val startPositionIndex = getColumnIndexOrThrow(cursor, "startPosition")
            val categoryIndex = getColumnIndexOrThrow(cursor, "category")
            val result = ArrayList<EPGEntity>(cursor.count)
            while (cursor.moveToNext()) {
                val entity = EPGEntity()
                // Column-to-field mapping shared by every full-row reader here: playlistId goes to
                // channelId, sourceId to timestamp, sourceChannelId to searchTitle, channel to
                // channelKey, displayName to subtitle, title to programName, desc to description,
                // icon to extra, start and stop to startTime and endTime, isEmpty to favorite and
                // startPosition to flags.
                entity.id = cursor.getLong(idIndex)
                if (cursor.isNull(playlistIdIndex)) {
                    entity.channelId = null
                } else {
                    entity.channelId = cursor.getLong(playlistIdIndex)
                }
                if (cursor.isNull(sourceIdIndex)) {
                    entity.timestamp = null
                } else {
                    entity.timestamp = cursor.getLong(sourceIdIndex)
                }
                entity.searchTitle = cursor.getString(sourceChannelIdIndex)
                entity.channelKey = cursor.getString(channelIndex)
                entity.subtitle = cursor.getString(displayNameIndex)
                entity.programName = cursor.getString(titleIndex)
                entity.description = cursor.getString(descIndex)
                entity.extra = cursor.getString(iconIndex)
                entity.startTime = cursor.getString(startIndex)
                entity.endTime = cursor.getString(stopIndex)
                entity.favorite = cursor.getInt(isEmptyIndex) != 0
                entity.durationMinutes = cursor.getInt(durationIndex)
                entity.flags = cursor.getInt(startPositionIndex)
                entity.category = cursor.getString(categoryIndex)
                result.add(entity)
            }
            return result
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * Builds an AesCmacKey from parameters in primary, key bytes in secondary and an optional id
     * requirement in tertiary. Checks run in order: both present, sizes equal, then the variant
     * must agree with the id requirement. Each failure goes to Errors.raise and returns null.
     */
    fun buildCmacKey(): AesCmacKey? {
        val parameters = primary as AesCmacParameters?
        if (parameters != null) {
            val keyBytes = secondary as SecretBytes?
            if (keyBytes != null) {
                if (parameters.keySizeBytes == keyBytes.size()) {
                    val variant = parameters.variant
                    val noPrefix = AesCmacParameters.Variant.NO_PREFIX
                    // A prefixed variant (TINK, LEGACY or CRUNCHY) needs an id; NO_PREFIX must
                    // have none. Otherwise control falls through to the error after the block.
                    if (variant != noPrefix && (tertiary as Int?) == null) {
                        Errors.raise("Cannot create key without ID requirement with parameters with ID requirement")
                        return null
                    }
                    if (variant != noPrefix || (tertiary as Int?) == null) {
                        val prefix: Bytes
                        if (variant == noPrefix) {
                            prefix = Bytes.copyFrom(ByteArray(0))
                        } else if (variant != AesCmacParameters.Variant.LEGACY && variant != AesCmacParameters.Variant.CRUNCHY) {
                            if (variant != AesCmacParameters.Variant.TINK) {
                                Errors.raiseWith((primary as AesCmacParameters).variant, "Unknown AesCmacParametersParameters.Variant: ")
                                return null
                            }
                            // TINK output prefix layout: one marker byte 1, then the id as 4
                            // big-endian bytes from ByteBuffer's default order. Example: id 1
                            // gives 01 00 00 00 01. LEGACY and CRUNCHY use marker 0 instead.
                            prefix = Bytes.copyFrom(ByteBuffer.allocate(5).put(1.toByte()).putInt(tertiary as Int).array())
                        } else {
                            prefix = Bytes.copyFrom(ByteBuffer.allocate(5).put(0.toByte()).putInt(tertiary as Int).array())
                        }
                        return AesCmacKey.builder().setParameters(primary as AesCmacParameters).setAesKeyBytes(keyBytes).setIdRequirement(tertiary as Int?).build()
                    }
                    Errors.raise("Cannot create key with ID requirement with parameters without ID requirement")
                    return null
                }
                Errors.raise("Key size mismatch")
                return null
            }
        }
        Errors.raise("Cannot build without parameters and/or key material")
        return null
    }

    /**
     * Needs all three slots set: key size in tertiary, tag size in primary and variant in
     * secondary. The first missing one, checked in that order, is reported and null is returned.
     */
    fun buildCmacParameters(): AesCmacParameters? {
        val keySize = tertiary as Int?
        if (keySize != null) {
            if ((primary as Int?) != null) {
                if ((secondary as AesCmacParameters.Variant?) != null) {
                    return AesCmacParameters.builder().setKeySizeBytes(keySize).setTagSizeBytes(primary as Int).setVariant(secondary as AesCmacParameters.Variant).build()
                }
                Errors.raise("variant not set")
            } else {
                Errors.raise("tag size not set")
            }
        } else {
            Errors.raise("key size not set")
        }
        return null
    }

    /**
     * Same validation sequence as buildCmacKey, applied to HMAC parameters and key bytes.
     */
    fun buildHmacKey(): HmacKey? {
        val parameters = primary as HmacParameters?
        if (parameters != null) {
            val keyBytes = secondary as SecretBytes?
            if (keyBytes != null) {
                if (parameters.keySizeBytes == keyBytes.size()) {
                    val variant = parameters.variant
                    val noPrefix = HmacParameters.Variant.NO_PREFIX
                    if (variant != noPrefix && (tertiary as Int?) == null) {
                        Errors.raise("Cannot create key without ID requirement with parameters with ID requirement")
                        return null
                    }
                    if (variant != noPrefix || (tertiary as Int?) == null) {
                        val prefix: Bytes
                        if (variant == noPrefix) {
                            prefix = Bytes.copyFrom(ByteArray(0))
                        } else if (variant != HmacParameters.Variant.LEGACY && variant != HmacParameters.Variant.CRUNCHY) {
                            if (variant != HmacParameters.Variant.TINK) {
                                Errors.raiseWith((primary as HmacParameters).variant, "Unknown HmacParameters.Variant: ")
                                return null
                            }
                            prefix = Bytes.copyFrom(ByteBuffer.allocate(5).put(1.toByte()).putInt(tertiary as Int).array())
                        } else {
                            prefix = Bytes.copyFrom(ByteBuffer.allocate(5).put(0.toByte()).putInt(tertiary as Int).array())
                        }
                        return HmacKey.builder().setParameters(primary as HmacParameters).setKeyBytes(keyBytes).setIdRequirement(tertiary as Int?).build()
                    }
                    Errors.raise("Cannot create key with ID requirement with parameters without ID requirement")
                    return null
                }
                Errors.raise("Key size mismatch")
                return null
            }
        }
        Errors.raise("Cannot build without parameters and/or key material")
        return null
    }

    /**
     * Kind 3. The main future is cancelled with interruption. The pending future is cancelled only
     * when present and not yet finished, so a task that already completed is left alone.
     */
    fun cancel() {
        (secondary as CompletableFuture<*>).cancel(true)
        val pending = tertiary as Future<*>?
        if (pending != null && !pending.isDone) {
            pending.cancel(true)
        }
    }

    /**
     * Kind 7 decodes from a ByteBuffer in primary, kind 8 from the stream rewinder in primary, and
     * every other kind from the descriptor rewinder in tertiary, the kind 9 layout. Each rewinds
     * first so decoding starts at byte 0.
     */
    fun decodeBitmap(options: BitmapFactory.Options): Bitmap? {
        when (kind) {
            7 -> {
                // The buffer is rewound before decoding, so header probing by getImageType does
                // not leave the position past the start.
                val buffer = ByteBufferUtil.rewind(primary as ByteBuffer)
                return BitmapFactory.decodeStream(ByteBufferUtil.toStream(buffer), null, options)
            }
            8 -> {
                // The stream was already read during header parsing. rewindAndGet moves it back so
                // the decoder sees the image from the start.
                val stream = (primary as InputStreamRewinder).rewindAndGet()
                return BitmapFactory.decodeStream(stream, null, options)
            }
            else -> return BitmapFactory.decodeFileDescriptor((tertiary as ParcelFileDescriptorRewinder).rewindAndGet()
                .fileDescriptor, null, options)
        }
    }

    /**
     * Prefers AppCompat's loader for a referenced resource so themed color state lists resolve. It
     * falls back to the TypedArray's own lookup when the attribute is absent, is an inline value
     * (resource id 0), or AppCompat returns null.
     */
    fun getColorStateList(index: Int): ColorStateList? {
        val attributes = secondary as TypedArray
        if (attributes.hasValue(index)) {
            val resourceId = attributes.getResourceId(index, 0)
            if (resourceId != 0) {
                val colorStateList = AppCompatResources.getColorStateList(primary as Context, resourceId)
                if (colorStateList != null) {
                    return colorStateList
                }
            }
        }
        return attributes.getColorStateList(index)
    }

    /**
     * Same preference as getColorStateList: a referenced drawable goes through AppCompatResources,
     * and an inline or absent value falls back to the TypedArray.
     */
    fun getDrawable(index: Int): Drawable? {
        val attributes = secondary as TypedArray
        if (attributes.hasValue(index)) {
            val resourceId = attributes.getResourceId(index, 0)
            if (resourceId != 0) {
                return AppCompatResources.getDrawable(primary as Context, resourceId)
            }
        }
        return attributes.getDrawable(index)
    }

    /**
     * Unlike getDrawable, this returns null when the attribute is missing or not a resource
     * reference. The manager lookup runs while holding the manager's monitor.
     */
    fun getDrawableIfDefined(index: Int): Drawable? {
        if ((secondary as TypedArray).hasValue(index)) {
            val resourceId = (secondary as TypedArray).getResourceId(index, 0)
            if (resourceId != 0) {
                val manager = AppCompatDrawableManager.get()
                val context = primary as Context
                val drawable: Drawable?
                synchronized(manager) {
                    drawable = manager.getDrawable(context, resourceId)
                }
                return drawable
            }
        }
        return null
    }

    /**
     * Returns null when the attribute is not a resource reference or the context is restricted.
     * One TypedValue is created on the first call and reused in tertiary for later lookups. The
     * callback is handed to ResourcesCompat.getFont with the resolved id.
     */
    fun getFont(index: Int, style: Int, callback: ResourcesCompat.FontCallback): Typeface? {
        val resourceId = (secondary as TypedArray).getResourceId(index, 0)
        if (resourceId != 0) {
            if ((tertiary as TypedValue?) == null) {
                tertiary = TypedValue()
            }
            val context = primary as Context
            val value = tertiary as TypedValue
            if (!context.isRestricted) {
                return ResourcesCompat.getFont(context, resourceId, value, style, callback)
            }
        }
        return null
    }

    /**
     * Probes image type for kinds 7, 8 and 9. Each parser is given the data from the beginning,
     * and the first type other than UNKNOWN is returned.
     */
    @Throws(IOException::class)
    fun getImageType(): ImageHeaderParser.ImageType? {
        when (kind) {
            7 -> return ImageHeaderParserUtils.getType(secondary as List<ImageHeaderParser>, ByteBufferUtil.rewind(primary as ByteBuffer))
            8 -> {
                val parsers = tertiary as List<ImageHeaderParser>
                val stream = (primary as InputStreamRewinder).rewindAndGet()
                return ImageHeaderParserUtils.getType(parsers, stream, secondary as ArrayPool)
            }
            else -> {
                // Kind 9 has no helper call: for each parser it reopens a buffered stream on the
                // rewound descriptor, lets the parser read, then releases the buffer and rewinds.
                // The next parser or a later decode therefore starts at offset 0.
                val parsers = secondary as List<*>
                val rewinder = tertiary as ParcelFileDescriptorRewinder
                val pool = primary as ArrayPool
                val size = parsers.size
                var index = 0
                while (true) {
                    if (index >= size) {
                        // Every parser returned UNKNOWN, or the list was empty, so UNKNOWN is
                        // returned.
                        return ImageHeaderParser.ImageType.UNKNOWN
                    }
                    val parser = parsers[index] as ImageHeaderParser
                    var stream: RecyclableBufferedInputStream? = null
                    val type: ImageHeaderParser.ImageType?
                    try {
                        stream = RecyclableBufferedInputStream(FileInputStream(rewinder.rewindAndGet().fileDescriptor), pool)
                        type = parser.getType(stream)
                    } catch (e: Throwable) {
                        // On a parser error the pooled buffer is still released and the descriptor
                        // rewound before the exception propagates, so the pool and the file
                        // position stay usable.
                        stream?.release()
                        rewinder.rewindAndGet()
                        throw e
                    }
                    stream?.release()
                    rewinder.rewindAndGet()
                    if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                        return type
                    }
                    index++
                }
            }
        }
    }

    /**
     * Returns the programme airing at time on channel. Bounds are inclusive on both ends (start <=
     * time <= stop), and the latest start wins when programmes overlap. Comparison is on the
     * stored strings, so time must use the same format as the start and stop columns.
     */
    override fun getEntry(playlistId: Long, channel: String, time: String): EPGEntity? {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM epg WHERE playlistId = ? AND channel = ? AND start <= ? AND stop >= ? ORDER BY start DESC LIMIT 1",
            4)
        query.bindLong(1, playlistId)
        query.bindString(2, channel)
        query.bindString(3, time)
        query.bindString(4, time)
        val database: RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor = database.query(query)
        try {
            val idIndex = getColumnIndexOrThrow(cursor, "id")
            val playlistIdIndex = getColumnIndexOrThrow(cursor, "playlistId")
            val sourceIdIndex = getColumnIndexOrThrow(cursor, "sourceId")
            val sourceChannelIdIndex = getColumnIndexOrThrow(cursor, "sourceChannelId")
            val channelIndex = getColumnIndexOrThrow(cursor, "channel")
            val displayNameIndex = getColumnIndexOrThrow(cursor, "displayName")
            val titleIndex = getColumnIndexOrThrow(cursor, "title")
            val descIndex = getColumnIndexOrThrow(cursor, "desc")
            val iconIndex = getColumnIndexOrThrow(cursor, "icon")
            val startIndex = getColumnIndexOrThrow(cursor, "start")
            val stopIndex = getColumnIndexOrThrow(cursor, "stop")
            val isEmptyIndex = getColumnIndexOrThrow(cursor, "isEmpty")
            val durationIndex = getColumnIndexOrThrow(cursor, "durationMinutes")
            val startPositionIndex = getColumnIndexOrThrow(cursor, "startPosition")
            val categoryIndex = getColumnIndexOrThrow(cursor, "category")
            val entity: EPGEntity?
            if (cursor.moveToFirst()) {
                entity = EPGEntity()
                entity.id = cursor.getLong(idIndex)
                if (cursor.isNull(playlistIdIndex)) {
                    entity.channelId = null
                } else {
                    entity.channelId = cursor.getLong(playlistIdIndex)
                }
                if (cursor.isNull(sourceIdIndex)) {
                    entity.timestamp = null
                } else {
                    entity.timestamp = cursor.getLong(sourceIdIndex)
                }
                entity.searchTitle = cursor.getString(sourceChannelIdIndex)
                entity.channelKey = cursor.getString(channelIndex)
                entity.subtitle = cursor.getString(displayNameIndex)
                entity.programName = cursor.getString(titleIndex)
                entity.description = cursor.getString(descIndex)
                entity.extra = cursor.getString(iconIndex)
                entity.startTime = cursor.getString(startIndex)
                entity.endTime = cursor.getString(stopIndex)
                entity.favorite = cursor.getInt(isEmptyIndex) != 0
                entity.durationMinutes = cursor.getInt(durationIndex)
                entity.flags = cursor.getInt(startPositionIndex)
                entity.category = cursor.getString(categoryIndex)
            } else {
                entity = null
            }
            return entity
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * Returns the cached or stored pair when it passes loadKeyPair's check. Otherwise it generates
     * a P-256 (secp256r1) pair and stores both halves in primary as base64url JSON without
     * padding. Being synchronized on this instance, it cannot race loadKeyPair or a second
     * generation.
     */
    @Synchronized
    fun getOrCreateKeyPair(): KeyPair? {
        val existing = loadKeyPair()
        if (existing != null) {
            return existing
        }
        val json = JSONObject()
        // Generation, encoding and opening the atomic write share one try: any failure up to here
        // returns null with nothing changed on disk. The FileOutputStream from startWrite becomes
        // the value of the try.
        val stream: FileOutputStream = try {
            val generator = KeyPairGenerator.getInstance("EC")
            generator.initialize(ECGenParameterSpec("secp256r1"))
            val pair = generator.generateKeyPair()
            json.put("public",
                Base64.getUrlEncoder().withoutPadding().encodeToString(pair.public.encoded))
            json.put("private",
                Base64.getUrlEncoder().withoutPadding().encodeToString(pair.private.encoded))
            (primary as AtomicFile).startWrite()
        } catch (e: Exception) {
            return null
        }
        // finishWrite commits the new file. On a write error failWrite discards it, so the earlier
        // file contents, if any, stay in place.
        try {
            stream.write(json.toString().toByteArray(StandardCharsets.UTF_8))
            (primary as AtomicFile).finishWrite(stream)
        } catch (e: Exception) {
            (primary as AtomicFile).failWrite(stream)
            return null
        }
        // Reads the file back instead of returning the generated pair, so the caller gets a pair
        // that has passed the sign-and-verify check and is now cached in tertiary.
        return try {
            loadKeyPair()
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Default kind: tertiary is the shared delete statement, bound with playlistId only. The
     * number of deleted rows is not returned.
     */
    override fun deleteEntriesForPlaylist(playlistId: Long) {
        val database: RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val statementFactory: androidx.room.SharedSQLiteStatement = tertiary as PlaylistSqlQuery
        val statement: SupportSQLiteStatement = statementFactory.acquire()
        statement.bindLong(1, playlistId)
        try {
            database.beginTransaction()
            try {
                statement.executeUpdateDelete()
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
        } finally {
            statementFactory.release(statement)
        }
    }

    /**
     * Kind 15 posts an action for the View in secondary onto that view's message queue instead of
     * running inline. Kind 16 and the default branch run secondary directly and fail if it is
     * null. Kind 17 treats a null secondary as nothing to do.
     */
    override fun onCancel2() {
        when (kind) {
            15 -> {
                val view = secondary as View
                view.post(ViewActionRunnable(view, 12))
                return
            }
            16 -> {
                (secondary as Runnable).run()
                return
            }
            17 -> {
                val action = secondary as Runnable?
                action?.run()
                return
            }
            else -> {
                (secondary as Runnable).run()
                return
            }
        }
    }

    /**
     * Every distinct channel key and source of the playlist. Rows with a NULL or empty channel are
     * skipped, even when sourceChannelId is set. Same result mapping as getChannelsByIds.
     */
    override fun getChannels(playlistId: Long): ArrayList<ProgramSummary> {
        val query = RoomSQLiteQuery.acquire("SELECT COALESCE(NULLIF(sourceChannelId, ''), channel) AS channel, NULL AS displayName, sourceId AS sourceId FROM epg WHERE playlistId = ? AND channel IS NOT NULL AND channel != '' GROUP BY COALESCE(NULLIF(sourceChannelId, ''), channel), sourceId",
            1)
        query.bindLong(1, playlistId)
        val database: RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor = database.query(query)
        try {
            val result = ArrayList<ProgramSummary>(cursor.count)
            while (cursor.moveToNext()) {
                val row = ProgramSummary()
                row.logoUrl = cursor.getString(0)
                row.title = cursor.getString(1)
                if (cursor.isNull(2)) {
                    row.channelId = null
                } else {
                    row.channelId = cursor.getLong(2)
                }
                result.add(row)
            }
            return result
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * Picks the converter by drawable type. A BitmapDrawable's bitmap is wrapped with the pool in
     * primary and converted by the transcoder in secondary. A GifDrawable goes to the transcoder
     * in tertiary. Any other drawable yields null.
     */
    override fun transcode(resource: Resource<Drawable>, options: Options): Resource<ByteArray>? {
        val drawable = resource.get() as Drawable
        if (drawable is BitmapDrawable) {
            return (secondary as BitmapBytesTranscoder).transcode(BitmapResource.obtain(drawable.bitmap, primary as BitmapPool)!!, options)
        }
        if (drawable is GifDrawable) {
            @Suppress("UNCHECKED_CAST")
            return (tertiary as GifDrawableBytesTranscoder).transcode(resource as Resource<GifDrawable>, options)
        }
        return null
    }

    /**
     * Returns programmes overlapping the window (stop > start and start < stop) for the named
     * channels. The first SELECT matches by channel. The UNION ALL branch matches by
     * sourceChannelId but excludes rows whose channel is already in the list, so no row appears
     * twice.
     */
    override fun getEntriesByNames(playlistId: Long, start: String, stop: String, names: List<String>?): ArrayList<EPGEntity> {
        val database: RoomDatabase = primary as AppDatabase_Impl
        val builder = StringBuilder("SELECT id, playlistId, sourceId, sourceChannelId, channel, title, `start`, `stop`, isEmpty, durationMinutes, startPosition FROM epg WHERE playlistId = ? AND channel IN (")
        val count1: Int
        // A null list still gets one placeholder bound to NULL. IN (NULL) never matches and NOT IN
        // (NULL) is never true, so only the second branch's channel IS NULL rows could come back,
        // and they also need sourceChannelId IN (NULL), so the result is empty.
        if (names == null) {
            count1 = 1
        } else {
            count1 = names.size
        }
        appendPlaceholders(builder, count1)
        builder.append(") AND stop > ")
        builder.append("?")
        builder.append(" AND start < ")
        ConcatAndHash.appendFour(builder, "?",
            " UNION ALL SELECT id, playlistId, sourceId, sourceChannelId, channel, title, `start`, `stop`, isEmpty, durationMinutes, startPosition FROM epg WHERE playlistId = ",
            "?", " AND sourceChannelId IN (")
        val count2: Int
        if (names == null) {
            count2 = 1
        } else {
            count2 = names.size
        }
        appendPlaceholders(builder, count2)
        builder.append(") AND stop > ")
        builder.append("?")
        builder.append(" AND start < ")
        builder.append("?")
        builder.append(" AND (channel IS NULL OR channel NOT IN (")
        val count3: Int
        if (names == null) {
            count3 = 1
        } else {
            count3 = names.size
        }
        appendPlaceholders(builder, count3)
        val sql = builder.append("))").toString()
        // With n placeholders per list the query has 3n + 6 arguments. Example n = 2: playlistId
        // 1, names 2-3, start 4, stop 5, playlistId 6, names 7-8, start 9, stop 10, names 11-12.
        // afterFirst is n + 6, so count2 + afterFirst + count3 = 12.
        val afterFirst = count1 + 6
        val query = RoomSQLiteQuery.acquire(sql, count2 + afterFirst + count3)
        query.bindLong(1, playlistId)
        if (names == null) {
            query.bindNull(2)
        } else {
            var index = 2
            for (name in names) {
                query.bindString(index, name)
                index++
            }
        }
        query.bindString(count1 + 2, start)
        query.bindString(count1 + 3, stop)
        query.bindLong(count1 + 4, playlistId)
        val secondStart = count1 + 5
        if (names == null) {
            query.bindNull(secondStart)
        } else {
            var index = secondStart
            for (name in names) {
                query.bindString(index, name)
                index++
            }
        }
        // secondStart + count1 is 2n + 5 and afterFirst + count1 is 2n + 6, the second window's
        // start and stop. The last list begins at 2n + 7.
        query.bindString(secondStart + count1, start)
        query.bindString(afterFirst + count1, stop)
        var index = count1 + 7 + count1
        if (names == null) {
            query.bindNull(index)
        } else {
            for (name in names) {
                query.bindString(index, name)
                index++
            }
        }
        database.assertNotSuspendingTransaction()
        val cursor = database.query(query)
        try {
            val result = ArrayList<EPGEntity>(cursor.count)
            while (cursor.moveToNext()) {
                val entity = EPGEntity()
                // Columns are read by position and must follow the SELECT list: desc, icon,
                // displayName and category are not selected, so those fields keep EPGEntity's
                // defaults.
                entity.id = cursor.getLong(0)
                if (cursor.isNull(1)) {
                    entity.channelId = null
                } else {
                    entity.channelId = cursor.getLong(1)
                }
                if (cursor.isNull(2)) {
                    entity.timestamp = null
                } else {
                    entity.timestamp = cursor.getLong(2)
                }
                entity.searchTitle = cursor.getString(3)
                entity.channelKey = cursor.getString(4)
                entity.programName = cursor.getString(5)
                entity.startTime = cursor.getString(6)
                entity.endTime = cursor.getString(7)
                entity.favorite = cursor.getInt(8) != 0
                entity.durationMinutes = cursor.getInt(9)
                entity.flags = cursor.getInt(10)
                result.add(entity)
            }
            return result
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * Kind 23. The per-activity cache is checked and updated under the lock. Listeners whose
     * activity matches are then notified outside it.
     */
    fun onLayoutChanged(activity: Activity, info: WindowLayoutInfo) {
        @Suppress("UNCHECKED_CAST")
        val lastInfos = tertiary as WeakHashMap<Activity, WindowLayoutInfo>
        val lock = secondary as ReentrantLock
        lock.lock()
        try {
            // An equal WindowLayoutInfo for the same activity is a no-op, so repeated identical
            // reports never reach listeners.
            if (info == lastInfos[activity]) {
                return
            }
            lastInfos.put(activity, info)
        } finally {
            lock.unlock()
        }
        @Suppress("UNCHECKED_CAST")
        for (listener in ((primary as LayoutTracker).registry as ListenerRegistry).listeners as CopyOnWriteArrayList<ActivityListener>) {
            if (listener.activity != activity) {
                continue
            }
            listener.lastInfo = info
            listener.callback.accept(info)
        }
    }

    /**
     * Kind 28 layout: secondary is the shared statement, bound as userId, playlistId, streamId.
     * This is the three-argument counterpart of clearContinueWatching.
     */
    override fun removeContinueWatching(userId: Long, playlistId: Long, streamId: String) {
        val database: RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val statementFactory: androidx.room.SharedSQLiteStatement = secondary as SqlStatementProvider
        val statement: SupportSQLiteStatement = statementFactory.acquire()
        statement.bindLong(1, userId)
        statement.bindLong(2, playlistId)
        statement.bindString(3, streamId)
        try {
            database.beginTransaction()
            try {
                statement.executeUpdateDelete()
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
        } finally {
            statementFactory.release(statement)
        }
    }

    /**
     * Writes the 256 coefficients in primary to out from offset, storing eta - c so every value is
     * non-negative. eta 2 needs 3 bits per value, so 8 values pack into 3 bytes, 96 bytes in all.
     * eta 4 needs 4 bits, two per byte, 128 bytes. Coefficients must lie in [-eta, eta] or bits
     * spill into neighbours.
     */
    fun packEta(offset: Int, out: ByteArray) {
        val t = ByteArray(8)
        val eta = (secondary as DilithiumCore).eta
        if (eta == 2) {
            for (i in 0 until 32) {
                val base = i * 8
                val coefficients = primary as IntArray
                t[0] = (eta - coefficients[base]).toByte()
                t[1] = (eta - coefficients[base + 1]).toByte()
                t[2] = (eta - coefficients[base + 2]).toByte()
                t[3] = (eta - coefficients[base + 3]).toByte()
                t[4] = (eta - coefficients[base + 4]).toByte()
                t[5] = (eta - coefficients[base + 5]).toByte()
                t[6] = (eta - coefficients[base + 6]).toByte()
                t[7] = (eta - coefficients[base + 7]).toByte()
                val position = i * 3 + offset
                // Example: c = [2, -2, 0, 1, -1, 0, 2, -2] gives t = [0, 4, 2, 1, 3, 2, 0, 4] and
                // the bytes A0, 32, 81 in hex. t[2] is split, with 2 low bits in the first byte
                // and 1 bit in the second; t[5] is likewise split across the second and third.
                out[position] = ((t[1].toInt() shl 3) or t[0].toInt() or (t[2].toInt() shl 6)).toByte()
                out[position + 1] = ((t[2].toInt() shr 2) or (t[3].toInt() shl 1) or (t[4].toInt() shl 4) or (t[5].toInt() shl 7)).toByte()
                out[position + 2] = ((t[5].toInt() shr 1) or (t[6].toInt() shl 2) or (t[7].toInt() shl 5)).toByte()
            }
        } else {
            if (eta != 4) {
                com.google.firebase.appcheck.internal.a_2.d("Eta needs to be 2 or 4!")
                return
            }
            for (i in 0 until 128) {
                val base = i * 2
                val coefficients = primary as IntArray
                t[0] = (eta - coefficients[base]).toByte()
                t[1] = (eta - coefficients[base + 1]).toByte()
                // The first coefficient of a pair goes in the low nibble. Example: c = 4, -4 gives
                // t = 0, 8 and the byte 0x80.
                out[offset + i] = ((t[1].toInt() shl 4) or t[0].toInt()).toByte()
            }
        }
    }

    /**
     * Kind 29 layout: secondary is the shared delete statement, bound as userId then groupId,
     * inside a transaction.
     */
    override fun deleteLock(userId: Long, groupId: Long) {
        val database: RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val statementFactory: androidx.room.SharedSQLiteStatement = secondary as GroupSqlStatements
        val statement: SupportSQLiteStatement = statementFactory.acquire()
        statement.bindLong(1, userId)
        statement.bindLong(2, groupId)
        try {
            database.beginTransaction()
            try {
                statement.executeUpdateDelete()
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
        } finally {
            statementFactory.release(statement)
        }
    }

    /**
     * Inverse of packEta: reads 96 bytes for eta 2 or 128 for eta 4 from offset, and overwrites
     * all 256 coefficients in primary with eta - t. Any other eta leaves the array untouched.
     */
    fun unpackEta(offset: Int, input: ByteArray) {
        val eta = (secondary as DilithiumCore).eta
        if (eta == 2) {
            for (i in 0 until 32) {
                val position = i * 3 + offset
                val base = i * 8
                val b = input[position]
                val coefficients = primary as IntArray
                coefficients[base] = b.toInt() and 7
                val i1 = base + 1
                val first = b.toInt() and 0xff
                coefficients[i1] = (first shr 3) and 7
                val i2 = base + 2
                val second = input[position + 1].toInt() and 0xff
                // t[2] takes 2 bits from the top of the first byte and bit 0 of the second byte as
                // its third bit. Example: bytes A0, 32 give (0xA0 >> 6) = 2 and ((0x32 << 2) and
                // 7) = 0, so t[2] = 2.
                coefficients[i2] = (first shr 6) or ((second shl 2) and 7)
                val i3 = base + 3
                coefficients[i3] = (second shr 1) and 7
                val i4 = base + 4
                coefficients[i4] = (second shr 4) and 7
                val i5 = base + 5
                val third = input[position + 2].toInt() and 0xff
                // t[5] likewise joins the top bit of the second byte with bit 0 of the third byte
                // shifted up one.
                coefficients[i5] = (second shr 7) or ((third shl 1) and 7)
                val i6 = base + 6
                coefficients[i6] = (third shr 2) and 7
                val i7 = base + 7
                coefficients[i7] = (third shr 5) and 7
                coefficients[base] = eta - coefficients[base]
                coefficients[i1] = eta - coefficients[i1]
                coefficients[i2] = eta - coefficients[i2]
                coefficients[i3] = eta - coefficients[i3]
                coefficients[i4] = eta - coefficients[i4]
                coefficients[i5] = eta - coefficients[i5]
                coefficients[i6] = eta - coefficients[i6]
                coefficients[i7] = eta - coefficients[i7]
            }
        } else if (eta == 4) {
            for (i in 0 until 128) {
                val base = i * 2
                val b = input[offset + i]
                val coefficients = primary as IntArray
                coefficients[base] = b.toInt() and 0xf
                val next = base + 1
                coefficients[next] = (b.toInt() and 0xff) shr 4
                coefficients[base] = eta - coefficients[base]
                coefficients[next] = eta - coefficients[next]
            }
        }
    }

    /**
     * AES-CMAC over data, truncated to outputLength bytes. 16 is the block size and therefore the
     * largest output. Like the constructor, it refuses to run when the non-FIPS check fails.
     */
    @Throws(InvalidAlgorithmParameterException::class, InvalidKeyException::class,
        BadPaddingException::class, IllegalBlockSizeException::class)
    override fun compute(data: ByteArray, outputLength: Int): ByteArray? {
        if (outputLength > 16) {
            throw InvalidAlgorithmParameterException("outputLength too large, max is 16 bytes")
        }
        if (com.google.crypto.tink.config.internal.TinkFipsUtil.AlgorithmFipsCompatibility.ALGORITHM_NOT_FIPS.isCompatible()) {
            val cipher = EngineFactory.CIPHER.getInstance("AES/ECB/NoPadding")
            cipher.init(1, primary as SecretKeySpec)
            // At least one block, even for empty data. Example: 20 bytes gives ceil(20 / 16) = 2
            // blocks, and since 2 * 16 != 20 the short-tail branch is taken.
            val blocks = Math.max(1, Math.ceil(data.size / 16.0).toInt())
            val lastBlock: ByteArray
            if (blocks * 16 == data.size) {
                // A final block of exactly 16 bytes is XORed with the first subkey. Example: 16
                // bytes of data give one block and take this path.
                lastBlock = com.google.crypto.tink.subtle.Bytes.xor(data, (blocks - 1) * 16, secondary as ByteArray, 0, 16)
            } else {
                // Continuing the 20-byte example, the tail is bytes 16-19. It is padded to 16
                // bytes with 0x80 at index 4 and zeros after, then XORed with the second subkey.
                // Empty data pads to 0x80 followed by 15 zeros.
                val tail = Arrays.copyOfRange(data, (blocks - 1) * 16, data.size)
                if (tail.size >= 16) {
                    ThrowHelper.throwIllegalArgument("x must be smaller than a block.")
                    return null
                }
                val padded = Arrays.copyOf(tail, 16)
                padded[tail.size] = (-128).toByte()
                lastBlock = com.google.crypto.tink.subtle.Bytes.xor(padded, tertiary as ByteArray)
            }
            var state = ByteArray(16)
            // CBC chaining over every block but the last, starting from the zero block. With one
            // block the loop does not run and the state stays zero.
            for (i in 0 until blocks - 1) {
                state = cipher.doFinal(com.google.crypto.tink.subtle.Bytes.xor(state, 0, data, i * 16, 16))
            }
            // The last block is encrypted after XOR with the chained state. Copying the first
            // outputLength bytes truncates the 16-byte tag, and an outputLength of 0 gives an
            // empty array.
            return Arrays.copyOf(cipher.doFinal(com.google.crypto.tink.subtle.Bytes.xor(lastBlock, state)), outputLength)
        }
        Errors.raise("Can not use AES-CMAC in FIPS-mode.")
        return null
    }

    /**
     * Returns the cached pair if set. Otherwise it parses the JSON in primary: the public half as
     * X.509, the private half as PKCS#8, both base64url. Any read, parse or decode error is
     * swallowed and leaves the cache unset.
     */
    @Synchronized
    fun loadKeyPair(): KeyPair? {
        val cached = tertiary as KeyPair?
        if (cached != null) {
            return cached
        }
        try {
            val json = JSONObject(String((primary as AtomicFile).readFully(), StandardCharsets.UTF_8))
            val factory = KeyFactory.getInstance("EC")
            val pair = KeyPair(factory.generatePublic(X509EncodedKeySpec(Base64.getUrlDecoder()
                .decode(json.getString("public")))),
                factory.generatePrivate(PKCS8EncodedKeySpec(Base64.getUrlDecoder()
                    .decode(json.getString("private")))))
            // sign and verify a random challenge to make sure both halves match
            val challenge = ByteArray(32)
            SecureRandom().nextBytes(challenge)
            val signature = Signature.getInstance("SHA256withECDSA")
            signature.initSign(pair.private)
            signature.update(challenge)
            val signed = signature.sign()
            signature.initVerify(pair.public)
            signature.update(challenge)
            // Only a matching pair is cached. On a mismatch tertiary stays null, and
            // getOrCreateKeyPair then generates a new pair and overwrites the file.
            if (signature.verify(signed)) {
                tertiary = pair
            }
        } catch (e: Exception) {
            // missing or unreadable key file: no pair cached
        }
        // Returns the slot rather than the local pair, so a failed check or an exception yields
        // null on this path, where the cache was empty on entry.
        return tertiary as KeyPair?
    }

    /**
     * The toolbar's own context is used so that drawables and text resolve against its theme.
     */
    override fun getActionBarThemedContext(): Context {
        return (primary as Toolbar).context
    }

    /**
     * Reads the raw DER public key from secondary. Any failure, including a missing file, returns
     * null.
     */
    @Synchronized
    fun loadPublicKey(): PublicKey? {
        return try {
            KeyFactory.getInstance("EC").generatePublic(X509EncodedKeySpec((secondary as AtomicFile).readFully()))
        } catch (e: Exception) {
            null
        }
    }

    /**
     * EXISTS yields exactly one row of 0 or 1, so false comes from a missing or unlocked lock row,
     * not from an empty cursor.
     */
    override fun isGroupLocked(userId: Long, groupId: Long): Boolean {
        val query = RoomSQLiteQuery.acquire("SELECT EXISTS(SELECT 1 FROM group_locks WHERE userId = ? AND groupId = ? AND isLocked = 1)", 2)
        query.bindLong(1, userId)
        query.bindLong(2, groupId)
        val database: RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor = database.query(query)
        try {
            return if (cursor.moveToFirst()) cursor.getInt(0) != 0 else false
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * Ends the kind 22 wrapper's use of its TypedArray. Every getter casts secondary again, so
     * none may be called afterwards.
     */
    fun recycle() {
        (secondary as TypedArray).recycle()
    }

    /**
     * Same union, window test, placeholder layout and 3n + 6 argument count as getEntriesByNames.
     * Descriptions are cut to their first 1024 characters by SUBSTR, and icon is added.
     */
    override fun getDetailedEntriesByNames(playlistId: Long, start: String, stop: String, names: List<String>?): ArrayList<EPGEntity> {
        val database: RoomDatabase = primary as AppDatabase_Impl
        val builder = StringBuilder("SELECT id, playlistId, sourceId, sourceChannelId, channel, title, SUBSTR(`desc`, 1, 1024) AS `desc`, icon, `start`, `stop`, isEmpty, durationMinutes, startPosition FROM epg WHERE playlistId = ? AND channel IN (")
        val count1: Int
        if (names == null) {
            count1 = 1
        } else {
            count1 = names.size
        }
        appendPlaceholders(builder, count1)
        builder.append(") AND `stop` > ")
        builder.append("?")
        builder.append(" AND `start` < ")
        ConcatAndHash.appendFour(builder, "?",
            " UNION ALL SELECT id, playlistId, sourceId, sourceChannelId, channel, title, SUBSTR(`desc`, 1, 1024) AS `desc`, icon, `start`, `stop`, isEmpty, durationMinutes, startPosition FROM epg WHERE playlistId = ",
            "?", " AND sourceChannelId IN (")
        val count2: Int
        if (names == null) {
            count2 = 1
        } else {
            count2 = names.size
        }
        appendPlaceholders(builder, count2)
        builder.append(") AND `stop` > ")
        builder.append("?")
        builder.append(" AND `start` < ")
        builder.append("?")
        builder.append(" AND (channel IS NULL OR channel NOT IN (")
        val count3: Int
        if (names == null) {
            count3 = 1
        } else {
            count3 = names.size
        }
        appendPlaceholders(builder, count3)
        val sql = builder.append("))").toString()
        val afterFirst = count1 + 6
        val query = RoomSQLiteQuery.acquire(sql, count2 + afterFirst + count3)
        query.bindLong(1, playlistId)
        if (names == null) {
            query.bindNull(2)
        } else {
            var index = 2
            for (name in names) {
                query.bindString(index, name)
                index++
            }
        }
        query.bindString(count1 + 2, start)
        query.bindString(count1 + 3, stop)
        query.bindLong(count1 + 4, playlistId)
        val secondStart = count1 + 5
        if (names == null) {
            query.bindNull(secondStart)
        } else {
            var index = secondStart
            for (name in names) {
                query.bindString(index, name)
                index++
            }
        }
        query.bindString(secondStart + count1, start)
        query.bindString(afterFirst + count1, stop)
        var index = count1 + 7 + count1
        if (names == null) {
            query.bindNull(index)
        } else {
            for (name in names) {
                query.bindString(index, name)
                index++
            }
        }
        database.assertNotSuspendingTransaction()
        val cursor = database.query(query)
        try {
            val result = ArrayList<EPGEntity>(cursor.count)
            while (cursor.moveToNext()) {
                val entity = EPGEntity()
                entity.id = cursor.getLong(0)
                if (cursor.isNull(1)) {
                    entity.channelId = null
                } else {
                    entity.channelId = cursor.getLong(1)
                }
                if (cursor.isNull(2)) {
                    entity.timestamp = null
                } else {
                    entity.timestamp = cursor.getLong(2)
                }
                entity.searchTitle = cursor.getString(3)
                entity.channelKey = cursor.getString(4)
                entity.programName = cursor.getString(5)
                // Positions shift against getEntriesByNames because desc and icon sit at 6 and 7.
                // Start and stop move to 8 and 9.
                entity.description = cursor.getString(6)
                entity.extra = cursor.getString(7)
                entity.startTime = cursor.getString(8)
                entity.endTime = cursor.getString(9)
                entity.favorite = cursor.getInt(10) != 0
                entity.durationMinutes = cursor.getInt(11)
                entity.flags = cursor.getInt(12)
                result.add(entity)
            }
            return result
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * Sets the icon, then the description through the same path, so resId 0 restores the
     * description captured at construction.
     */
    override fun setActionBarUpIndicator(icon: Drawable?, resId: Int) {
        (primary as Toolbar).setNavigationIcon(icon)
        setActionBarDescription(resId)
    }

    /**
     * Returns the row with this primary key, or null when there is none. Same column mapping as
     * getEntry.
     */
    override fun getEntryById(id: Long): EPGEntity? {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM epg WHERE id = ? LIMIT 1", 1)
        query.bindLong(1, id)
        val database: RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor = database.query(query)
        try {
            val idIndex = getColumnIndexOrThrow(cursor, "id")
            val playlistIdIndex = getColumnIndexOrThrow(cursor, "playlistId")
            val sourceIdIndex = getColumnIndexOrThrow(cursor, "sourceId")
            val sourceChannelIdIndex = getColumnIndexOrThrow(cursor, "sourceChannelId")
            val channelIndex = getColumnIndexOrThrow(cursor, "channel")
            val displayNameIndex = getColumnIndexOrThrow(cursor, "displayName")
            val titleIndex = getColumnIndexOrThrow(cursor, "title")
            val descIndex = getColumnIndexOrThrow(cursor, "desc")
            val iconIndex = getColumnIndexOrThrow(cursor, "icon")
            val startIndex = getColumnIndexOrThrow(cursor, "start")
            val stopIndex = getColumnIndexOrThrow(cursor, "stop")
            val isEmptyIndex = getColumnIndexOrThrow(cursor, "isEmpty")
            val durationIndex = getColumnIndexOrThrow(cursor, "durationMinutes")
            val startPositionIndex = getColumnIndexOrThrow(cursor, "startPosition")
            val categoryIndex = getColumnIndexOrThrow(cursor, "category")
            val entity: EPGEntity?
            if (cursor.moveToFirst()) {
                entity = EPGEntity()
                entity.id = cursor.getLong(idIndex)
                if (cursor.isNull(playlistIdIndex)) {
                    entity.channelId = null
                } else {
                    entity.channelId = cursor.getLong(playlistIdIndex)
                }
                if (cursor.isNull(sourceIdIndex)) {
                    entity.timestamp = null
                } else {
                    entity.timestamp = cursor.getLong(sourceIdIndex)
                }
                entity.searchTitle = cursor.getString(sourceChannelIdIndex)
                entity.channelKey = cursor.getString(channelIndex)
                entity.subtitle = cursor.getString(displayNameIndex)
                entity.programName = cursor.getString(titleIndex)
                entity.description = cursor.getString(descIndex)
                entity.extra = cursor.getString(iconIndex)
                entity.startTime = cursor.getString(startIndex)
                entity.endTime = cursor.getString(stopIndex)
                entity.favorite = cursor.getInt(isEmptyIndex) != 0
                entity.durationMinutes = cursor.getInt(durationIndex)
                entity.flags = cursor.getInt(startPositionIndex)
                entity.category = cursor.getString(categoryIndex)
            } else {
                entity = null
            }
            return entity
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * Skips the write when the stored DER is byte-equal to key's encoding. A failed write is
     * rolled back with failWrite, leaving the previous file. Errors, including ones from
     * loadPublicKey, are swallowed.
     */
    @Synchronized
    fun savePublicKey(key: PublicKey) {
        var stream: FileOutputStream? = null
        try {
            val stored: Key? = loadPublicKey()
            if (stored != null && Arrays.equals(stored.encoded, key.encoded)) {
                return
            }
            stream = (secondary as AtomicFile).startWrite()
            stream.write(key.encoded)
            (secondary as AtomicFile).finishWrite(stream)
        } catch (e: Exception) {
            if (stream != null) {
                (secondary as AtomicFile).failWrite(stream)
            }
        }
    }

    /**
     * Returns a Flow that emits whether any programme of the group starts within [start, end).
     * Room re-runs the query whenever epg or chaines_tv change. EpgExistsCallable runs the query,
     * and the query is not released here.
     */
    override fun observeGroupHasEntries(playlistId: Long, groupId: Long, start: String, end: String): Flow<Boolean> {
        val query = RoomSQLiteQuery.acquire("SELECT EXISTS(SELECT 1 FROM epg INNER JOIN chaines_tv ON epg.channel = chaines_tv.tvgId WHERE epg.playlistId = ? AND chaines_tv.groupId = ? AND epg.start >= ? AND epg.start < ? LIMIT 1)",
            4)
        query.bindLong(1, playlistId)
        query.bindLong(2, groupId)
        query.bindString(3, start)
        query.bindString(4, end)
        val database = primary as AppDatabase_Impl
        val tables = arrayOf("epg", "chaines_tv")
        val callable = EpgExistsCallable(this, query, 0)
        return CoroutinesRoom.createFlow(database, false, tables, callable)
    }

    /**
     * Kind 25 channel lookup. Order: the trimmed name as an exact known key; then, if both maps
     * are empty, the trimmed name itself; then the key registered for its normalized form. A blank
     * name, or a name with no match, gives null.
     */
    fun resolveChannel(name: String): String? {
        @Suppress("UNCHECKED_CAST")
        val normalizedCache = tertiary as LruCache<String, String>
        @Suppress("UNCHECKED_CAST")
        val byNormalized = secondary as HashMap<String, String>
        @Suppress("UNCHECKED_CAST")
        val byKey = primary as HashMap<String, String>
        val trimmed = StringUtils.normalize(name)
        val key = if (trimmed.isEmpty()) null else trimmed
        if (key != null) {
            val direct = byKey[key]
            if (direct != null) {
                return direct
            }
            // With no known channels, for example when forPlaylist got no database or playlist,
            // every non-blank name passes through unchanged, not null.
            if (byKey.isEmpty() && byNormalized.isEmpty()) {
                return key
            }
            var normalized = normalizedCache.get(key)
            if (normalized == null) {
                val computed = StringUtils.normalizeKey(name)
                // A null or empty normalizeKey result is cached as "", so names that cannot be
                // normalized are not recomputed and are skipped by the non-empty test below.
                normalized = computed ?: ""
                normalizedCache.put(key, normalized)
            }
            if (normalized.isNotEmpty()) {
                val match = byNormalized[normalized]
                if (match != null) {
                    return match
                }
            }
        }
        return null
    }

    /**
     * Like getChannels, but grouped by trimmed display name too, and ordered case-insensitively by
     * channel key then display name, so the list can be shown as is.
     */
    override fun getNamedChannels(playlistId: Long): ArrayList<ProgramSummary> {
        val query = RoomSQLiteQuery.acquire("SELECT COALESCE(NULLIF(sourceChannelId, ''), channel) AS channel, NULLIF(TRIM(displayName), '') AS displayName, sourceId AS sourceId FROM epg WHERE playlistId = ? AND channel IS NOT NULL AND channel != '' GROUP BY COALESCE(NULLIF(sourceChannelId, ''), channel), sourceId, displayName ORDER BY channel COLLATE NOCASE, displayName COLLATE NOCASE",
            1)
        query.bindLong(1, playlistId)
        val database: RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor = database.query(query)
        try {
            val result = ArrayList<ProgramSummary>(cursor.count)
            while (cursor.moveToNext()) {
                val row = ProgramSummary()
                row.logoUrl = cursor.getString(0)
                row.title = cursor.getString(1)
                if (cursor.isNull(2)) {
                    row.channelId = null
                } else {
                    row.channelId = cursor.getLong(2)
                }
                result.add(row)
            }
            return result
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * Accepts only 16 or 32 bytes and stores the size in tertiary, where buildCmacParameters reads
     * it. The error message gives bits. Example: 24 is reported as 192.
     */
    @Throws(InvalidAlgorithmParameterException::class)
    fun setKeySize(size: Int) {
        if (size != 16 && size != 32) {
            throw InvalidAlgorithmParameterException(String.format("Invalid key size %d; only 128-bit and 256-bit AES keys are supported",
                size * 8))
        }
        tertiary = size
    }

    /**
     * Program counts per positive sourceId. sourceId > 0 already drops NULL, but the NULL branch
     * still maps a NULL column to a null sourceId.
     */
    override fun getSourceProgramCounts(playlistId: Long): ArrayList<SourceProgramCount> {
        val query = RoomSQLiteQuery.acquire("SELECT sourceId AS sourceId, COUNT(*) AS programCount FROM epg WHERE playlistId = ? AND sourceId > 0 GROUP BY sourceId",
            1)
        query.bindLong(1, playlistId)
        val database: RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor = database.query(query)
        try {
            val result = ArrayList<SourceProgramCount>(cursor.count)
            while (cursor.moveToNext()) {
                val row = SourceProgramCount()
                if (cursor.isNull(0)) {
                    row.sourceId = null
                } else {
                    row.sourceId = cursor.getLong(0)
                }
                row.programCount = cursor.getInt(1)
                result.add(row)
            }
            return result
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * UNION of four sources: films and series in locked groups directly, and films and series
     * added to locked custom groups through entries typed VOD or SERIE. Only titles with a tmdb_id
     * are listed. The first SELECT names the columns, and UNION removes duplicate rows.
     */
    override fun getLockedTitles(userId: Long): ArrayList<LockedTitle> {
        val query = RoomSQLiteQuery.acquire("SELECT 'VOD' AS contentType, f.tmdb_id AS tmdbId, l.groupId AS blockingGroupId FROM films f INNER JOIN group_locks l ON l.groupId = f.groupId AND l.userId = f.userId WHERE l.userId = ? AND l.isLocked = 1 AND f.tmdb_id IS NOT NULL UNION SELECT 'SERIE', s.tmdb_id, l.groupId FROM series s INNER JOIN group_locks l ON l.groupId = s.groupId AND l.userId = s.userId WHERE l.userId = ? AND l.isLocked = 1 AND s.tmdb_id IS NOT NULL UNION SELECT 'VOD', f.tmdb_id, l.groupId FROM custom_group_entries e INNER JOIN group_locks l ON l.groupId = e.groupId AND l.userId = e.userId INNER JOIN films f ON f.id = e.contentId AND f.userId = e.userId AND f.playlistId = e.playlistId WHERE l.userId = ? AND l.isLocked = 1 AND e.contentType = 'VOD' AND f.tmdb_id IS NOT NULL UNION SELECT 'SERIE', s.tmdb_id, l.groupId FROM custom_group_entries e INNER JOIN group_locks l ON l.groupId = e.groupId AND l.userId = e.userId INNER JOIN series s ON s.id = e.contentId AND s.userId = e.userId AND s.playlistId = e.playlistId WHERE l.userId = ? AND l.isLocked = 1 AND e.contentType = 'SERIE' AND s.tmdb_id IS NOT NULL",
            4)
        query.bindLong(1, userId)
        query.bindLong(2, userId)
        query.bindLong(3, userId)
        query.bindLong(4, userId)
        val database: RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor = database.query(query)
        try {
            val result = ArrayList<LockedTitle>(cursor.count)
            while (cursor.moveToNext()) {
                val row = LockedTitle()
                row.contentType = cursor.getString(0)
                row.tmdbId = cursor.getString(1)
                row.blockingGroupId = cursor.getLong(2)
                result.add(row)
            }
            return result
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * Keyset paging: rows with id greater than afterId in ascending id order, at most limit of
     * them. The id goes into startTime and playlistId into endTime. desc and channel are read but
     * not stored.
     */
    override fun getTitlesAfter(limit: Int, playlistId: Long, afterId: Long): ArrayList<EntryHolder> {
        val query = RoomSQLiteQuery.acquire("SELECT id, playlistId, title, `desc`, channel FROM epg WHERE playlistId = ? AND id > ? ORDER BY id ASC LIMIT ?",
            3)
        query.bindLong(1, playlistId)
        query.bindLong(2, afterId)
        query.bindLong(3, limit.toLong())
        val database: RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor = database.query(query)
        try {
            val result = ArrayList<EntryHolder>(cursor.count)
            while (cursor.moveToNext()) {
                val row = EntryHolder()
                row.startTime = cursor.getLong(0)
                if (cursor.isNull(1)) {
                    row.endTime = null
                } else {
                    row.endTime = cursor.getLong(1)
                }
                row.title = cursor.getString(2)
                cursor.getString(3)
                cursor.getString(4)
                result.add(row)
            }
            return result
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * Fills all 256 coefficients with values in [-eta, eta] from an XOF keyed by seed followed by
     * a 2-byte nonce. eta 2 starts with one 136-byte block and eta 4 with two, then further blocks
     * are squeezed until 256 values are accepted.
     */
    fun sampleEtaFromSeed(seed: ByteArray, nonce: Short) {
        val sampler = tertiary as StreamSampler
        val eta = (secondary as DilithiumCore).eta
        val blocks: Int
        if (eta == 2) {
            blocks = 1
        } else {
            if (eta != 4) {
                com.google.firebase.appcheck.internal.a_2.d("Wrong Dilithium Eta!")
                return
            }
            blocks = 2
        }
        val xof = sampler.xof as Xof
        val length = blocks * 136
        val buffer = ByteArray(length)
        xof.reset()
        // Little-endian nonce. Example: 0x0102 is absorbed as 02 01.
        val nonceBytes = byteArrayOf(nonce.toByte(), (nonce.toInt() shr 8).toByte())
        xof.update(seed, 0, seed.size)
        xof.update(nonceBytes, 0, 2)
        xof.doOutput(buffer, 0, length)
        // Whatever the first buffer leaves unfilled is topped up from later output blocks written
        // into the same buffer. Each call writes from index filled, so earlier values are kept.
        var filled = sampleEta(this, 0, 256, buffer, length, eta)
        while (filled < 256) {
            xof.doOutput(buffer, 0, 136)
            filled += sampleEta(this, filled, 256 - filled, buffer, 136, eta)
        }
    }

    /**
     * COUNT(id) skips rows whose id is NULL, unlike COUNT(*) in countEntriesTotal.
     */
    override fun countEntries(playlistId: Long): Int {
        val query = RoomSQLiteQuery.acquire("SELECT COUNT(id) FROM epg WHERE playlistId = ?", 1)
        query.bindLong(1, playlistId)
        val database: RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor = database.query(query)
        try {
            return if (cursor.moveToFirst()) cursor.getInt(0) else 0
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * Counts rows with no positive sourceId, the same rows that searchEntries lets through
     * regardless of source settings.
     */
    override fun countEntriesWithoutSource(playlistId: Long): Int {
        val query = RoomSQLiteQuery.acquire("SELECT COUNT(id) FROM epg WHERE playlistId = ? AND (sourceId IS NULL OR sourceId <= 0)", 1)
        query.bindLong(1, playlistId)
        val database: RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor = database.query(query)
        try {
            return if (cursor.moveToFirst()) cursor.getInt(0) else 0
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * Kind 19 prints the coefficients as [c0, c1, ...], with a separator only between elements.
     * Every other kind uses Object's default.
     */
    override fun toString(): String {
        when (kind) {
            19 -> {
                val buffer = StringBuffer("[")
                var i = 0
                while (true) {
                    val coefficients = primary as IntArray
                    if (i >= coefficients.size) {
                        return buffer.append("]").toString()
                    }
                    buffer.append(coefficients[i])
                    if (i != (primary as IntArray).size - 1) {
                        buffer.append(", ")
                    }
                    i++
                }
            }
            else -> return super.toString()
        }
    }

    /**
     * Binds LIMIT 1 OFFSET 0, so the list holds at most one entity: a matching row of the
     * title-and-channel groups, with the newest start first. pattern is used as given by LIKE.
     */
    override fun findByTitle(playlistId: Long, pattern: String): ArrayList<EPGEntity> {
        val query = RoomSQLiteQuery.acquire("SELECT e.* FROM epg e WHERE e.playlistId = ? AND e.title LIKE ? GROUP BY e.title, e.channel ORDER BY e.start DESC LIMIT ? OFFSET ?",
            4)
        query.bindLong(1, playlistId)
        query.bindString(2, pattern)
        query.bindLong(3, 1)
        query.bindLong(4, 0)
        val database: RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor = database.query(query)
        try {
            val idIndex = getColumnIndexOrThrow(cursor, "id")
            val playlistIdIndex = getColumnIndexOrThrow(cursor, "playlistId")
            val sourceIdIndex = getColumnIndexOrThrow(cursor, "sourceId")
            val sourceChannelIdIndex = getColumnIndexOrThrow(cursor, "sourceChannelId")
            val channelIndex = getColumnIndexOrThrow(cursor, "channel")
            val displayNameIndex = getColumnIndexOrThrow(cursor, "displayName")
            val titleIndex = getColumnIndexOrThrow(cursor, "title")
            val descIndex = getColumnIndexOrThrow(cursor, "desc")
            val iconIndex = getColumnIndexOrThrow(cursor, "icon")
            val startIndex = getColumnIndexOrThrow(cursor, "start")
            val stopIndex = getColumnIndexOrThrow(cursor, "stop")
            val isEmptyIndex = getColumnIndexOrThrow(cursor, "isEmpty")
            val durationIndex = getColumnIndexOrThrow(cursor, "durationMinutes")
            val startPositionIndex = getColumnIndexOrThrow(cursor, "startPosition")
            val categoryIndex = getColumnIndexOrThrow(cursor, "category")
            val result = ArrayList<EPGEntity>(cursor.count)
            while (cursor.moveToNext()) {
                val entity = EPGEntity()
                entity.id = cursor.getLong(idIndex)
                if (cursor.isNull(playlistIdIndex)) {
                    entity.channelId = null
                } else {
                    entity.channelId = cursor.getLong(playlistIdIndex)
                }
                if (cursor.isNull(sourceIdIndex)) {
                    entity.timestamp = null
                } else {
                    entity.timestamp = cursor.getLong(sourceIdIndex)
                }
                entity.searchTitle = cursor.getString(sourceChannelIdIndex)
                entity.channelKey = cursor.getString(channelIndex)
                entity.subtitle = cursor.getString(displayNameIndex)
                entity.programName = cursor.getString(titleIndex)
                entity.description = cursor.getString(descIndex)
                entity.extra = cursor.getString(iconIndex)
                entity.startTime = cursor.getString(startIndex)
                entity.endTime = cursor.getString(stopIndex)
                entity.favorite = cursor.getInt(isEmptyIndex) != 0
                entity.durationMinutes = cursor.getInt(durationIndex)
                entity.flags = cursor.getInt(startPositionIndex)
                entity.category = cursor.getString(categoryIndex)
                result.add(entity)
            }
            return result
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * Kind 29: upserts through the adapter in tertiary within a transaction, so an existing lock
     * row for the same key is updated instead of failing.
     */
    override fun insertLock(entity: GroupLockEntity) {
        val database: RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            (tertiary as EntityUpsertionAdapter<Any>).upsert(entity)
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    /**
     * Range form of getChannelStatsByIds, with the half-open [from, to) test on sourceChannelId or
     * on channel when sourceChannelId is empty. Rows with a NULL or empty channel are also
     * excluded.
     */
    override fun getChannelStatsInRange(playlistId: Long, from: String, to: String): ArrayList<EpgChannelCountRow> {
        val query = RoomSQLiteQuery.acquire("SELECT COALESCE(NULLIF(sourceChannelId, ''), channel) AS channel, NULLIF(TRIM(displayName), '') AS displayName, sourceId AS sourceId, COUNT(*) AS programCount FROM epg WHERE playlistId = ? AND channel IS NOT NULL AND channel != '' AND ((sourceChannelId >= ? AND sourceChannelId < ?) OR (sourceChannelId = '' AND channel >= ? AND channel < ?)) GROUP BY COALESCE(NULLIF(sourceChannelId, ''), channel), sourceId, displayName",
            5)
        query.bindLong(1, playlistId)
        query.bindString(2, from)
        query.bindString(3, to)
        query.bindString(4, from)
        query.bindString(5, to)
        val database: RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor = database.query(query)
        try {
            val result = ArrayList<EpgChannelCountRow>(cursor.count)
            while (cursor.moveToNext()) {
                val row = EpgChannelCountRow()
                row.channel = cursor.getString(0)
                row.displayName = cursor.getString(1)
                if (cursor.isNull(2)) {
                    row.sourceId = null
                } else {
                    row.sourceId = cursor.getLong(2)
                }
                row.programCount = cursor.getInt(3)
                result.add(row)
            }
            return result
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * Maps groupId to its lock state in cursor order; a LinkedHashMap keeps that order and accepts
     * a null key. A row with NULL isLocked always writes null. Other rows write only when the
     * group is not yet present, so a later non-null row never replaces an earlier entry.
     */
    override fun getLockMap(userId: Long, playlistId: Long): LinkedHashMap<Long?, Boolean?> {
        val query = RoomSQLiteQuery.acquire("SELECT groupId, isLocked FROM group_locks WHERE userId = ? AND playlistId = ?", 2)
        query.bindLong(1, userId)
        query.bindLong(2, playlistId)
        val database: RoomDatabase = primary as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor = database.query(query)
        try {
            val groupIdIndex = getColumnIndexOrThrow(cursor, "groupId")
            val isLockedIndex = getColumnIndexOrThrow(cursor, "isLocked")
            val map = LinkedHashMap<Long?, Boolean?>()
            while (cursor.moveToNext()) {
                val groupIdIsNull = cursor.isNull(groupIdIndex)
                var locked: Boolean? = null
                val groupId: Long?
                if (groupIdIsNull) {
                    groupId = null
                } else {
                    groupId = cursor.getLong(groupIdIndex)
                }
                if (cursor.isNull(isLockedIndex)) {
                    map.put(groupId, null)
                    continue
                }
                val lockedValue: Int?
                if (cursor.isNull(isLockedIndex)) {
                    lockedValue = null
                } else {
                    lockedValue = cursor.getInt(isLockedIndex)
                }
                if (lockedValue != null) {
                    locked = lockedValue != 0
                }
                if (!map.containsKey(groupId)) {
                    map.put(groupId, locked)
                }
            }
            return map
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * Always reports the navigation as visible.
     */
    override fun isNavigationVisible(): Boolean {
        return true
    }

    /**
     * Kinds 15, 16 and the default run primary only while the activity in tertiary is neither
     * finishing nor destroyed, so a closed screen is never touched. Kind 17 instead asks the
     * FilmsActivity whether it is ready.
     */
    override fun onActionComplete() {
        when (kind) {
            15 -> {
                val activity: Activity = tertiary as EpgSourcesAdvancedActivity
                if (!activity.isFinishing && !activity.isDestroyed) {
                    (primary as Runnable).run()
                }
                return
            }
            16 -> {
                val activity: Activity = tertiary as FilmDetailsActivity
                if (!activity.isFinishing && !activity.isDestroyed) {
                    (primary as Runnable).run()
                }
                return
            }
            17 -> {
                val activity = tertiary as FilmsActivity
                if (activity.isReady()) {
                    // When the activity is not ready or there is no main action, the fallback in
                    // secondary runs if present. At most one of the two ever runs.
                    val action = primary as Runnable?
                    if (action != null) {
                        action.run()
                        return
                    }
                }
                val fallback = secondary as Runnable?
                fallback?.run()
                return
            }
            else -> {
                val activity: Activity = tertiary as SerieDetailsActivity
                if (!activity.isFinishing && !activity.isDestroyed) {
                    (primary as Runnable).run()
                }
                return
            }
        }
    }

    companion object {
        @JvmField
        var instance: EpgRoomDao? = null

        /**
         * Tolerant reader for queries with any column set. getColumnIndex returns -1 for an absent
         * column, and that field keeps EPGEntity's default. The mapping is the same as in the
         * full-row readers.
         */
        @JvmStatic
        fun readEntity(cursor: Cursor): EPGEntity {
            val idIndex = getColumnIndex(cursor, "id")
            val playlistIdIndex = getColumnIndex(cursor, "playlistId")
            val sourceIdIndex = getColumnIndex(cursor, "sourceId")
            val sourceChannelIdIndex = getColumnIndex(cursor, "sourceChannelId")
            val channelIndex = getColumnIndex(cursor, "channel")
            val displayNameIndex = getColumnIndex(cursor, "displayName")
            val titleIndex = getColumnIndex(cursor, "title")
            val descIndex = getColumnIndex(cursor, "desc")
            val iconIndex = getColumnIndex(cursor, "icon")
            val startIndex = getColumnIndex(cursor, "start")
            val stopIndex = getColumnIndex(cursor, "stop")
            val isEmptyIndex = getColumnIndex(cursor, "isEmpty")
            val durationIndex = getColumnIndex(cursor, "durationMinutes")
            val startPositionIndex = getColumnIndex(cursor, "startPosition")
            val categoryIndex = getColumnIndex(cursor, "category")
            val entity = EPGEntity()
            if (idIndex != -1) {
                entity.id = cursor.getLong(idIndex)
            }
            if (playlistIdIndex != -1) {
                if (cursor.isNull(playlistIdIndex)) {
                    entity.channelId = null
                } else {
                    entity.channelId = cursor.getLong(playlistIdIndex)
                }
            }
            if (sourceIdIndex != -1) {
                if (cursor.isNull(sourceIdIndex)) {
                    entity.timestamp = null
                } else {
                    entity.timestamp = cursor.getLong(sourceIdIndex)
                }
            }
            if (sourceChannelIdIndex != -1) {
                entity.searchTitle = cursor.getString(sourceChannelIdIndex)
            }
            if (channelIndex != -1) {
                entity.channelKey = cursor.getString(channelIndex)
            }
            if (displayNameIndex != -1) {
                entity.subtitle = cursor.getString(displayNameIndex)
            }
            if (titleIndex != -1) {
                entity.programName = cursor.getString(titleIndex)
            }
            if (descIndex != -1) {
                entity.description = cursor.getString(descIndex)
            }
            if (iconIndex != -1) {
                entity.extra = cursor.getString(iconIndex)
            }
            if (startIndex != -1) {
                entity.startTime = cursor.getString(startIndex)
            }
            if (stopIndex != -1) {
                entity.endTime = cursor.getString(stopIndex)
            }
            if (isEmptyIndex != -1) {
                entity.favorite = cursor.getInt(isEmptyIndex) != 0
            }
            if (durationIndex != -1) {
                entity.durationMinutes = cursor.getInt(durationIndex)
            }
            if (startPositionIndex != -1) {
                entity.flags = cursor.getInt(startPositionIndex)
            }
            if (categoryIndex != -1) {
                entity.category = cursor.getString(categoryIndex)
            }
            return entity
        }

        /**
         * Builds a kind 25 resolver from the playlist's tvg ids. A null database, a playlistId of
         * 0 or less, or a failed lookup leave both maps empty, which makes resolveChannel pass
         * names through.
         */
        @JvmStatic
        fun forPlaylist(database: AppDatabase?, playlistId: Long): EpgRoomDao {
            val keys: ArrayList<*>?
            if (database != null && playlistId > 0L) {
                keys = try {
                    database.channelDao().findTvgIds(playlistId)
                } catch (e: Exception) {
                    // lookup failure leaves both maps empty
                    null
                }
            } else {
                keys = null
            }
            val byKey = HashMap<String, String>()
            val byNormalized = HashMap<String, String>()
            if (keys != null) {
                for (item in keys) {
                    val raw = item as String
                    val trimmed = StringUtils.normalize(raw)
                    val key = if (trimmed.isEmpty()) null else trimmed
                    if (key == null) {
                        continue
                    }
                    // Each non-blank trimmed id maps to itself, so an exact lookup returns the
                    // stored spelling. Duplicate ids collapse into one entry.
                    byKey.put(key, key)
                    val normalized = StringUtils.normalizeKey(raw)
                    // The first id with a given normalized form wins. Later ids that normalize the
                    // same way are ignored rather than overwriting it.
                    if (normalized != null && !normalized.isEmpty() && !byNormalized.containsKey(normalized)) {
                        byNormalized.put(normalized, key)
                    }
                }
            }
            return EpgRoomDao(byKey, byNormalized)
        }

        /**
         * The returned wrapper owns the TypedArray, and the caller must call recycle when done.
         * The same holds for obtainStyledAttributes below.
         */
        @JvmStatic
        fun obtainAttributes(context: Context, set: AttributeSet?, attrs: IntArray): EpgRoomDao {
            return EpgRoomDao(context, context.obtainStyledAttributes(set, attrs))
        }

        @JvmStatic
        fun obtainStyledAttributes(context: Context, set: AttributeSet?, attrs: IntArray, defStyleAttr: Int): EpgRoomDao {
            return EpgRoomDao(context, context.obtainStyledAttributes(set, attrs, defStyleAttr, 0))
        }

        /** Rejection-samples small coefficients in [-eta, eta] from [buffer]; returns how many were filled. */
        @JvmStatic
        fun sampleEta(target: EpgRoomDao, offset: Int, count: Int, buffer: ByteArray, length: Int, eta: Int): Int {
            // Each byte is read as two candidates, low nibble first. The high nibble is used only
            // if there is still room, and scanning stops when count values are filled or length
            // bytes are read.
            var filled = 0
            var position = 0
            while (filled < count && position < length) {
                val b = buffer[position]
                val low = b.toInt() and 0xf
                position++
                val high = (b.toInt() and 0xff) shr 4
                if (eta == 2) {
                    if (low < 15) {
                        (target.primary as IntArray)[offset + filled] = 2 - (low - ((low * 205) shr 10) * 5)
                        filled++
                    }
                    if (high >= 15 || filled >= count) {
                        continue
                    }
                    (target.primary as IntArray)[offset + filled] = 2 - (high - ((high * 205) shr 10) * 5)
                } else {
                    // Any eta other than 2 or 4 consumes the bytes without writing, so the method
                    // returns 0.
                    if (eta != 4) {
                        continue
                    }
                    if (low < 9) {
                        (target.primary as IntArray)[offset + filled] = 4 - low
                        filled++
                    }
                    if (high >= 9 || filled >= count) {
                        continue
                    }
                    (target.primary as IntArray)[offset + filled] = 4 - high
                }
                filled++
            }
            return filled
        }

        /** Rejection-samples 23-bit values below the modulus 8380417 from [buffer]. */
        @JvmStatic
        fun sampleUniform(target: EpgRoomDao, offset: Int, count: Int, buffer: ByteArray, length: Int): Int {
            // Reads 3 bytes per candidate, little endian, and stops once fewer than 3 bytes
            // remain. This may leave fewer than count values, and the caller must refill.
            var filled = 0
            var position = 0
            while (filled < count) {
                val next = position + 3
                if (next > length) {
                    break
                }
                val second = position + 1
                val low = buffer[position].toInt() and 0xff
                position += 2
                val middle = ((buffer[second].toInt() and 0xff) shl 8) or low
                // The top bit of the third byte is masked off, giving 23 bits. Example: 01 00 80
                // gives 0x800001 and 0x7fffff = 1, which is accepted.
                val value = (((buffer[position].toInt() and 0xff) shl 16) or middle) and 0x7fffff
                if (value < 8380417) {
                    (target.primary as IntArray)[offset + filled] = value
                    filled++
                }
                position = next
            }
            return filled
        }
    }
}
