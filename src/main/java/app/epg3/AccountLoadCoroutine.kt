/*
 * Runs account, premium and playlist-name work for an EpgFragment. The two lookups read its
 * database in the current context and then switch to Dispatchers.Main to pass on what they found.
 * They catch read failures so that a main-thread step still follows.
 */
package app.epg3

import androidx.lifecycle.q_2
import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

private class AccountLoadCoroutine(
    private val fragment: EpgFragment,
    private val entityId: Long,
) {

    /**
     * A successful read passes the user to q_2 with code 11. Any exception runs
     * EpgActionsCoroutine with code 15 instead, so a main-thread step follows either way.
     */
    suspend fun loadAccount() {
        try {
            val user = fragment.database.userDao().findById(entityId)
            withContext(
                Dispatchers.Main,
                q_2(user, fragment, null, 11)
            )
        } catch (e: Exception) {
            withContext(
                Dispatchers.Main,
                EpgActionsCoroutine(fragment, null, 15)
            )
        }
    }

    suspend fun verifyPremium(scope: CoroutineScope) {
        // entityId serves as the delay in milliseconds here. The refresh runs only if the scope is
        // still active after the wait and group editing is allowed.
        delay(entityId)
        fragment.premiumCheck = null
        fragment.putFlag("verifiedPremiumExpiry", true)
        if (scope.isActive && EpgFragment.canEditGroups()) {
            fragment.refreshPremium()
        }
    }

    suspend fun loadPlaylistName() {
        val name = try {
            fragment.database.playlistDao().findByKey(entityId)?.name
        } catch (e: Exception) {
            // A missing playlist and a failed read both give a null name, and that null is still
            // handed to the main thread.
            null
        }
        withContext(
            Dispatchers.Main,
            q_2(fragment, name, null, 14)
        )
    }
}
