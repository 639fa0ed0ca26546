/*
 * Reads an SMB connection from encrypted preferences and uses it to upload, list and open backup
 * files on that share. Each public operation loads the config, checks its inputs and opens a
 * separate CIFS context through openSession. writeBackup and listBackups close that context before
 * returning, while findBackup passes it to the returned stream. An upload goes into a reserved
 * ".partial" file and is then renamed by uniqueBackupUri to the first free name; the partial file
 * is deleted if anything fails. The preferences store is built once by a synchronized getter and
 * cached in a volatile field.
 */
package app.core

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys
import app.recording.RecordingOutputStream
import app.recording.RecordingUtils
import app.recording.SmbConfig
import app.recording.ChannelNameFilter
import org.codelibs.jcifs.smb.CIFSContext
import java.io.IOException
import org.codelibs.jcifs.smb.impl.SmbException
import org.codelibs.jcifs.smb.context.SingletonContext
import org.codelibs.jcifs.smb.context.BaseContext
import org.codelibs.jcifs.smb.impl.SmbFile
import org.codelibs.jcifs.smb.impl.SmbFileInputStream
import cifs.SmbFiles
internal object SmbBackupHelper {
    /**
     * Filled on the first getPreferences call and reused by every later read of the config.
     */
    @Volatile private var prefs: SharedPreferences? = null

    fun isSmbUrl(value: String?): Boolean = value?.startsWith("smb://") == true

    @Throws(IOException::class)
    fun loadConfig(context: Context, restore: Boolean): SmbConfig {
        // A restore first reads the "restore_"-prefixed keys and falls back to the unprefixed
        // ones, while a backup reads only the unprefixed ones; if neither yields an address, the
        // call throws.
        return (if (restore) readConfig(context, "restore_") ?: readConfig(context, "") else readConfig(context, ""))
            ?: throw IOException("Backup SMB connection is not configured")
    }

    fun writeBackup(
        context: Context,
        targetUrl: String,
        filename: String,
        cancellation: CancellationToken,
        writer: BackupWriter
    ): Uri {
        // Checked before any preference or network work, so a cancelled job never opens a
        // connection.
        cancellation.throwIfCancelled()
        val config = loadConfig(context, false)
        // An exact string comparison, so the upload stops if the stored address no longer matches
        // the destination the caller chose.
        if (targetUrl != config.address) throw IOException("Backup destination changed")
        val session = openSession(config)
        try {
            // Stays null until a partial file has been reserved, so the catch block only deletes a
            // file this call created.
            var tmpName: String? = null
            try {
                cancellation.throwIfCancelled()
                // Only the reserved name is used from the returned pair; a null result throws on
                // "!!" and reaches the catch with nothing to delete.
                val (_, partialName) = session.get(RecordingUtils.getDestinationPath(config)).use { directory ->
                    if (!directory.exists() || !directory.isDirectory()) throw IOException("Backup SMB folder unavailable")
                    RecordingUtils.reserveUniqueFile(directory as SmbFile, "$filename.partial")!!
                }
                tmpName = partialName
                // use closes the stream before complete and the rename run, so the partial file is
                // fully written when it is published.
                GuardedOutputStream(cancellation, RecordingOutputStream(false) { session.get(partialName) }).use { stream ->
                    writer.writeTo(stream)
                }
                cancellation.complete()
                // A rename failure still lands in the catch below, which deletes the partial file.
                return uniqueBackupUri(session, config, partialName, filename)
            } catch (failure: Exception) {
                // Remove the partial upload; a failed cleanup is attached to the original failure.
                tmpName?.let { name ->
                    runCatching { session.get(name).use { it.delete() } }
                        .exceptionOrNull()?.let { failure.addSuppressed(it) }
                }
                // The original exception, including a cancellation, reaches the caller unchanged
                // except for any suppressed cleanup error.
                throw failure
            }
        } finally {
            // Close errors are dropped so they cannot replace the returned Uri or the failure
            // already thrown.
            runCatching { session.close() }
        }
    }

    fun listBackups(context: Context): List<ChannelLink> {
        val config = loadConfig(context, true)
        val session = openSession(config)
        try {
            // A null from normalizeSmbUrl becomes an IOException; decodePath is always true from
            // readConfig, so the URL is then decoded.
            var rootUrl = ChannelNameFilter.normalizeSmbUrl(config.address, true) ?: throw IOException("Invalid SMB destination")
            if (config.decodePath) rootUrl = Uri.decode(rootUrl)
            val root = session.get(rootUrl)
            return root.use { directory ->
                val result = ArrayList<ChannelLink>()
                SmbFiles.children(directory).use { files ->
                    while (files.hasNext()) {
                        // Checked once per entry, so an interrupted thread stops a long listing
                        // between files.
                        if (Thread.currentThread().isInterrupted) throw InterruptedException()
                        files.next().use { child ->
                            val locator = child.locator
                            if (!locator.isRoot()) {
                                // exists() refreshes the cached attributes
                                child.exists()
                                // 0x10: directory attribute
                                if ((child.attributes and 0x10) == 0) {
                                    // Empty files and names without the backup prefix and an
                                    // accepted extension are left out.
                                    if (child.length() > 0L && child.name.isBackupFileName()) {
                                        val name = child.name
                                        val uri = Uri.parse(locator.url.toString())
                                        // Stays 0 when no modification time is read.
                                        var modified = 0L
                                        if (!locator.isRoot()) {
                                            child.exists()
                                            modified = child.lastModified()
                                        }
                                        result += ChannelLink(uri, modified, name)
                                    }
                                }
                            }
                        }
                    }
                }
                // Ascending by name, then reversed, so "wave_backup_2.zip" comes before
                // "wave_backup_1.zip".
                result.sortedWith(compareBy { it.name }).reversed()
            }
        } finally {
            runCatching { session.close() }
        }
    }

    fun findBackup(context: Context, uri: Uri): ChainedInputStream {
        val config = loadConfig(context, true)
        // The root is derived the same way as in listBackups, so only URIs from that listing can
        // pass the check below.
        var rootUrl = ChannelNameFilter.normalizeSmbUrl(config.address, true) ?: throw IOException("Invalid SMB destination")
        if (config.decodePath) rootUrl = Uri.decode(rootUrl)
        val root = Uri.parse(rootUrl)
        // With a root path of "/share/backups/" and a URI path of
        // "/share/backups/wave_backup_1.zip", relative is "wave_backup_1.zip".
        val relative = uri.path?.removePrefix(root.path.orEmpty()).orEmpty()
        // Accepts only a single backup file name directly inside the root, on the same host (any
        // case) and port, with no user info, no separators and no "." or "..".
        val valid = uri.host.equals(root.host, ignoreCase = true) && uri.port == root.port && uri.userInfo == null &&
            uri.path?.startsWith(root.path.orEmpty()) == true && relative.isNotBlank() && !relative.endsWith('/') &&
            relative != "." && relative != ".." && !relative.contains('/') && !relative.contains('\\') &&
            relative.isBackupFileName()
        if (!valid) throw IOException("Backup outside configured SMB folder")
        // Opened only after validation, so a rejected URI never connects.
        val session = openSession(config)
        val file = try {
            session.get(uri.toString())
        } catch (failure: Exception) {
            // Without this close, a failed lookup would leave the new context open.
            session.close()
            throw failure
        }
        try {
            // The stream, the file and the context are all handed over to the caller; if building
            // them fails, the file and context are closed here instead.
            return ChainedInputStream(SmbFileInputStream(file as SmbFile), file, session)
        } catch (failure: Exception) {
            runCatching { file.close() }
            runCatching { session.close() }
            throw failure
        }
    }

    private fun openSession(config: SmbConfig): CIFSContext {
        val scope = BaseContext(
            androidx.leanback.app.GuestSigningConfiguration(SingletonContext.getInstance().config, config.username.isBlank())
        )
        try {
            return RecordingUtils.openShare(config, scope)
        } catch (failure: Exception) {
            // Closes the new context if opening the share fails, then rethrows.
            scope.close()
            throw failure
        }
    }

    /**
     * infix is the key prefix, "" or "restore_"; the result is null when that prefix has no
     * address.
     */
    fun readConfig(context: Context, infix: String): SmbConfig? {
        val store = getPreferences(context)
        // Missing username or password become empty strings. enabled and decodePath are always true
        // here.
        return store.getString("${infix}address", null)?.let {
            SmbConfig(
                address = it,
                username = store.getString("${infix}username", "").orEmpty(),
                password = store.getString("${infix}password", "").orEmpty(),
                enabled = true,
                decodePath = true
            )
        }
    }

    private fun uniqueBackupUri(session: CIFSContext, config: SmbConfig, tmpName: String, filename: String): Uri {
        // Index of the first dot if it is past position 0, otherwise the name length. For example,
        // "wave_backup_1.tar.gz" gives 13, so the base is "wave_backup_1" and the extension is
        // ".tar.gz".
        val dot = filename.indexOf('.').takeIf { it > 0 } ?: filename.length
        var rootUrl = ChannelNameFilter.normalizeSmbUrl(config.address, true) ?: throw IOException("Invalid SMB destination")
        if (config.decodePath) rootUrl = Uri.decode(rootUrl)
        return session.get(rootUrl).use { root ->
            var candidate = filename
            // Tries the given name and then "(2)" to "(100)", for 100 renames in all.
            repeat(100) {
                root.resolve(candidate).use { target ->
                    try {
                        // Moves the partial file onto the candidate; a name collision moves on to
                        // the next candidate, and any other SMB error goes back to writeBackup's
                        // cleanup.
                        session.get(tmpName).use { temp -> temp.renameTo(target) }
                        return Uri.parse(target.locator.url.toString())
                    } catch (failure: SmbException) {
                        // STATUS_OBJECT_NAME_COLLISION: the name is taken, try the next one
                        if (failure.ntStatus != -1073741771) throw failure
                    }
                }
                val base = filename.substring(0, dot)
                val extension = filename.substring(dot)
                // On the first pass it is 0, so the second try is "wave_backup_1 (2).tar.gz".
                candidate = "$base (${it + 2})$extension"
            }
            // Reached only after all 100 candidates collided; the partial file is then removed by
            // writeBackup's catch.
            throw IOException("Unable to publish unique backup name")
        }
    }

    /**
     * Synchronized so that concurrent first calls build only one store; passing the application
     * context means the store does not hold the caller's context.
     */
    @Synchronized
    fun getPreferences(context: Context): SharedPreferences =
        prefs ?: EncryptedSharedPreferences.create(
            /* fileName = */ "backup_smb_credentials",
            /* masterKeyAlias = */ MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC),
            /* context = */ context.applicationContext,
            /* prefKeyEncryptionScheme = */ EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            /* prefValueEncryptionScheme = */ EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        ).also { prefs = it }
}

/** A backup file as the local backup listing accepts one: the backup prefix and an accepted extension. */
private fun String.isBackupFileName() = startsWith("wave_backup_") && StringUtils.isAcceptedFileName(this)
