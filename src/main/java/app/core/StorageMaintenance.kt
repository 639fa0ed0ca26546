/*
 * Keeps app storage bounded by deleting stale cache files, clearing the Glide disk cache, evicting
 * old files down to a byte budget and compacting the Room database. runMaintenance is the entry
 * point and calls its steps in a fixed order: sweep, Glide clear, budget trim, database upkeep.
 * Each step throttles itself with a timestamp in one SharedPreferences file, and the force flag
 * bypasses most of those throttles. The running flag lets only one run proceed at a time, and
 * several steps stand down while PlaylistUtils reports an active update.
 */
package app.core

import android.content.Context
import androidx.sqlite.db.SupportSQLiteDatabase
import com.bumptech.glide.Glide
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.entity.PlaylistEntity
import java.io.File
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

object StorageMaintenance {

    private const val PREFS = "StorageMaintenancePrefs"
    private const val KEY_LAST_SWEEP = "last_sweep"
    private const val KEY_LAST_BUDGET_TRIM = "last_budget_trim"

    /**
     * runMaintenance claims this flag with compareAndSet and clears it in finally, so a concurrent
     * call returns at once instead of waiting.
     */
    @JvmField
    val running = AtomicBoolean(false)

    // ── Stale file thresholds ────────────────────────────────────────────────
    // Sweep throttle: at most once per 24 h
    const val SWEEP_INTERVAL_MS = 24 * 60 * 60 * 1000L
    private const val KEY_LAST_GLIDE_CLEAR = "last_glide_clear"
    private const val KEY_LAST_DATABASE_MAINTENANCE = "last_database_maintenance"

    /**
     * Three days, 259,200,000 ms; past this the Glide cache is cleared even when it is under its
     * size limit.
     */
    const val GLIDE_CLEAR_INTERVAL_MS = 3 * 24 * 60 * 60 * 1000L
    // Budget trim throttle: run the LRU eviction pass at most once per 24 h.
    const val BUDGET_TRIM_INTERVAL_MS = 24 * 60 * 60 * 1000L
    /**
     * Fourteen days, 1,209,600,000 ms between database maintenance runs that saved their
     * timestamp.
     */
    const val DATABASE_MAINTENANCE_INTERVAL_MS = 14 * 24 * 60 * 60 * 1000L
    // Total cache budget across all cache roots (includes Glide disk).
    const val CACHE_BUDGET_BYTES = 300L * 1024 * 1024

    /**
     * 220 MiB, so a Glide cache alone can take most of the 300 MiB total budget before it is
     * cleared wholesale.
     */
    const val GLIDE_CACHE_LIMIT_BYTES = 220L * 1024 * 1024
    // Max age of files in the EPG program cache directory.
    const val EPG_MAX_AGE_MS = 6L * 60 * 60 * 1000

    // Stale EPG XML files are purged after this age.
    const val XML_CACHE_MAX_AGE_MS = 2L * 60 * 60 * 1000
    // Minimum file ages for the tiered budget trim passes.
    const val BUDGET_TRIM_PASS_MIN_AGE_MS = 6L * 60 * 60 * 1000
    const val BUDGET_TRIM_PASS_SECOND_AGE_MS = 30 * 60 * 1000L
    /**
     * 128 MiB of free pages is needed before VACUUM is worth running, on top of the 20% free-page
     * ratio.
     */
    const val MIN_FRAGMENTATION_BYTES = 128L * 1024 * 1024
    /**
     * Extra free disk space demanded beyond twice the used database size before VACUUM is allowed.
     */
    const val MIN_VACUUM_FREE_SPACE_RESERVE = 256L * 1024 * 1024

    private const val WAL_CHECKPOINT_TRUNCATE_SQL = "PRAGMA wal_checkpoint(TRUNCATE)"

    @JvmStatic
    fun runMaintenance(context: Context, force: Boolean) {
        // A second caller that finds the flag already set returns without running anything.
        if (!running.compareAndSet(false, true)) return

        val appContext = context.applicationContext
        // The finally block resets the flag even when a step throws, so later runs are not blocked
        // for good.
        try {
            // Clear leftover restore staging directories.
            try {
                val restoreDir = File(appContext.noBackupFilesDir, "backup_restore_stage")
                // Staging is cleared both under noBackupFilesDir and under cacheDir; a
                // RuntimeException here is swallowed so the remaining steps still run.
                StringUtils.deleteBackupStage(restoreDir, BackupConstants.backupPrefix)
                val legacyCacheStage = File(appContext.cacheDir, "backup_restore_stage")
                StringUtils.deleteBackupStage(legacyCacheStage, BackupConstants.backupPrefix)
            } catch (e: RuntimeException) {}

            sweepStaleFiles(appContext, force)
            // The Glide clear runs before the budget trim because the trim measures the Glide
            // folder in cacheDir but never deletes from it, so only this step shrinks that share.
            clearGlideCacheIfLarge(appContext)
            trimCacheBudget(appContext, force)
            maintainDatabase(appContext, force)
        } finally {
            running.set(false)
        }
    }

    @JvmStatic
    fun sweepStaleFiles(context: Context, force: Boolean) {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val now = System.currentTimeMillis()
        val lastSweep = prefs.getLong(KEY_LAST_SWEEP, 0L)
        if (!force && now - lastSweep < SWEEP_INTERVAL_MS) return
        // The timestamp is saved before any deletes, so a sweep that fails partway still counts
        // for the 24 h throttle.
        prefs.edit().putLong(KEY_LAST_SWEEP, now).apply()

        for (root in getCacheRoots(context)) {
            // EPG program cache
            val epgDir = File(root, "epg_cache")
            if (epgDir.exists() && epgDir.isDirectory) {
                // Only direct children of epg_cache are checked; with a 6 h limit (21,600,000 ms),
                // a file touched 7 h ago is deleted.
                val epgMaxAge = EPG_MAX_AGE_MS
                epgDir.listFiles()?.forEach { file ->
                    if (System.currentTimeMillis() - file.lastModified() > epgMaxAge) {
                        // When the delete fails, the file is scheduled for deletion at VM exit
                        // instead.
                        if (!file.delete()) file.deleteOnExit()
                    }
                }
            }

            // Case-insensitive, so a root-level file named EPG_guide.XML matches; the epg_ prefix
            // alone already covers names starting with epg_cache_.
            val xmlPattern = Regex("(?i)^(epg_|epg_cache_|iptv_org_epg_).+\\.xml$")
            root.listFiles()?.forEach { file ->
                if (file.isFile && xmlPattern.containsMatchIn(file.name)) {
                    if (System.currentTimeMillis() - file.lastModified() > XML_CACHE_MAX_AGE_MS) {
                        if (!file.delete()) file.deleteOnExit()
                    }
                }
            }

            // Both temporary folders are removed on every sweep, whatever their age.
            deleteDirectory(File(root, "backup_tmp"))
            deleteDirectory(File(root, "restore_tmp"))
        }
    }

    @JvmStatic
    fun clearGlideCacheIfLarge(context: Context) {
        // Returns without measuring or clearing while a playlist update is active.
        if (PlaylistUtils.isUpdateActive(context)) return
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val now = System.currentTimeMillis()
        val lastGlideClear = prefs.getLong(KEY_LAST_GLIDE_CLEAR, 0L)
        // The takeIf creates the Glide folder when it is missing, and a folder that cannot be
        // created counts as 0 bytes.
        val glideDiskCacheSize = context.cacheDir
            ?.let { File(it, "image_manager_disk_cache").takeIf { f -> f.isDirectory || f.mkdirs() } }
            ?.let { measureSize(it) }
            ?: 0L
        val shouldClear = glideDiskCacheSize > GLIDE_CACHE_LIMIT_BYTES ||
            now - lastGlideClear > GLIDE_CLEAR_INTERVAL_MS
        // An empty cache is never cleared, so past the 3-day mark a 0-byte cache leaves the
        // timestamp unchanged. Glide expects clearDiskCache off the main thread, so callers must
        // run this on a background thread.
        if (shouldClear && glideDiskCacheSize > 0L) {
            Glide.get(context).clearDiskCache()
            prefs.edit().putLong(KEY_LAST_GLIDE_CLEAR, now).apply()
        }
    }

    private const val DATABASE_RETENTION_WINDOW_MS = 7L * 24 * 60 * 60 * 1000

    @JvmStatic
    fun maintainDatabase(context: Context, force: Boolean) {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val now = System.currentTimeMillis()
        val lastDatabaseMaintenance = prefs.getLong(KEY_LAST_DATABASE_MAINTENANCE, 0L)
        // Returns unless force is true, 14 days have passed, no update is running and DeviceLoad
        // reports no load now or in the last 2.5 s.
        if (!force ||
            now - lastDatabaseMaintenance < DATABASE_MAINTENANCE_INTERVAL_MS ||
            PlaylistUtils.isUpdateActive(context) ||
            DeviceLoad.isBusy() ||
            DeviceLoad.wasBusyWithin(2_500L)
        ) return

        // Any failure to open the database ends maintenance without saving a timestamp.
        val database = try { AppDatabase.getInstance(context) } catch (e: Throwable) { null }
            ?: return

        val playlists = try { @Suppress("UNCHECKED_CAST") (database.playlistDao().findAllEnabled() as List<PlaylistEntity>) } catch (e: Throwable) { emptyList() }
        for (playlist in playlists) {
            // Playlists with a non-positive id are skipped, so no delete runs for them.
            if (playlist.playlistId <= 0L) continue
            val windowStart = StringUtils.playlistStartWindow(context, playlist.playlistId)
            val aligned = StringUtils.alignToWindow(windowStart, now)
            val keepFrom = StringUtils.formatTimestamp(aligned)
            // EPG rows are kept from the aligned window start up to 7 days past now; failures are
            // swallowed per playlist so one playlist cannot stop the rest.
            val keepTo = StringUtils.formatTimestamp(now + DATABASE_RETENTION_WINDOW_MS)
            try {
                database.epgDao().deleteEntriesOutside(playlist.playlistId, keepFrom, keepTo)
            } catch (e: Throwable) {}
        }

        cleanDatabase(database)

        // An upcoming recording skips VACUUM. Any non-null status saves the timestamp, while a
        // null status from a busy or incomplete checkpoint returns first, so the next forced run
        // tries again.
        val maintenanceCompleted = if (database.recordingDao().findNextRecording() != null) {
            LoadFavoritesBlock.SKIPPED_ACTIVE_RECORDING
        } else {
            vacuumIfNeeded(context, database.openHelper.writableDatabase)
        } ?: return

        prefs.edit()
            .putLong(KEY_LAST_DATABASE_MAINTENANCE, now)
            .apply()
        maintenanceCompleted.toString()
    }

    /**
     * Removes FTS rows whose EPG row no longer exists, optimizes the FTS index and checkpoints the WAL.
     */
    @JvmStatic
    fun cleanDatabase(database: AppDatabase) {
        // Works on the raw SupportSQLiteDatabase; if it cannot be opened, nothing is cleaned.
        val dbWrapper = try { database.openHelper.writableDatabase } catch (e: Throwable) { null }
            ?: return

        if (tableExists(dbWrapper, "epg_fts") && tableExists(dbWrapper, "epg")) {
            // The LEFT JOIN finds FTS rows with no epg row that has the same id and playlist, and
            // each statement removes at most 2000 of them, so no single delete grows too large.
            val batchSql = "DELETE FROM epg_fts WHERE rowid IN (" +
                    "SELECT f.rowid FROM epg_fts f " +
                    "LEFT JOIN epg e ON e.id = f.content_id AND e.playlistId = f.playlist_id " +
                    "WHERE e.id IS NULL LIMIT 2000)"
            while (true) {
                val deleted = try {
                    val s = dbWrapper.compileStatement(batchSql)
                    try { s.executeUpdateDelete() } finally { s.close() }
                } catch (e: Throwable) { 0 }
                // The loop ends once a batch deletes nothing; a failed batch counts as 0, which
                // also ends it.
                if (deleted <= 0) break
            }
        }

        // Merge FTS segment b-trees.
        if (tableExists(dbWrapper, "epg_fts")) {
            try {
                // Inserting 'optimize' into the FTS table's own name column is the SQLite FTS
                // command that merges index segments.
                dbWrapper.execSQL("INSERT INTO epg_fts(epg_fts) VALUES('optimize')")
            } catch (e: Throwable) { /* ignore */ }
        }

        val checkpoint = try { walCheckpoint(dbWrapper) } catch (e: Throwable) { null }
        checkpoint?.takeIf { !it.isFullyCheckpointed }?.toString()
    }

    private fun vacuumIfNeeded(context: Context, writable: SupportSQLiteDatabase): LoadFavoritesBlock? {
        // Stats are validated upstream, so pageCount is positive and the division below cannot
        // divide by zero.
        val stats = databaseSpaceStats(writable) ?: return LoadFavoritesBlock.SKIPPED_STATS_UNAVAILABLE
        val freeBytes = stats.freePageCount * stats.pageSizeBytes
        // With 4096-byte pages, 100,000 pages and 30,000 free, the ratio 0.3 passes, but
        // 122,880,000 free bytes is under 134,217,728, so VACUUM is skipped.
        if (stats.freePageCount.toDouble() / stats.pageCount < 0.2 ||
            freeBytes < MIN_FRAGMENTATION_BYTES
        ) return LoadFavoritesBlock.SKIPPED_LOW_FRAGMENTATION

        val databasePath = writable.path
            ?: return LoadFavoritesBlock.SKIPPED_STATS_UNAVAILABLE
        if (databasePath.isBlank()) return LoadFavoritesBlock.SKIPPED_STATS_UNAVAILABLE
        val databaseDirectory = File(databasePath).parentFile ?: context.filesDir
        val usedPages = (stats.pageCount - stats.freePageCount).coerceAtLeast(1L)
        // With 70,000 used pages of 4096 bytes, this needs 573,440,000 + 268,435,456 = 841,875,456
        // usable bytes, because VACUUM writes a full copy of the database.
        val requiredVacuumSpace = usedPages * stats.pageSizeBytes * 2L +
            MIN_VACUUM_FREE_SPACE_RESERVE
        if (databaseDirectory.usableSpace < requiredVacuumSpace) {
            return LoadFavoritesBlock.SKIPPED_LOW_STORAGE
        }
        // VACUUM proceeds only after a TRUNCATE checkpoint has moved the whole WAL into the main
        // file; otherwise it returns null so the caller keeps the old timestamp.
        val beforeCheckpoint = walCheckpoint(writable)
        if (!beforeCheckpoint.isFullyCheckpointed) {
            com.google.firebase.appcheck.internal.a_2.l(beforeCheckpoint, "WAL checkpoint busy before VACUUM: ")
            return null
        }
        try {
            writable.execSQL("VACUUM")
        } catch (e: Throwable) {
            // A failed VACUUM is only rethrown when the WAL is still fully checkpointed.
            val failedCheckpoint = walCheckpoint(writable)
            // The VACUUM error is rethrown when a fresh checkpoint is complete; an incomplete
            // checkpoint is reported, and null is returned instead.
            if (failedCheckpoint.isFullyCheckpointed) {
                throw e
            }
            com.google.firebase.appcheck.internal.a_2.l(failedCheckpoint, "WAL checkpoint incomplete after VACUUM: ")
            return null
        }
        // A final checkpoint must also complete before the run counts as COMPLETED.
        val afterCheckpoint = walCheckpoint(writable)
        if (!afterCheckpoint.isFullyCheckpointed) {
            com.google.firebase.appcheck.internal.a_2.l(afterCheckpoint, "WAL checkpoint incomplete after VACUUM: ")
            return null
        }
        return LoadFavoritesBlock.COMPLETED
    }

    /** Page size, page count and free page count of [db], or null when unavailable or invalid. */
    private fun databaseSpaceStats(db: SupportSQLiteDatabase): DatabaseSpaceStats? {
        val pageSize = queryLong(db, "PRAGMA page_size") ?: return null
        val pageCount = queryLong(db, "PRAGMA page_count") ?: return null
        val freePageCount = queryLong(db, "PRAGMA freelist_count") ?: return null
        // A zero page size or page count, or a negative freelist count, yields null so callers
        // never divide by zero or use bad numbers.
        return if (pageSize > 0L && pageCount > 0L && freePageCount >= 0L) {
            DatabaseSpaceStats(pageSize, pageCount, freePageCount)
        } else {
            null
        }
    }

    @JvmStatic
    fun walCheckpoint(db: SupportSQLiteDatabase): WalCheckpointResult =
        db.query(WAL_CHECKPOINT_TRUNCATE_SQL).use { cursor ->
            if (!cursor.moveToFirst()) {
                throw IllegalStateException("WAL checkpoint returned no result")
            }
            WalCheckpointResult(
                cursor.getInt(0),
                cursor.getLong(1),
                cursor.getLong(2)
            )
        }

    @JvmStatic
    fun queryLong(db: SupportSQLiteDatabase, sql: String): Long? =
        db.query(sql).use { cursor -> if (cursor.moveToFirst()) cursor.getLong(0) else null }

    @JvmStatic
    fun tableExists(db: SupportSQLiteDatabase, table: String): Boolean {
        return try {
            // The name is bound as an argument rather than joined into the SQL, and any query
            // error counts as the table being absent.
            db.query(
                "SELECT 1 FROM sqlite_master WHERE type='table' AND name=? LIMIT 1",
                arrayOf<Any>(table)
            ).use { cursor -> cursor.moveToFirst() }
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Deletes old cache files until the cache roots fit [CACHE_BUDGET_BYTES]. Unless forced or over
     * budget, runs at most once per [BUDGET_TRIM_INTERVAL_MS]; skipped while an update is active.
     */
    @JvmStatic
    fun trimCacheBudget(context: Context, force: Boolean) {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val now = System.currentTimeMillis()
        val lastBudgetTrim = prefs.getLong(KEY_LAST_BUDGET_TRIM, 0L)

        // The total includes the Glide folder but skips every backup_restore_stage folder at any
        // depth.
        var totalBytes = getCacheRoots(context).sumOf { sizeExcludingRestoreStage(it) }
        if (!force) {
            val withinBudget = totalBytes <= CACHE_BUDGET_BYTES
            // When not forced, being over budget overrides the 24 h throttle.
            if (withinBudget && now - lastBudgetTrim < BUDGET_TRIM_INTERVAL_MS) return
        }

        // While an update is active: measure only, no deletes.
        if (PlaylistUtils.isUpdateActive(context)) return

        // Tiered passes: files older than 6 h, then older than 30 min, then any age.
        if (totalBytes > CACHE_BUDGET_BYTES) {
            // With 350 MiB measured, the overflow is 50 MiB, so this pass deletes the oldest files
            // older than 6 h until 50 MiB are freed, and later passes run only if it falls short.
            totalBytes = trimToBudget(context, totalBytes, BUDGET_TRIM_PASS_MIN_AGE_MS)
        }
        if (totalBytes > CACHE_BUDGET_BYTES) {
            totalBytes = trimToBudget(context, totalBytes, BUDGET_TRIM_PASS_SECOND_AGE_MS)
        }
        if (totalBytes > CACHE_BUDGET_BYTES) {
            totalBytes = trimToBudget(context, totalBytes, maxFileAgeMs = 0L)
        }

        // Saved even when the passes could not get under budget, so the next unforced call waits
        // 24 h unless the cache is still over budget.
        prefs.edit().putLong(KEY_LAST_BUDGET_TRIM, now).apply()
    }

    /**
     * @param maxFileAgeMs files modified more recently than this are skipped, so hot cache stays
     * when older data can absorb the overflow.
     */
    @JvmStatic
    fun trimToBudget(context: Context, currentBytes: Long, maxFileAgeMs: Long): Long {
        val overflow = currentBytes - CACHE_BUDGET_BYTES
        // A total at or under the 300 MiB budget returns unchanged without touching any file.
        if (overflow <= 0L) return currentBytes
        val now = System.currentTimeMillis()
        val freeTarget = overflow

        val imageManagerCacheDir = context.cacheDir?.let {
            File(it, "image_manager_disk_cache").takeIf { dir -> dir.isDirectory || dir.mkdirs() }
        }
        // The Glide folder's canonical path is used as a prefix, so nothing under it is collected
        // or pruned.
        val excludePrefix = imageManagerCacheDir?.let { canonicalKey(it) }

        // Collect old enough files in the cache roots, skipping restore staging and the
        // Glide disk cache.
        val candidates = ArrayList<File>()
        getCacheRoots(context).forEach { root ->
            collectStaleFiles(root, candidates, now, maxFileAgeMs, excludePrefix)
        }
        // Oldest-first (LRU)
        if (candidates.size > 1) candidates.sortWith(compareBy { it.lastModified() })

        var freed = 0L
        for (f in candidates) {
            if (freed >= freeTarget) break
            val size = f.length()
            if (f.delete()) {
                // Only successful deletes count toward the target, so deferred files do not stop
                // the loop early.
                freed += size
            } else {
                f.deleteOnExit()
            }
        }

        // Prune empty directories once after the whole batch.
        getCacheRoots(context).forEach { pruneEmptyDirs(it, excludePrefix, keepSelf = true) }

        // Re-measure after this pass's deletes.
        return getCacheRoots(context).sumOf { sizeExcludingRestoreStage(it) }
    }

    /**
     * Walks [dir] collecting regular files that may be evicted: skips backup/restore staging,
     * paths under [excludePrefix], and files modified within [maxFileAgeMs]. Empty-directory
     * cleanup happens once after the whole trim pass (see [pruneEmptyDirs]).
     */
    @JvmStatic
    fun collectStaleFiles(
        dir: File,
        out: ArrayList<File>,
        now: Long,
        maxFileAgeMs: Long,
        excludePrefix: String?
    ) {
        if (!dir.exists()) return
        if (dir.name == "backup_restore_stage") return
        val canonical = canonicalKey(dir)
        if (excludePrefix != null && canonical.startsWith(excludePrefix)) return
        if (dir.isFile) {
            // With maxFileAgeMs 0, every file qualifies except one whose modification time lies in
            // the future, since that gives a negative age.
            if (now - dir.lastModified() >= maxFileAgeMs) out.add(dir)
            return
        }
        // The check on the canonical path runs before recursion, so a whole excluded subtree is
        // skipped at its top.
        dir.listFiles()?.forEach { collectStaleFiles(it, out, now, maxFileAgeMs, excludePrefix) }
    }

    /**
     * Lower-cased canonical path (absolute path if canonicalization fails), used for path comparisons.
     */
    @JvmStatic
    fun canonicalKey(file: File): String =
        (runCatching { file.canonicalPath }.getOrNull() ?: file.absolutePath)
            .lowercase(Locale.ROOT)

    /**
     * Bytes under [dir] that count toward [CACHE_BUDGET_BYTES], skipping backup/restore staging.
     */
    @JvmStatic
    fun sizeExcludingRestoreStage(dir: File): Long {
        if (!dir.exists()) return 0L
        // Staging folders at any depth add 0, matching the folders collectStaleFiles never evicts.
        if (dir.name == "backup_restore_stage") return 0L
        if (dir.isFile) return dir.length()
        var sum = 0L
        dir.listFiles()?.forEach { sum += sizeExcludingRestoreStage(it) }
        return sum
    }

    @JvmStatic
    fun measureSize(dir: File): Long {
        // Unlike sizeExcludingRestoreStage, this counts everything, including staging folders.
        if (!dir.exists()) return 0L
        if (dir.isFile) return dir.length()
        var sum = 0L
        dir.listFiles()?.forEach { sum += measureSize(it) }
        return sum
    }

    /** Deletes [dir] and every descendant, deleting-on-exit anything still locked. */
    @JvmStatic
    fun deleteDirectory(dir: File) {
        if (!dir.exists()) return
        dir.listFiles()?.forEach { deleteRecursively(it) }
        // A directory still holding undeletable children fails to delete and is scheduled for exit
        // deletion instead.
        if (!dir.delete()) dir.deleteOnExit()
    }

    /** Deletes [f] and all descendants, deleting-on-exit anything still locked. */
    @JvmStatic
    fun deleteRecursively(f: File) {
        if (f.isDirectory) f.listFiles()?.forEach { deleteRecursively(it) }
        if (!f.delete()) f.deleteOnExit()
    }

    /**
     * Bottom-up removal of empty directories below [dir] (the root itself is kept when
     * [keepSelf] is true). Run once after a trim batch so evicted cache files leave no
     * orphan shells.
     */
    @JvmStatic
    fun pruneEmptyDirs(dir: File, excludePrefix: String?, keepSelf: Boolean) {
        if (!dir.exists() || dir.isFile) return
        if (dir.name == "backup_restore_stage") return
        val canonical = canonicalKey(dir)
        if (excludePrefix != null && canonical.startsWith(excludePrefix)) return
        // Children are pruned first, so a parent that held only empty folders becomes empty and is
        // removed in the same call.
        dir.listFiles()?.forEach { pruneEmptyDirs(it, excludePrefix, keepSelf = false) }
        // A failed delete is ignored; the folder is simply kept.
        if (!keepSelf && dir.listFiles().isNullOrEmpty()) {
            dir.delete()
        }
    }

    /**
     * Internal and external cache directories measured by the budget, de-duplicated by canonical path.
     */
    @JvmStatic
    fun getCacheRoots(context: Context): List<File> {
        val seen = LinkedHashMap<String, File>()
        // The internal cache goes in first, so it wins when an external root resolves to the same
        // canonical path.
        listOfNotNull(context.cacheDir).forEach { root ->
            seen.putIfAbsent(canonicalKey(root), root)
        }
        (context.externalCacheDirs ?: emptyArray()).filterNotNull().forEach { root ->
            seen.putIfAbsent(canonicalKey(root), root)
        }
        // Insertion order is kept, so callers see the internal root first.
        return seen.values.toList()
    }

}
