/*
 * Runs the EPG startup sequence: it resolves a session, loads the channel groups for that
 * session's provider and profile, filters and sorts them, and then runs a ChannelGroupsLoader on
 * the main dispatcher. If the session is invalid or an exception is thrown, it runs an
 * EpgActionsCoroutine on the main dispatcher instead. Two shared refs pass the loader's results to
 * runSessionChange, which the finally block always reaches.
 */
package app.epg3

import android.os.SystemClock
import android.view.View
import app.callbacks.LazySupplier
import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref
import nortador.Monitor

class EpgBootstrapper(
    private val fragment: EpgFragment,
    private val view: View
) {
    suspend fun bootstrap() {
        // Read before any work starts and passed to the loader as the reference point for the
        // whole bootstrap.
        val startTime = SystemClock.elapsedRealtime()
        val bootstrapSpan = Monitor.startSpan("epg.bootstrap")
        // Shared between the channel loader and the final session change task
        val loadResultRef = Ref.ObjectRef<ReloadKey?>()
        // Both refs start as null, so when the loader never runs (invalid session or error),
        // runSessionChange receives null values.
        val loadStateRef = Ref.ObjectRef<GroupLists?>()
        try {
            fragment.checkpoint()
            Monitor.markCurrent("epg.session.resolve_started")
            var session = fragment.resolveSession()
            if (session != null && session.hasBothIds()) {
                // Take the session manager's session when ensureSession reports true
                if (fragment.ensureSession(session.X, session.Y, LazySupplier(14))) {
                    session = fragment.sessionManager.session
                }
            }
            // Checked again because the session manager's session may lack the ids even when the
            // resolved one had them.
            if (session != null && session.hasBothIds()) {
                val profileId = session.Y
                val providerId = session.X
                Monitor.markCurrent("epg.session.ready")
                fragment.userId = fragment.toUserId(profileId)
                fragment.checkpoint()
                ChannelState.setProvider(providerId, profileId)
                val groupsSpan = Monitor.startSpan("epg.groups.load")
                val groups = fragment.fetchGroups(providerId, profileId)
                groupsSpan.end()
                val visibilityDao = fragment.groupVisibilityDao
                val visibilityMap =
                    visibilityDao.findVisibilityMap(providerId, profileId)
                // A stored visibility overrides the group's own flag
                val filteredGroups = groups
                    .filter { groupEntity -> visibilityMap[groupEntity.id] ?: groupEntity.isVisible }
                    .sortedWith(AscendingFieldComparator(11))
                Monitor.markCurrent("epg.groups.filtered")
                // The strict channel filter applies only when the filter is also enabled; either
                // flag false gives false.
                val shouldUseChannelFilter =
                    fragment.filterEnabled && fragment.filterStrict
                fragment.checkpoint()
                withContext(
                    Dispatchers.Main,
                    ChannelGroupsLoader(
                        fragment,
                        groups,
                        filteredGroups,
                        providerId,
                        profileId,
                        loadResultRef,
                        loadStateRef,
                        shouldUseChannelFilter,
                        startTime,
                        view
                    )
                )
            } else {
                Monitor.markCurrent("epg.session.invalid")
                fragment.checkpoint()
                withContext(Dispatchers.Main, EpgActionsCoroutine(fragment, 22))
            }
        } catch (e: Exception) {
            fragment.checkpoint()
            Monitor.markCurrent("epg.bootstrap.error")
            withContext(Dispatchers.Main, EpgActionsCoroutine(fragment, 23))
        } finally {
            // NonCancellable lets runSessionChange still run after the coroutine is cancelled, and
            // Main.immediate avoids a redispatch when the code is already on the main thread.
            withContext(NonCancellable + Dispatchers.Main.immediate) {
                fragment.runSessionChange(loadResultRef, loadStateRef, bootstrapSpan)
            }
            // A refocus is posted only while some UI posts are unfinished, and only when the
            // fragment still has an activity.
            if (fragment.pendingUiPosts > fragment.completedUiPosts) {
                val activity = fragment.activity
                if (activity != null) {
                    activity.runOnUiThread(EpgRefocusRunnable(fragment, 28))
                }
            }
            fragment.checkpoint()
        }
    }
}
