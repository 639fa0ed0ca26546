package app.recording

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.storage.StorageManager
import android.provider.DocumentsContract
import android.provider.MediaStore
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.TvRecordingEditorActivity
import com.albevo.wave_iptv.recording.RecordingStartReceiver
import com.albevo.wave_iptv.recording.RecordingStopReceiver
import com.albevo.wavetvplayer.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.codelibs.jcifs.smb.impl.SmbException
import org.codelibs.jcifs.smb.CIFSContext
import org.codelibs.jcifs.smb.impl.SmbFile
import org.codelibs.jcifs.smb.context.BaseContext
import org.codelibs.jcifs.smb.context.SingletonContext
import org.codelibs.jcifs.smb.impl.NtlmPasswordAuthenticator
import java.io.File
import java.text.Normalizer

/**
 * Keeps no changing state of its own; all data lives in SharedPreferences, the recording DAO,
 * AlarmManager and the file systems passed in.
 */
object RecordingUtils {
    val helper = RecordingDestinations()
    val EMPTY_BYTES = ByteArray(0)

    /**
     * Reads a minutes setting from "IPTVPrefs" and accepts only 0, 1, 2 or a multiple of 5 up to
     * 60. Anything else is deleted from the preferences and read as 0. For example, a stored 45 is
     * returned, while 7 or 90 returns 0 and removes the key.
     */
    @JvmStatic
    fun readMinutesPref(context: Context, key: String): Int {
        val app = context.applicationContext
        val prefs = app.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
        val minutes = try {
            prefs.getInt(key, 0)
        } catch (e: ClassCastException) {
            prefs.edit().remove(key).apply()
            0
        }
        // The && binds tighter than ||, so 1 and 2 are allowed alongside the five-minute steps 0,
        // 5, …, 60.
        val valid = minutes == 1 || minutes == 2 || (minutes in 0..60 && minutes % 5 == 0)
        // A valid 0 is returned without touching the key; only rejected values are removed.
        return if (valid) minutes else 0.also { prefs.edit().remove(key).apply() }
    }

    /**
     * Finds credentials for the share that destination lives on. When the fallback points at the
     * same share root, it is returned unchanged. The comparison is case-insensitive and runs after
     * the same normalize and decode steps getConnectionKey uses. Otherwise the per-share keys
     * written by putConnection are read back. The result is null for a destination parseSmbUrl
     * rejects, or when no address was saved for that share.
     */
    fun loadConnection(
        prefs: android.content.SharedPreferences,
        destination: String,
        fallback: SmbConfig?
    ): SmbConfig? {
        val shareUrl = parseSmbUrl(destination) ?: return null
        if (fallback != null) {
            val address = SettingsStore.normalizeAddress(fallback.address)
            if (address == null) {
                com.google.protobuf.ThrowHelper.throwIomError("Invalid SMB destination")
                return null
            }
            val decodedAddress = if (fallback.decodePath) Uri.decode(address) else address
            if (shareUrl.equals(parseSmbUrl(decodedAddress), ignoreCase = true)) {
                return fallback
            }
        }
        // A saved entry is rebuilt with enabled set to false; a missing username or password reads
        // as an empty string.
        val prefix = getConnectionPrefix(shareUrl)
        val address = prefs.getString("${prefix}address", null) ?: return null
        return SmbConfig(
            address = address,
            username = prefs.getString("${prefix}username", "") ?: "",
            password = prefs.getString("${prefix}password", "") ?: "",
            enabled = false,
            decodePath = prefs.getBoolean("${prefix}decode_path", false)
        )
    }

    /**
     * Writes the four fields under the share's prefix into the caller's editor without applying
     * it. An address that cannot be reduced to a share root writes nothing.
     */
    fun putConnection(editor: android.content.SharedPreferences.Editor, connection: SmbConfig) {
        val prefix = getConnectionKey(connection) ?: return
        editor.putString("${prefix}address", connection.address)
            .putString("${prefix}username", connection.username)
            .putString("${prefix}password", connection.password)
            .putBoolean("${prefix}decode_path", connection.decodePath)
    }

    /**
     * Compares the stored address, username, password and decode flag with the connection. It
     * writes only when one of them differs, and uses commit so the values are on disk when the
     * call returns.
     */
    @JvmStatic
    fun persistConnection(
        prefs: android.content.SharedPreferences,
        connection: SmbConfig
    ) {
        val prefix = getConnectionKey(connection) ?: return
        val current = prefs.getString("${prefix}address", null)
        val sameCredentials = current == connection.address &&
            prefs.getString("${prefix}username", null) == connection.username &&
            prefs.getString("${prefix}password", null) == connection.password &&
            prefs.getBoolean("${prefix}decode_path", false) == connection.decodePath
        if (!sameCredentials) {
            val editor = prefs.edit()
            putConnection(editor, connection)
            // commit returns false when the write to disk fails.
            if (!editor.commit()) {
                com.google.protobuf.ThrowHelper.throwIomError("Unable to persist SMB connection")
                return
            }
        }
    }

    /**
     * Applies the same normalize, optional decode and share-root steps as loadConnection's
     * fallback path, so a connection saved under this key is found there for any destination on
     * the same share. The result is null when the address cannot be reduced.
     */
    fun getConnectionKey(connection: SmbConfig): String? {
        val address = SettingsStore.normalizeAddress(connection.address)
        if (address == null) {
            com.google.protobuf.ThrowHelper.throwIomError("Invalid SMB destination")
            return null
        }
        val normalizedAddress = if (connection.decodePath) Uri.decode(address) else address
        return parseSmbUrl(normalizedAddress)
            ?.let(::getConnectionPrefix)
    }

    fun getConnectionPrefix(shareUrl: String): String =
        "saved_share_${Uri.encode(shareUrl.lowercase())}_"

    /**
     * Runs the restore task on the IO dispatcher in a fresh scope bound to no lifecycle. The
     * caller returns at once, and nothing here cancels the work.
     */
    fun startBackgroundWork(context: Context) {
        val app = context.applicationContext
        CoroutineScope(Dispatchers.IO).launch {
            RestoreRecordingsTask(2, app).run()
        }
    }

    /**
     * The recording service was restarted by the system with no recording running: the stored
     * recordings are taken up again from the database, as at start-up (RestoreRecordingsTask kind
     * 2): those whose window has passed are marked failed, those due or still marked active are
     * started again at once, the others get their alarms back.
     */
    suspend fun restoreIndexIntoDatabase(context: Context, database: AppDatabase) {
        RestoreRecordingsTask(2, context.applicationContext).run()
    }

    /** Ends a recording's row with the given status and reason (a missing row is left alone). */
    suspend fun markFinished(context: Context, recordingId: Long, status: String, reason: String?) {
        // The lookup and the update both run on the IO dispatcher; the caller suspends until the
        // row is written.
        withContext(Dispatchers.IO) {
            val dao = AppDatabase.getDatabase(context.applicationContext).recordingDao()
            val recording = dao.findRecordingById(recordingId) ?: return@withContext
            recording.status = status
            recording.failureReason = reason
            // updatedAt records the wall-clock time of the status change.
            recording.updatedAt = System.currentTimeMillis()
            dao.updateRecording(recording)
        }
    }

    // Tries the plain name, then numbered variants, until a new file can be created
    @JvmStatic
    fun reserveUniqueFile(directory: SmbFile, fileName: String): Pair<String, String>? {
        // The name is split at its last dot unless that dot is the first character: "show.ts"
        // gives "show (2).ts", while "README" and ".ts" get the suffix at the end, as "README (2)"
        // and ".ts (2)".
        val extensionIndex = fileName.lastIndexOf('.').takeIf { it > 0 } ?: fileName.length
        // Up to 100 names are tried: the plain one, then " (2)" through " (100)", since the
        // counter shown is attempt + 1.
        for (attempt in 0 until 100) {
            val candidate = if (attempt == 0) {
                fileName
            } else {
                fileName.substring(0, extensionIndex) + " (" + (attempt + 1) + ")" + fileName.substring(extensionIndex)
            }
            // Each candidate handle is closed by use, whether the name was free or taken.
            directory.resolve(candidate).use { file ->
                try {
                    // Exclusive create: fails when the name exists
                    file.createNewFile()
                    // Returns the chosen name and its full SMB URL; the empty file just created
                    // holds the name for the caller.
                    return candidate to file.locator.url.toString()
                } catch (e: SmbException) {
                    // -1073741771 (0xC0000035): the name is already taken
                    if (e.ntStatus != -1073741771) throw e
                }
            }
        }
        // Reached only when all 100 candidate names already exist.
        com.google.protobuf.ThrowHelper.throwIomError("Unable to reserve a unique recording file")
        return null
    }

    /**
     * Fires the start broadcast about 10 seconds from now through setAlarm. Ids of zero or below
     * are ignored.
     */
    @JvmStatic
    fun scheduleStartNow(context: Context, recordingId: Long) {
        if (recordingId <= 0L) return
        val app = context.applicationContext
        val alarmManager = app.getSystemService(Context.ALARM_SERVICE) as? AlarmManager ?: return
        val triggerAt = System.currentTimeMillis() + 10_000L
        setAlarm(alarmManager, triggerAt, getStartPendingIntent(app, recordingId))
    }

    /**
     * Fires the stop broadcast about 10 seconds from now; ids of zero or below are ignored.
     */
    @JvmStatic
    fun scheduleStopNow(context: Context, recordingId: Long) {
        if (recordingId <= 0L) return
        val app = context.applicationContext
        val alarmManager = app.getSystemService(Context.ALARM_SERVICE) as? AlarmManager ?: return
        val triggerAt = System.currentTimeMillis() + 10_000L
        setAlarm(alarmManager, triggerAt, getStopPendingIntent(app, recordingId))
    }

    /**
     * Clears any earlier start and stop alarms for the id, then sets both again. Calling it twice
     * for one recording leaves a single pair of alarms.
     */
    fun scheduleRecordingAlarms(
        context: Context,
        recordingId: Long,
        startAtMillis: Long,
        stopAtMillis: Long
    ) {
        val app = context.applicationContext
        val alarmManager = app.getSystemService(Context.ALARM_SERVICE) as? AlarmManager ?: return
        cancelAlarms(app, recordingId)
        setAlarm(
            alarmManager,
            startAtMillis,
            getStartPendingIntent(app, recordingId)
        )
        setAlarm(
            alarmManager,
            stopAtMillis,
            getStopPendingIntent(app, recordingId)
        )
    }

    /**
     * Cancels both alarms of the id and sets only the stop, so any pending start alarm for the
     * recording is dropped.
     */
    fun scheduleStopAlarm(context: Context, recordingId: Long, stopAtMillis: Long) {
        val app = context.applicationContext
        val alarmManager = app.getSystemService(Context.ALARM_SERVICE) as? AlarmManager ?: return
        cancelAlarms(app, recordingId)
        setAlarm(
            alarmManager,
            stopAtMillis,
            getStopPendingIntent(app, recordingId)
        )
    }

    /**
     * AlarmManager cancels alarms whose PendingIntent matches. Rebuilding with the same request
     * code, receiver and action matches the ones set earlier, so no reference to them has to be
     * kept.
     */
    fun cancelAlarms(context: Context, recordingId: Long) {
        val app = context.applicationContext
        val alarmManager = app.getSystemService(Context.ALARM_SERVICE) as? AlarmManager ?: return
        alarmManager.cancel(getStartPendingIntent(app, recordingId))
        alarmManager.cancel(getStopPendingIntent(app, recordingId))
    }

    /**
     * Tries alarm kinds from most to least precise: exact while idle, then inexact while idle,
     * then plain set. Every failure is swallowed, so the caller is never told when no alarm could
     * be set.
     */
    fun setAlarm(
        alarmManager: AlarmManager,
        triggerAtMillis: Long,
        pendingIntent: PendingIntent
    ) {
        try {
            // Below Android 12, exact alarms are set with no permission check.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                alarmManager.setExactAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP,
                    triggerAtMillis,
                    pendingIntent
                )
                return
            }
            // From Android 12 on, an exact alarm is used only when allowed; otherwise, or on a
            // SecurityException, control falls through to the inexact call.
            if (alarmManager.canScheduleExactAlarms()) {
                alarmManager.setExactAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP,
                    triggerAtMillis,
                    pendingIntent
                )
                return
            }
        } catch (e: SecurityException) {
        }
        try {
            alarmManager.setAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP,
                triggerAtMillis,
                pendingIntent
            )
        } catch (e: SecurityException) {
            try {
                alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent)
            } catch (t: Throwable) {
            }
        }
    }

    /**
     * The request code is the id plus 60000, and the stop intent uses plus 80000, so recording 7
     * gets 60007 and 80007. The two alarms of one recording stay distinct, and each recording has
     * its own pair.
     */
    fun getStartPendingIntent(context: Context, recordingId: Long): PendingIntent {
        val intent = Intent(context, RecordingStartReceiver::class.java).apply {
            action = "com.albevo.wave_iptv.action.RECORDING_START"
            putExtra("extra_recording_id", recordingId)
        }
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing matching intent; Android 12 and
        // later require a mutability flag, here immutable.
        return PendingIntent.getBroadcast(
            context,
            (recordingId.toInt() + 60000),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    /**
     * Builds the stop broadcast the same way as getStartPendingIntent, with its own receiver,
     * action and the 80000 offset.
     */
    fun getStopPendingIntent(context: Context, recordingId: Long): PendingIntent {
        val intent = Intent(context, RecordingStopReceiver::class.java).apply {
            action = "com.albevo.wave_iptv.action.RECORDING_STOP"
            putExtra("extra_recording_id", recordingId)
        }
        return PendingIntent.getBroadcast(
            context,
            (recordingId.toInt() + 80000),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    /**
     * Returns the normalized address, percent-decoded when the connection asks for it; these are
     * the same steps getConnectionKey takes before parsing.
     */
    @JvmStatic
    fun getDestinationPath(connection: SmbConfig): String? {
        val address = SettingsStore.normalizeAddress(connection.address)
        if (address == null) {
            com.google.protobuf.ThrowHelper.throwIomError("Invalid SMB destination")
            return null
        }
        return if (connection.decodePath) Uri.decode(address) else address
    }

    /**
     * Picks credentials from the username's shape. A blank name gets a guest login, and a name
     * with a backslash or '@' gets an NTLM user login. Any other name goes to SmbAuthRetryHandler
     * with the given context.
     */
    @JvmStatic
    fun openShare(connection: SmbConfig, context: BaseContext): CIFSContext {
        val username = connection.username.trim()
        val password = connection.password
        if (username.isBlank()) {
            // Anonymous login
            return context.withCredentials(NtlmPasswordAuthenticator(NtlmPasswordAuthenticator.AuthenticationType.GUEST))
        }
        // "CORP\alice" becomes domain "CORP" and user "alice". The split needs characters on both
        // sides of the backslash, so "alice@corp" or "\alice" is kept whole as the user, with no
        // domain.
        if (username.contains('\\') || username.contains('@')) {
            // "DOMAIN\user" is split into domain and user name
            val account = username.trim()
            val separator = account.indexOf('\\')
            val credentials = if (separator > 0 && separator < account.length - 1) {
                account.substring(0, separator) to account.substring(separator + 1)
            } else {
                null to account
            }
            return context.withCredentials(
                NtlmPasswordAuthenticator(
                    credentials.first, credentials.second, password,
                    NtlmPasswordAuthenticator.AuthenticationType.USER
                )
            )
        }
        return SmbAuthRetryHandler(context, username, password)
    }

    fun checkRemoteExists(destination: String, client: CIFSContext): Boolean {
        val base = parseSmbUrl(destination)
        if (base == null || destination.endsWith('/') ||
            destination.trimEnd('/').equals(base.trimEnd('/'), ignoreCase = true)
        ) {
            return false
        }
        client.get(destination).use { file ->
            if (!file.exists()) {
                // Already gone; succeed only if the share itself is reachable
                client.get(base).use { root ->
                    return root.exists() && root.isDirectory()
                }
            }
            // Directories are never deleted here.
            if (file.isDirectory()) return false
            file.delete()
        }
        // A fresh handle checks the result, so true means the file no longer exists, not merely
        // that delete returned.
        return client.get(destination).use { !it.exists() }
    }

    /**
     * Loads the connection for path's share, builds a CIFS context from the default configuration
     * and runs checkRemoteExists. A missing preference store, an unknown share or any exception
     * gives false.
     */
    @JvmStatic
    fun checkRemoteFile(context: Context, path: String): Boolean =
        try {
            val prefs = SettingsStore.prefsProvider.open(context, false)
            val connection = prefs?.let {
                // The settings are read and the connection matched inside SettingsStore.lock.
                synchronized(SettingsStore.lock) {
                    loadConnection(it, path, SettingsStore.readSettings(it))
                }
            }
            if (connection == null) {
                false
            } else {
                // A blank username selects the anonymous variant of the configuration, matching
                // openShare's guest login.
                val anonymous = connection.username.isBlank()
                val config = SingletonContext.getInstance().config
                val cifsContext = BaseContext(androidx.leanback.app.GuestSigningConfiguration(config, anonymous))
                try {
                    val client = openShare(connection, cifsContext)
                    checkRemoteExists(path, client)
                } finally {
                    // The context is closed even when the check throws; a failure while closing is
                    // ignored.
                    runCatching { cifsContext.close() }
                }
            }
        } catch (e: Exception) {
            false
        }

    /**
     * Prefers the volume's readable description, such as the name the system shows for a card. It
     * falls back to the absolute path when the volume is unknown, the lookup throws or the
     * description is blank.
     */
    @JvmStatic
    fun getStorageDescription(context: Context, directory: File): String {
        val storageManager = context.getSystemService(StorageManager::class.java)
        return runCatching {
            storageManager?.getStorageVolume(directory)?.getDescription(context)
        }.getOrNull()?.takeIf { it.isNotBlank() } ?: directory.absolutePath
    }

    /**
     * Turns a stored folder value into a path for display. A null or blank value gives the public
     * Downloads folder, plain paths are made absolute and file URIs give their path. Content URIs
     * that are not trees are returned as URI strings.
     */
    fun resolveStoragePath(context: Context, value: String?): String {
        val rawValue = value?.takeIf { it.isNotBlank() }
            ?: return Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS
            ).absolutePath
        val uri = runCatching { Uri.parse(rawValue) }.getOrNull()
        if (uri == null || uri.scheme.isNullOrBlank()) {
            return File(rawValue).absolutePath
        }
        if (uri.scheme.equals(ContentResolver.SCHEME_FILE, ignoreCase = true)) {
            return uri.path?.takeIf { it.isNotBlank() } ?: rawValue
        }
        val tree = runCatching { DocumentsContract.getTreeDocumentId(uri) }.getOrNull()
        // A tree document id is split at ':': "primary:Movies/TV" gives "Movies/TV", and
        // "1234-ABCD:Rec" gives "1234-ABCD/Rec". A side that is blank is left out, and a blank
        // result falls back to the raw value.
        return when {
            tree == null -> uri.toString()
            tree.substringAfter(':').isNotBlank() &&
                tree.substringBefore(':').equals("primary", ignoreCase = true) -> tree.substringAfter(':')
            tree.substringAfter(':').isNotBlank() && tree.substringBefore(':').isNotBlank() ->
                "${tree.substringBefore(':')}/${tree.substringAfter(':')}"
            tree.substringAfter(':').isNotBlank() -> tree.substringAfter(':')
            tree.substringBefore(':').isNotBlank() -> tree.substringBefore(':')
            else -> tree
        }.ifBlank { rawValue }
    }

    /**
     * Returns the folder URI chosen for one recording, else the default one. A per-recording entry
     * always wins; the "__app_default__" marker or a blank value gives null, without falling back
     * to default_tree_uri.
     */
    @JvmStatic
    fun getRecordingTreeUri(context: Context, recordingId: Long): String? {
        val preferences = context.applicationContext.getSharedPreferences(
            "recording_destination_preferences",
            Context.MODE_PRIVATE
        )
        if (recordingId > 0L && preferences.contains("recording_tree_uri_$recordingId")) {
            val stored = preferences.getString("recording_tree_uri_$recordingId", null)
                ?: return null
            // The marker value selects the app's own default folder
            return stored.takeUnless { it == "__app_default__" }?.takeIf { it.isNotBlank() }
        }
        return preferences.getString("default_tree_uri", null)?.takeIf { it.isNotBlank() }
    }

    /**
     * Cleans a programme title for use in names. NFKC folds compatibility forms such as full-width
     * letters, and underscores, control characters and '|', '•', '·' become spaces before runs of
     * spaces collapse. A null, blank or emptied title gives "".
     */
    @JvmStatic
    fun normalizeTitle(title: String?): String {
        if (title.isNullOrBlank()) return ""
        val normalized = Normalizer.normalize(title, Normalizer.Form.NFKC)
            .replace('_', ' ')
            .replace(Regex("\\p{Cntrl}"), " ")
            .replace(Regex("[|•·]"), " ")
        val trimmed = normalized.replace(Regex("\\s+"), " ").trim()
        if (trimmed.isBlank()) return ""
        val tokens = trimmed.split(' ').filter(String::isNotBlank)
        // A short token repeated at both ends is treated as a wrapper and dropped when at least
        // three tokens exist, e.g. "HD News Tonight hd" gives "News Tonight".
        val trimmedTokens = if (tokens.size >= 3 &&
            tokens.first().equals(tokens.last(), ignoreCase = true) &&
            tokens.first().length <= 3
        ) {
            tokens.subList(1, tokens.size - 1)
        } else {
            tokens
        }
        val cleaned = mutableListOf<String>()
        // Repeated neighbours collapse, ignoring case, so "News news Tonight" gives "News
        // Tonight"; repeats further apart are kept.
        for (token in trimmedTokens) {
            if (cleaned.lastOrNull()?.equals(token, ignoreCase = true) == true) continue
            cleaned.add(token)
        }
        return cleaned.joinToString(" ").trim()
    }

    @JvmStatic
    fun toFile(value: String): File? {
        val uri = Uri.parse(value)
        if (uri.scheme.isNullOrEmpty() && value.startsWith('/')) {
            return File(value)
        }
        if (uri.scheme.equals(ContentResolver.SCHEME_FILE, ignoreCase = true) && uri.authority.isNullOrEmpty()) {
            return uri.path?.takeIf { it.startsWith('/') }?.let(::File)
        }
        return null
    }

    fun parseSmbUrl(rawDestination: String): String? {
        if (!rawDestination.startsWith("smb://")) return null
        val withoutScheme = rawDestination.substring(6)
        val host = withoutScheme.substringBefore('/')
        val share = withoutScheme.substringAfter('/').substringBefore('/')
        // A host with '@', as in a user part, and the share names "." and ".." are rejected.
        return if (host.isNotBlank() && !host.contains('@') && share.isNotBlank() && share != ".." && share != ".") {
            "smb://" + host + "/" + share + "/"
        } else {
            null
        }
    }

    /**
     * Accepts one folder or file name of 1 to 255 characters after trimming. Control characters,
     * '\', '/', '@', ':' and U+FFFD are refused, and refused input gives null.
     */
    fun sanitizePathSegment(value: String?): String? {
        val trimmed = value?.trim() ?: return null
        if (trimmed.isEmpty() || trimmed.length > 255) return null
        for (ch in trimmed) {
            if (Character.isISOControl(ch) || ch == '\\' || ch == '/' || ch == '@' ||
                ch == ':' || ch == '\ufffd'
            ) {
                return null
            }
        }
        return trimmed
    }

    /**
     * Collects readable folders that may hold recordings, in a fixed order of preference. The
     * order is public Downloads, the primary storage root, then each mounted volume's root and
     * Downloads. Next come the storage roots derived from app-specific folders, then readable
     * entries under /storage. Duplicates by canonical path keep their first position.
     */
    @JvmStatic
    fun getAllRecordingDirs(context: Context): ArrayList<File> {
        val dirs = ArrayList<File>()
        val seen = LinkedHashSet<String>()

        val publicDownloads = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DOWNLOADS
        )
        addDirIfUnique(seen, dirs, publicDownloads)
        addDirIfUnique(seen, dirs, Environment.getExternalStorageDirectory())

        // StorageVolume.getDirectory exists only from Android 11; failing state or directory
        // lookups skip that volume.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val storageManager = context.getSystemService(StorageManager::class.java)
            storageManager?.storageVolumes
                ?.filter {
                    runCatching { it.state == Environment.MEDIA_MOUNTED }.getOrDefault(false)
                }
                ?.forEach { volume ->
                    val volumeDirectory = runCatching { volume.directory }.getOrNull()
                    addDirIfUnique(seen, dirs, volumeDirectory)
                    addDirIfUnique(seen, dirs, volumeDirectory?.let { File(it, Environment.DIRECTORY_DOWNLOADS) })
                }
        }

        // The storage root is cut out before "/Android/data/", e.g.
        // "/storage/1234-ABCD/Android/data/x/files" gives "/storage/1234-ABCD"; paths without that
        // part are skipped.
        context.getExternalFilesDirs(null)
            ?.filterNotNull()
            ?.mapNotNull { fileDir ->
                val canonicalPath = getCanonicalKey(fileDir)
                val appDataIndex = canonicalPath.indexOf(
                    "${File.separator}Android${File.separator}data${File.separator}"
                )
                if (appDataIndex <= 0) null else File(canonicalPath.substring(0, appDataIndex))
            }
            ?.forEach { externalStorageRoot ->
                addDirIfUnique(seen, dirs, externalStorageRoot)
                addDirIfUnique(seen, dirs, File(externalStorageRoot, Environment.DIRECTORY_DOWNLOADS))
            }

        // "self" and "emulated" are left out, since the primary storage is already covered by the
        // entries above.
        File("/storage")
            .listFiles()
            ?.filter { volumeRoot ->
                volumeRoot.isDirectory &&
                    volumeRoot.canRead() &&
                    volumeRoot.name != "self" &&
                    volumeRoot.name != "emulated"
            }
            ?.forEach { addDirIfUnique(seen, dirs, it) }

        return dirs
    }

    /**
     * Only existing, readable directories are added, keyed by canonical path so links and
     * different spellings of one folder count once.
     */
    fun addDirIfUnique(seen: LinkedHashSet<String>, dirs: ArrayList<File>, directory: File?) {
        if (directory == null || !directory.exists() || !directory.isDirectory || !directory.canRead()) {
            return
        }
        val key = getCanonicalKey(directory)
        if (seen.add(key)) {
            dirs.add(directory)
        }
    }

    /**
     * Uses a "live-recording" folder under each app-specific external Downloads folder, creating
     * it when needed and keeping only writable, distinct ones. If none qualifies, the internal
     * folder is returned, so the list always holds at least one entry.
     */
    fun getRecordingDirs(context: Context): ArrayList<File> {
        val dirs = ArrayList<File>()
        val seen = LinkedHashSet<String>()
        context.getExternalFilesDirs(Environment.DIRECTORY_DOWNLOADS)
            ?.filterNotNull()
            ?.forEach { dir ->
                val liveDir = File(dir, "live-recording")
                if ((liveDir.exists() || liveDir.mkdirs()) &&
                    liveDir.canWrite() &&
                    seen.add(getCanonicalKey(liveDir))
                ) {
                    dirs.add(liveDir)
                }
            }
        if (dirs.isEmpty()) {
            File(context.filesDir, "live-recording").also { fallback ->
                if (!fallback.exists()) {
                    fallback.mkdirs()
                }
                dirs.add(fallback)
            }
        }
        return dirs
    }

    /**
     * Returns the first recording folder of getRecordingDirs, else the internal "live-recording"
     * folder.
     */
    fun getRecordingDirectory(activity: TvRecordingEditorActivity): File {
        val directory = getRecordingDirs(activity).firstOrNull()
        if (directory != null) return directory
        return File(activity.filesDir, "live-recording").also { fallback ->
            if (!fallback.exists()) {
                fallback.mkdirs()
            }
        }
    }

    /**
     * Checks by canonical path whether the file is a recording root or lies under one. The
     * internal folder always counts as a root.
     */
    fun isInRecordingDir(context: Context, file: File): Boolean {
        val canonicalKey = getCanonicalKey(file)
        val roots = getRecordingDirs(context) + File(context.filesDir, "live-recording")
        return roots.any { root ->
            val rootKey = getCanonicalKey(root)
            // The separator stops "/x/live-recording2" from matching the root "/x/live-recording".
            canonicalKey == rootKey || canonicalKey.startsWith("$rootKey${File.separator}")
        }
    }

    /**
     * canonicalPath can throw on I/O errors; the absolute path then serves as the key.
     */
    fun getCanonicalKey(file: File): String =
        runCatching { file.canonicalPath }.getOrElse { file.absolutePath }

    /**
     * Deletes a local recording and returns true only when its absence can be confirmed. A file on
     * a volume that is known but unmounted gives false. A directory outside the recording folders
     * is refused.
     */
    @JvmStatic
    fun deleteRecordingFile(context: Context, file: File): Boolean {
        val shouldConfirmNotFound = context
            .getSystemService(StorageManager::class.java)
            ?.getStorageVolume(file)
            ?.let { it.state != Environment.MEDIA_MOUNTED } == true
        if (shouldConfirmNotFound) {
            return false
        }
        if (!file.exists()) {
            // A missing file counts as deleted only when its parent can be listed, so an
            // unreadable folder is not taken for an empty one.
            return file.parentFile?.let { parent ->
                parent.isDirectory && parent.canRead() && parent.list() != null
            } == true
        }
        if (file.isDirectory && !isInRecordingDir(context, file)) {
            return false
        }
        val deleted = if (file.isDirectory) file.deleteRecursively() else file.delete()
        // This reads as deleted, or else gone with a listable parent, which covers a delete that
        // failed because the file vanished meanwhile.
        return deleted || !file.exists() && file.parentFile?.let { parent ->
            parent.isDirectory && parent.canRead() && parent.list() != null
        } == true
    }

    /**
     * Deletes a single content URI and returns whether it is gone. Bare tree URIs, the root of a
     * tree and folders are refused. A tree document counts as gone only while its tree root can
     * still be queried; a MediaStore URI counts as gone only while external storage is mounted.
     */
    @JvmStatic
    fun deleteUri(context: Context, uri: Uri): Boolean {
        val resolver = context.contentResolver
        val isSingleDocument = DocumentsContract.isDocumentUri(context, uri)
        val isTreeUri = DocumentsContract.isTreeUri(uri)
        if (isTreeUri && !isSingleDocument) {
            return false
        }

        val treeDocumentId = if (isTreeUri) DocumentsContract.getTreeDocumentId(uri) else null
        val treeRoot = if (isTreeUri) {
            if (treeDocumentId == DocumentsContract.getDocumentId(uri)) {
                return false
            }
            DocumentsContract.buildDocumentUriUsingTree(uri, treeDocumentId)
        } else {
            null
        }
        // A tree whose root cannot be queried, or has no row, is treated as unreachable and gives
        // false.
        if (treeRoot != null) {
            val rootExists = context.contentResolver.query(
                treeRoot,
                arrayOf(DocumentsContract.Document.COLUMN_DOCUMENT_ID),
                null,
                null,
                null
            )?.use { cursor ->
                cursor.moveToFirst()
            } ?: return false
            if (!rootExists) {
                return false
            }
        }

        resolver.query(
            uri,
            arrayOf(DocumentsContract.Document.COLUMN_MIME_TYPE),
            null,
            null,
            null
        )?.use { cursor ->
            if (!cursor.moveToFirst()) {
                // No row: the document is already gone
                return treeRoot != null ||
                    uri.authority == MediaStore.AUTHORITY &&
                    Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
            }
            // Folders reached through a document URI are never deleted.
            if (isSingleDocument && cursor.getString(0) == DocumentsContract.Document.MIME_TYPE_DIR) {
                return false
            }
        } ?: return false
        // Document URIs go through DocumentsContract; other URIs succeed when at least one row was
        // deleted.
        return if (isSingleDocument) {
            DocumentsContract.deleteDocument(resolver, uri)
        } else {
            resolver.delete(uri, null, null) > 0
        }
    }

    /**
     * Statuses are exact, case-sensitive strings. Any value outside these sets, including null, is
     * neither active, pending nor finished.
     */
    @JvmStatic
    fun isActiveStatus(status: String?): Boolean =
        status == "STARTING" || status == "RECORDING"

    fun isPendingStatus(status: String?): Boolean =
        status == "PLANNED" || isActiveStatus(status)

    fun isFinishedStatus(status: String?): Boolean =
        status == "COMPLETED" || status == "FAILED" || status == "CANCELED"

    /**
     * Applies readMinutesPref's rule without touching preferences, so 7 is shown as 0 minutes; the
     * plural form is chosen by the checked count.
     */
    @JvmStatic
    fun formatMinutes(value: Int, context: Context): String {
        val minutes = value.takeIf {
            it == 1 || it == 2 || it in 0..60 && it % 5 == 0
        } ?: 0
        return context.resources.getQuantityString(R.plurals.minutes, minutes, minutes)
    }
}
