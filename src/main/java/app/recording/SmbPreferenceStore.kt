/*
 * Opens the stored SMB preferences on a shared single-thread executor and waits a bounded time for
 * the result. Concurrent callers on one instance share a single pending open, and a failed open is
 * cleared so the next call starts again.
 */
package app.recording

import android.content.Context
import android.content.SharedPreferences
import java.io.IOException
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit

class SmbPreferenceStore {
    companion object {
        private val prefsFactory = EncryptedPrefsFactory()
        private val executor = Executors.newSingleThreadExecutor(NamedThreadFactory(0))

        /**
         * True if either preference file holds any key apart from the two encrypted-preferences
         * keyset entries.
         */
        fun hasSmbPreferences(context: Context): Boolean {
            return listOf("recording_smb_preferences", "recording_smb_preferences_secure_v2").any { name ->
                // The keyset entries of encrypted preferences do not count as stored settings.
                context.getSharedPreferences(name, Context.MODE_PRIVATE).all.keys.any {
                    it != "__androidx_security_crypto_encrypted_prefs_key_keyset__" &&
                        it != "__androidx_security_crypto_encrypted_prefs_value_keyset__"
                }
            }
        }
    }

    private val opener: (Context, String) -> SharedPreferences = prefsFactory::invoke
    private val openTimeoutMillis: Long = 2500L
    private var pendingOpen: Future<*>? = null

    /**
     * Returns null without starting work only when startIfMissing is false, no open is pending and
     * nothing is stored.
     */
    fun open(context: Context, startIfMissing: Boolean): SharedPreferences? {
        val appContext = context.applicationContext
        val future =
            synchronized(this) {
                // A successful future stays cached, so later calls get its result without opening
                // again.
                pendingOpen ?: run {
                    if (!startIfMissing && !hasSmbPreferences(appContext)) return null
                    executor.submit(androidx.media3.datasource.DispatchingCallable(this, appContext, 8)).also { pendingOpen = it }
                }
            }
        return try {
            // Waits at most openTimeoutMillis, 2500 ms. A TimeoutException is not caught, so it
            // reaches the caller and leaves the pending future in place.
            future.get(openTimeoutMillis, TimeUnit.MILLISECONDS) as SharedPreferences?
        } catch (error: ExecutionException) {
            synchronized(this) {
                // Clears only its own future, so a newer open started by another caller is kept.
                if (pendingOpen === future) pendingOpen = null
            }
            throw IOException("Unable to open SMB preferences", error.cause)
        } catch (error: InterruptedException) {
            // Restores the interrupt flag before wrapping, so callers can still see the
            // interruption.
            Thread.currentThread().interrupt()
            throw IOException("SMB preferences initialization interrupted", error)
        }
    }
}
