/*
 * Measures and clears the app's on-disk footprint: cache and temp folders, files whose lowercase
 * names start with the epg_ prefixes, the database file with its sidecars, recording folders,
 * downloaded package files and theme folders. It also runs per-playlist database cleanups and
 * reports their progress. Every size comes from the recursive getSize helper, summed over folder
 * lists built from Context, and the finders drop duplicates by canonical path. Cleanup helpers
 * take a SupportSQLiteDatabase and ids and run raw SQL. Progress is reported as OperationState
 * values built by buildProgress, whose step labels are listed up front by addStep.
 */
package app.content

import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.OpenableColumns
import app.contentmanagement.OperationState
import app.contentmanagement.OperationStepState
import app.core.SearchIndexManager
import app.core.StringUtils
import app.recording.DeviceCode
import app.recording.RecordingUtils
import androidx.sqlite.db.SupportSQLiteDatabase
import com.bumptech.glide.Glide
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.entity.PlaylistEntity
import com.albevo.wavetvplayer.R
import java.io.File
import java.util.Locale
import kotlin.math.roundToInt

class ContentStorageManager(context: Context) {

    /**
     * Keeps the application context rather than the one passed in, so a long-lived manager does
     * not hold on to a shorter-lived Activity context.
     */
    val context: Context = context.applicationContext
    /**
     * Each dependency is lazy, so building a ContentStorageManager opens no database and touches no
     * singleton until a member actually needs it.
     */
    private val databaseLazy   = lazy { AppDatabase.Companion.getInstance(this.context) }
    private val settingsStoreLazy    = lazy { PlaylistContentPolicy(this.context) }
    private val recordingStoreLazy      = lazy { DeviceCode(this.context) }
    private val repositoryLazy = lazy { SearchIndexManager(this.context) }
    /**
     * Public and built from database, so the first read of its value also opens the database
     * through databaseLazy.
     */
    val groupSyncCoordinatorLazy      = lazy { app.sync3.GroupSyncCoordinator(this.database) }


    /**
     * The first read starts the lazy; later reads return that same instance.
     */
    val database: AppDatabase get() = databaseLazy.value
    val repository: SearchIndexManager get() = repositoryLazy.value
    internal val settingsStore: PlaylistContentPolicy get() = settingsStoreLazy.value

    /**
     * Returns a "themes" subfolder under each mounted external files folder without creating it or
     * checking that it exists. A missing folder then sizes as 0 in getSize. getExternalFilesDirs
     * can list null for an unavailable volume, which filterNotNull drops.
     */
    fun getThemeDirs(): ArrayList<File> {

        val roots = arrayListOf<File>().apply {

            // External app-specific directories
            context.getExternalFilesDirs(null).filterNotNull().forEach {
                add(File(it, "themes"))
            }
        }

        return roots
    }




    /**
     * Sums the backup_tmp and restore_tmp trees plus every top-level cache entry whose lowercased
     * name starts with one of the epg prefixes. For example, "EPG_guide.xml" is counted because
     * matching is done on "epg_guide.xml". Only direct children of the cache folder are
     * name-checked, but each match is sized recursively.
     */
    fun getTempCacheSize(): Long {

        // With no cache folder reported there is nothing to measure, so the result is 0.
        val internalCache = context.cacheDir ?: return 0L

        val backupTmp  = File(internalCache, "backup_tmp")
        val restoreTmp = File(internalCache, "restore_tmp")

        val tempSize   = getSize(backupTmp) + getSize(restoreTmp)

        // listFiles returns null when the folder cannot be read, and the elvis then gives 0
        // instead of failing.
        val epgSize = internalCache.listFiles()
            ?.filter {
                val name = it.name.lowercase()

                name.startsWith("epg_") ||
                        name.startsWith("epg_cache_") ||
                        name.startsWith("iptv_org_epg_")
            }
            ?.sumOf { getSize(it) }
            ?: 0L

        return tempSize + epgSize
    }

    /**
     * Matches the same case-insensitive prefixes that getTempCacheSize counts, so this frees what
     * that method reports. The fixed epg_cache folder is removed first. Any entry that is left or
     * fails to delete is handled by deleteRecursively.
     */
    fun clearEpgCache() {

        deleteRecursively(File(context.cacheDir, "epg_cache"))

        context.cacheDir?.listFiles()?.forEach { file ->

            val name = file.name.lowercase()

            if (name.startsWith("epg_") || name.startsWith("epg_cache_") || name.startsWith("iptv_org_epg_")) {

                deleteRecursively(file)
            }
        }
    }

    /**
     * SQLite in write-ahead mode keeps a -wal and a -shm file next to the main file, and all three
     * are added. A missing file adds 0. For example, 4 MB of database, 1 MB of wal and 32 KB of
     * shm give about 5.03 MB.
     */
    fun getDatabaseSize(): Long {
        val db = context.getDatabasePath("iptv_database")

        val files = sequenceOf(
            db,
            File(db.absolutePath + "-wal"),
            File(db.absolutePath + "-shm")
        )

        return files.sumOf { if (it.exists()) it.length() else 0L }
    }

    fun getPlaylistOrThrow(playlistId: Long): PlaylistEntity {
        // A non-positive id fails with IllegalArgumentException. The error call below turns a
        // missing row into IllegalStateException, so callers always get a real entity or an
        // exception.
        require(playlistId > 0L && playlistId != -1L)

        return database.playlistDao().findByKey(playlistId)
            ?: error("Playlist $playlistId not found")
    }

    /**
     * Builds candidate recording folders in a fixed order: RecordingUtils folders first, then
     * live-recording on each external volume, then recordings and recordings/live-tv under each
     * Movies folder, then the internal live-recording folder. Folders are not checked for
     * existence. When two entries resolve to the same canonical path, the earlier File is kept.
     */
    fun findRecordings(): ArrayList<File> {
        // The set holds canonical path strings for the duplicate check. The list keeps the
        // original File objects in first-seen order.
        val files = linkedSetOf<String>()
        val ordered = arrayListOf<File>()

        fun addUnique(file: File) {
            // Prevent duplicates (symlinks, same path resolution)
            if (files.add(canonicalPathOf(file))) {
                ordered += file
            }
        }

        // Recording directories
        RecordingUtils.getRecordingDirs(context).forEach(::addUnique)

        // App-specific external directories
        context.getExternalFilesDirs(null)
            .filterNotNull()
            .forEach {
                addUnique(File(it, "live-recording"))
            }

        // App-specific movies directory
        context.getExternalFilesDirs(Environment.DIRECTORY_MOVIES)
            .filterNotNull()
            .forEach {
                addUnique(File(it, "recordings"))
                addUnique(File(it, "recordings/live-tv"))
            }

        // Internal app files
        addUnique(File(context.filesDir, "live-recording"))

        return ordered
    }

    /**
     * Asks the content provider for OpenableColumns.SIZE. The result is 0 for a null cursor, an
     * empty cursor or a null size column, and also when the query throws, for example on a revoked
     * permission. A provider may leave the size null when it does not know it.
     */
    fun getUriSize(uri: Uri): Long {
        return runCatching {
            context.contentResolver.query(
                uri,
                arrayOf(OpenableColumns.SIZE),
                null,
                null,
                null
            )?.use { cursor ->
                if (cursor.moveToFirst() && !cursor.isNull(0)) {
                    cursor.getLong(0)
                } else {
                    0L
                }
            } ?: 0L
        }.getOrDefault(0L)
    }

    /**
     * Scans only the direct children of each Downloads external files folder and of filesDir, with
     * no recursion. It keeps files whose name begins with the fixed hyphenated prefix and ends in
     * .apk, .apks or .xapk, in any letter case. Duplicates reached through different roots are
     * dropped by canonical path.
     */
    fun findDownloadedApks(): ArrayList<File> {

        val seen = linkedSetOf<String>()
        val ordered = arrayListOf<File>()

        val regex = Regex(
            """(?i)^wave-iptv-.*\.(apk|apks|xapk)$"""
        )

        val roots = arrayListOf<File>().apply {

            // App-specific downloads
            context.getExternalFilesDirs(
                Environment.DIRECTORY_DOWNLOADS
            ).filterNotNull().forEach(::add)

            // App-private storage
            add(context.filesDir)
        }

        roots.forEach { root ->

            if (!root.exists() || !root.isDirectory) return@forEach

            root.listFiles()
                ?.asSequence()
                ?.filter {
                    it.isFile &&
                            regex.matches(it.name)
                }
                ?.forEach { file ->

                    val canonical =
                        canonicalPathOf(file)

                    if (seen.add(canonical)) {
                        ordered += file
                    }
                }
        }

        return ordered
    }

    /**
     * Adds five separately measured groups: temp cache, the folders from StringUtils.getDataDirs,
     * the package files, the recording folders and the theme folders. Each call walks every tree
     * again, so its cost grows with the number of files on disk.
     */
    fun getTotalStorageSize(): Long {
        var total = 0L

        total += getTempCacheSize()

        total += StringUtils.getDataDirs(context)
            .sumOf { getSize(it) }

        total += findDownloadedApks()
            .sumOf { getSize(it) }

        total += findRecordings()
            .sumOf { getSize(it) }

        total += getThemeDirs()
            .sumOf { getSize(it) }

        return total
    }

    /**
     * Example: a 10 MB internal cache holding 3 MB of temp and epg entries gives 7 MB, plus 2 MB
     * of external cache, for a total of 9 MB. coerceAtLeast keeps the result from going negative
     * if files change between the two separate walks.
     */
    fun getCacheSize(): Long {

        val cacheDirPath = context.cacheDir?.let { canonicalPathOf(it) }

        // The temp files counted by getTempCacheSize live inside the
        // internal cache directory; subtracted to avoid double counting.
        val internalCacheOnly =
            (getSize(context.cacheDir) - getTempCacheSize())
                .coerceAtLeast(0L)

        // An external cache folder whose canonical path equals the internal cache path is skipped,
        // so the same tree is not added twice. If the canonical path cannot be read, the absolute
        // path is compared instead.
        val externalCacheUnique =
            context.externalCacheDirs
                .filterNotNull()
                .filterNot { dir ->

                    val path = runCatching { dir.canonicalPath }
                        .getOrElse { dir.absolutePath }

                    cacheDirPath != null && path == cacheDirPath
                }
                .sumOf { getSize(it) }

        return internalCacheOnly + externalCacheUnique
    }

    /**
     * Episode rows are deleted before the history statement because its NOT IN subquery only
     * spares history whose episode row still exists. Run first, it would keep every entry. A
     * failed playlist lookup becomes null, and a null playlist ends the delete.
     */
    fun deletePlaylistData(
        db: SupportSQLiteDatabase,
        userId: Long,
        playlistId: Long
    ) {
        val playlist = runCatching {
            database.playlistDao().findByKey(playlistId)
        }.getOrNull()

        if (playlist == null) return

        database.episodeDao()
            .deleteAll(userId, playlistId)

        // Binding is positional, so userId and playlistId are passed twice: once for the outer
        // WHERE and once for the subquery.
        db.execSQL(
            """
    DELETE FROM watch_history
    WHERE userId = ?
      AND playlistId = ?
      AND contentType = 'EPISODE'
      AND contentId NOT IN (
          SELECT id
          FROM episodes
          WHERE userId = ?
            AND playlistId = ?
      )
    """.trimIndent(),
            arrayOf(userId, playlistId, userId, playlistId)
        )

        // The state and progress calls go through the database's DAOs, while the history statement
        // above runs on the db handle that was passed in.
        database.playlistStateDao()
            .clearForPlaylist(userId, playlistId)

        database.playlistStateDao()
            .pruneForPlaylist(userId, playlistId)


        database.playlistProgressDao()
            .clearForPlaylist(userId, playlistId)

        database.playlistProgressDao()
            .pruneForPlaylist(userId, playlistId)
    }

    /**
     * Suspends. It resolves the playlist owner first, so a bad or missing playlist throws before
     * anything is deleted. It then keeps the active recordings that are finished, or all of them
     * when includeOngoing is true. If the caller passes no step list, it uses a single recordings
     * label at index 0.
     */
    suspend fun deleteRecordings(
        playlistId: Long,
        includeOngoing: Boolean,
        titleRes: Int,
        onProgress: (OperationState) -> Unit,
        progressSteps: ArrayList<String>?,
        progressStepIndex: Int?
    ) {
        val items = database
            .recordingDao()
            .findActive(getPlaylistOrThrow(playlistId).userOwnerId, playlistId)
            .filter { item ->
                includeOngoing || RecordingUtils.isFinishedStatus(item.status)
            }

        val steps = progressSteps ?: listOf(
            context.getString(
                R.string.content_management_step_recordings
            )
        )

        val stepIndex = progressStepIndex ?: 0

        // With nothing to delete, it still sends 100% so the caller's step shows as complete.
        if (items.isEmpty()) {
            onProgress(
                buildProgress(
                    title = context.getString(titleRes),
                    message = context.getString(
                        R.string.content_management_progress_recordings_done
                    ),
                    steps = steps,
                    stepIndex = stepIndex,
                    progressPercent = 100
                )
            )
            return
        }

        // The percent is reported before each deletion, so it reflects the items already removed.
        // With 4 items it sends 0, 25, 50 and 75, and the final call sends 100.
        items.forEachIndexed { index, recording ->
            val progressPercent = (
                    (index.toFloat() / items.size.toFloat()) * 100
                    ).roundToInt()

            onProgress(
                buildProgress(
                    title = context.getString(titleRes),
                    message = context.getString(
                        R.string.content_management_progress_recordings_deleting_format,
                        index + 1,
                        items.size
                    ),
                    steps = steps,
                    stepIndex = stepIndex,
                    progressPercent = progressPercent
                )
            )

            // The DeviceCode instance is created on the first deletion, not when the manager is
            // built.
            recordingStoreLazy.value.deleteRecording(recording.id)
        }

        onProgress(
            buildProgress(
                title = context.getString(titleRes),
                message = context.getString(
                    R.string.content_management_progress_recordings_done
                ),
                steps = steps,
                stepIndex = stepIndex,
                progressPercent = 100
            )
        )
    }

    companion object {
        /**
         * canonicalPath resolves symlinks and can throw IOException. On failure the absolute path
         * is used, so the duplicate checks still run but linked duplicates may not merge.
         */
        private fun canonicalPathOf(file: File): String {
            return runCatching { file.canonicalPath }.getOrElse { file.absolutePath }
        }

        /**
         * Divides by 1024 until the value is below 1024 or the unit reaches TB. For example,
         * 1,572,864 bytes becomes "1.50 MB". Locale.US keeps the decimal separator a dot whatever
         * the device locale. Zero and negative sizes return at once.
         */
        private fun logSize(bytes: Long) {
            if (bytes <= 0L) return

            val units = arrayOf("B", "KB", "MB", "GB", "TB")

            var value = bytes.toDouble()
            var unitIndex = 0

            while (value >= 1024 && unitIndex < units.lastIndex) {
                value /= 1024
                unitIndex++
            }

            val formatted = String.format(
                Locale.US,
                "%.2f %s",
                value,
                units[unitIndex]
            )
        }

        /**
         * A null file returns without doing anything. Otherwise getSize walks the whole tree
         * before logSize is called.
         */
        private fun logFileSize(file: File?) {
            if (file == null) return

            val exists = file.exists()
            val size = getSize(file)

            logSize(size)

            val path = file.absolutePath
        }

        @JvmStatic
        fun getSize(file: File?): Long {
            if (file == null || !file.exists()) return 0L

            return if (file.isFile) {
                file.length()
            } else {
                file.listFiles()?.sumOf { getSize(it) } ?: 0L
            }
        }

        /**
         * Deletes depth-first, because File.delete fails on a folder that still has entries. When
         * delete fails, deleteOnExit only queues the path for removal when the JVM shuts down.
         */
        private fun deleteRecursively(file: File?) {
            if (file == null || !file.exists()) return

            if (file.isDirectory) {
                file.listFiles()?.forEach { deleteRecursively(it) }
            }

            if (!file.delete()) {
                file.deleteOnExit()
            }
        }

        /**
         * Removes the same backup_tmp, restore_tmp and epg entries that getTempCacheSize measures.
         */
        fun clearTempDirs(storageManager: ContentStorageManager) {
            deleteRecursively(File(storageManager.context.cacheDir, "backup_tmp"))
            deleteRecursively(File(storageManager.context.cacheDir, "restore_tmp"))
            storageManager.clearEpgCache()
        }

        fun clearCaches(storageManager: ContentStorageManager) {
            val context = storageManager.context

            // Empties the internal cache but keeps the cache folder itself. Each external cache
            // folder, by contrast, is passed to deleteRecursively as a whole.
            context.cacheDir?.listFiles()?.forEach(::deleteRecursively)

            context.externalCacheDirs
                .filterNotNull()
                .forEach(::deleteRecursively)

            // Glide's clearDiskCache throws when called on the main thread. runCatching swallows
            // that and any other failure, so the file deletions above are not rolled back.
            runCatching {
                Glide.get(context).clearDiskCache()
            }
        }

        /**
         * Despite the name, the shown body deletes nothing. It measures the database, cache and
         * total sizes and walks the app folders, passing each size to logSize. An exception
         * anywhere stops the walk and is swallowed by runCatching.
         */
        fun clearAllData(storageManager: ContentStorageManager) {
            val context = storageManager.context

            runCatching {

                logSize(storageManager.getDatabaseSize())
                logSize(storageManager.getCacheSize())
                logSize(storageManager.getTotalStorageSize())

                // Core app directories
                logFileSize(context.filesDir.parentFile)
                logFileSize(context.filesDir)
                logFileSize(context.cacheDir)
                logFileSize(context.noBackupFilesDir)

                // Database directory
                logFileSize(context.getDatabasePath("iptv_database").parentFile)

                // External app-specific directories
                context.getExternalFilesDirs(null)
                    .filterNotNull()
                    .forEach { dir ->

                        logFileSize(dir)

                        // First entries only
                        dir.listFiles()
                            ?.sortedBy { it.name }
                            ?.take(20)
                            ?.forEach { child ->
                                logFileSize(child)
                            }
                    }

                context.externalCacheDirs
                    .filterNotNull()
                    .forEach { logFileSize(it) }

                // App-specific downloads
                context.getExternalFilesDirs(Environment.DIRECTORY_DOWNLOADS)
                    .filterNotNull()
                    .forEach { dir ->

                        logFileSize(dir)

                        dir.listFiles()
                            ?.sortedBy { it.name }
                            ?.take(20)
                            ?.forEach { child ->
                                logFileSize(child)
                            }
                    }
            }
        }



        /**
         * Visibility and lock rows find their groups through a subquery on the groups table, so
         * they must be deleted before the groups rows. Run afterwards, the subqueries would match
         * nothing. The final delete filters by playlistId and type only, not by userId.
         */
        fun deleteGroups(
            db: SupportSQLiteDatabase,
            userId: Long,
            playlistId: Long,
            type: String
        ) {
            db.execSQL(
                """
        DELETE FROM group_visibility
        WHERE userId = ?
          AND groupId IN (
              SELECT id FROM groups
              WHERE playlistId = ?
                AND type = ?
          )
        """.trimIndent(),
                arrayOf(userId, playlistId, type)
            )

            // Four arguments, because playlistId is bound both in the outer WHERE and in the
            // subquery.
            db.execSQL(
                """
        DELETE FROM group_locks
        WHERE userId = ?
         AND playlistId = ?
         AND groupId IN (
             SELECT id FROM groups
             WHERE playlistId = ?
               AND type = ?
         )
        """.trimIndent(),
                arrayOf(
                    userId,
                    playlistId,
                    playlistId,
                    type
                )
            )

            db.execSQL(
                """
        DELETE FROM groups
        WHERE playlistId = ?
          AND type = ?
        """.trimIndent(),
                arrayOf(playlistId, type)
            )
        }

        fun deleteContinueWatching(
            db: SupportSQLiteDatabase,
            userId: Long,
            playlistId: Long,
            contentTypes: List<String>
        ) {
            // An empty list would produce "IN ()", which SQLite rejects, so the method returns
            // without running any SQL.
            if (contentTypes.isEmpty()) return

            // One placeholder per type keeps the values bound rather than pasted into the SQL. For
            // ["MOVIE","SERIES"] this gives "?,?" and the arguments [userId, playlistId, "MOVIE",
            // "SERIES"].
            val placeholders = contentTypes.joinToString(",") { "?" }

            val args = mutableListOf<Any>(
                userId,
                playlistId
            ).apply { addAll(contentTypes) }

            db.execSQL(
                """
        DELETE FROM continue_watching
        WHERE userId = ?
          AND playlistId = ?
          AND contentType IN ($placeholders)
        """.trimIndent(),
                args.toTypedArray()
            )
        }

        /**
         * Marks rows instead of removing them: it sets isDeleted and dirty to 1 and updatedAt to
         * the current time. An empty type list returns early for the same reason as in
         * deleteContinueWatching.
         */
        fun markHistoryDeleted(
            db: SupportSQLiteDatabase,
            userId: Long,
            playlistId: Long,
            contentTypes: List<String>
        ) {
            if (contentTypes.isEmpty()) return

            val placeholders = contentTypes.joinToString(",") { "?" }

            val now = System.currentTimeMillis()

            // now comes first because the updatedAt placeholder appears before the WHERE
            // placeholders.
            val args = mutableListOf<Any>(
                now,
                userId,
                playlistId
            ).apply { addAll(contentTypes) }

            db.execSQL(
                """
        UPDATE watch_history SET
            isDeleted = 1,
            dirty = 1,
            updatedAt = ?
        WHERE userId = ?
          AND playlistId = ?
          AND contentType IN ($placeholders)
        """.trimIndent(),
                args.toTypedArray()
            )
        }

        /**
         * Reports 25%, then runs a TRUNCATE checkpoint that copies the write-ahead log into the
         * main file and empties the log. It then reports 70% and runs VACUUM, which rebuilds the
         * main file. Both statements swallow their errors, so 100% is reported even if either one
         * fails.
         */
        fun compactDatabase(
            storageManager: ContentStorageManager,
            title: String,
            steps: List<String>,
            onProgress: (OperationState) -> Unit,
            stepIndex: Int
        ) {
            onProgress(
                buildProgress(
                    title = title,
                    message = storageManager.context.getString(
                        R.string.content_management_progress_database_compacting
                    ),
                    steps = steps,
                    stepIndex = stepIndex,
                    progressPercent = 25
                )
            )

            runCatching {
                storageManager.database
                    .openHelper
                    .writableDatabase
                    .execSQL("PRAGMA wal_checkpoint(TRUNCATE)")
            }

            onProgress(
                buildProgress(
                    title = title,
                    message = storageManager.context.getString(
                        R.string.content_management_progress_database_compacting
                    ),
                    steps = steps,
                    stepIndex = stepIndex,
                    progressPercent = 70
                )
            )

            runCatching {
                storageManager.database
                    .openHelper
                    .writableDatabase
                    .execSQL("VACUUM")
            }

            onProgress(
                buildProgress(
                    title = title,
                    message = storageManager.context.getString(
                        R.string.content_management_progress_database_compacting_done
                    ),
                    steps = steps,
                    stepIndex = stepIndex,
                    progressPercent = 100
                )
            )
        }


        /**
         * Steps before stepIndex are marked done at 100%, the current step gets the clamped
         * percent, and later steps get 0. The overall percent is (index + percent/100) / stepCount
         * × 100. For example, 3 steps at index 1 and 50% give (1 + 0.5) / 3 × 100 = 50.
         */
        fun buildProgress(
            title: String,
            message: String,
            steps: List<String>,
            stepIndex: Int,
            progressPercent: Int
        ): OperationState {
            // With an empty list, lastIndex is -1 and is raised to 0, so the index stays at 0
            // instead of failing in coerceIn.
            val safeStepIndex = stepIndex.coerceIn(
                0,
                (steps.lastIndex).coerceAtLeast(0)
            )

            val safePercent = progressPercent.coerceIn(0, 100)

            return OperationState(
                steps = steps.mapIndexed { index, label ->
                    when {
                        index < safeStepIndex -> {
                            OperationStepState(
                                label = label,
                                percent = 100,
                                done = true
                            )
                        }

                        index == safeStepIndex -> {
                            OperationStepState(
                                label = label,
                                percent = safePercent,
                                done = safePercent >= 100
                            )
                        }

                        else -> {
                            OperationStepState(
                                label = label,
                                percent = 0,
                                done = false
                            )
                        }
                    }
                },

                overallPercent = (
                        ((safeStepIndex + (safePercent / 100f)) / steps.size.coerceAtLeast(1)) * 100f
                        )
                    .roundToInt()
                    .coerceIn(0, 100),

                title = title,
                message = message
            )
        }

        /**
         * stepIndex is read as steps.size before the label is added, so each DeleteStep's index
         * equals its label's position. The two lists stay aligned only if they are always appended
         * together here.
         */
        fun addStep(
            storageManager: ContentStorageManager,
            steps: ArrayList<String>,
            items: ArrayList<DeleteStep>,
            titleRes: Int,
            waitingRes: Int,
            doneRes: Int,
            action: Function3<SupportSQLiteDatabase, Long, Long, kotlin.Unit?>
        ) {
            val label = storageManager.context.getString(titleRes)
            val stepIndex = steps.size
            steps.add(label)

            items.add(
                DeleteStep(
                    label = label,
                    stepIndex = stepIndex,
                    startRes = waitingRes,
                    doneRes = doneRes,
                    action = action
                )
            )
        }
    }


}
