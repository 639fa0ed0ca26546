/*
 * Bundles unrelated no-argument actions into one function object, with tag choosing the branch and
 * payload cast to what that branch needs. The actions build a database helper, remove a file path
 * from a shared set under its lock, pack three integers into a BigInteger, check a preferences
 * file's extension, and list a TLS session's certificates. The secondary constructor uses tag 6,
 * which wraps a function and returns an empty list when peer verification fails. Any tag outside 0
 * to 8 runs the certificate branch.
 */
package app.storage

import android.support.v4.media.e_2
import androidx.core.app.LibraryThrowHelpers
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.z0_2
import androidx.navigation.l_2
import androidx.room.SharedSQLiteStatement
import filestore.ActiveFiles
import java.io.File
import java.math.BigInteger
import java.security.cert.X509Certificate
import javax.net.ssl.SSLPeerUnverifiedException
import lookup.KeyLookup
import records.Data
import sequence.SequenceKey
import slots.Slot
import tls.SessionInfo

/**
 * Several small lambdas in one class; [tag] selects which one [invoke] runs.
 */
class TaggedLambda(val tag: Int, val payload: Any?) : () -> Any? {
	constructor(function: () -> Any?) : this(6, function)

	@Suppress("UNCHECKED_CAST")
	override fun invoke(): Any? {
		when (tag) {
			// With noBackup set, the name becomes an absolute path under noBackupFilesDir, and a
			// null name stays null.
			0 -> (payload as HelperConfig).let { c ->
				return ManagedDatabaseHelper(c.context, c.name?.let { name ->
					if (c.noBackup) File(c.context.noBackupFilesDir, name).absolutePath else name
				}, e_2(1), c.errorHandler, c.flag).apply {
					setWriteAheadLoggingEnabled(c.writeAheadLogging)
				}
			}

			1 -> return z0_2.g(payload as ViewModelStoreOwner)

			2 -> {
				val file = payload as File
				synchronized(ActiveFiles.lock) {
					ActiveFiles.paths.remove(file.absolutePath)
				}
				return Unit
			}

			// Each earlier value is shifted 32 bits, e.g. (1, 2, 3) gives 1·2^64 + 2·2^32 + 3.
			3 -> return (payload as SequenceKey).let { k ->
				(BigInteger.valueOf(k.first.toLong()) shl 32 or BigInteger.valueOf(k.second.toLong())) shl 32 or BigInteger.valueOf(k.third.toLong())
			}

			// Only the exact extension preferences_pb returns the file's absolute form. Any other
			// extension calls the throw helper instead.
			4 -> return ((payload as l_2).invoke() as File).let { file ->
				if (file.extension != "preferences_pb") {
					LibraryThrowHelpers.throwIllegalState("File extension for file: ", file, " does not match required extension for Preferences file: preferences_pb")
					null
				} else {
					file.absoluteFile
				}
			}

			5 -> return payload as List<*>

			6 -> return try {
				(payload as () -> Any?).invoke() as List<*>
			} catch (e: SSLPeerUnverifiedException) {
				emptyList<Any>()
			}

			7 -> (payload as SharedSQLiteStatement).let { h ->
				val key = h.c()
				return (h.a as KeyLookup).find(key)
			}

			8 -> return arrayOfNulls<Slot>((payload as Array<Data>).size)
		}
		val certificates = (payload as SessionInfo).certificates.resolve() as Iterable<*>
		return certificates.map { certificate -> certificate as X509Certificate }
	}
}
