/*
 * Reloads a group-list adapter as a BooleanSupplier, where kind 0 pairs an EpgFragment with a
 * ChannelGroupAdapter and any other kind pairs a FilmsActivity with a FilmsGroupAdapter. The
 * groupId field is compared with the session's active user id, so the refresher does nothing after
 * the active id changes. If the owner still shows the same adapter and refreshing is enabled,
 * GroupListUpdates.reloadItems supplies a list. When that list is a new instance, it replaces the
 * adapter's items and groups, and dispatchStructuralUpdates notifies the adapter from the old list
 * to the new one.
 */
package app.epg3

import account.SessionManager
import androidx.recyclerview.widget.RecyclerView
import app.grouplist.GroupListUpdates
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.FilmsActivity
import java.util.function.BooleanSupplier

class GroupListRefresher(
    val target: Any,
    val state: RecyclerView.Adapter<*>,
    val groupId: Long,
    val kind: Int,
) : BooleanSupplier {
    // Reloads the adapter's group list for the active playlist; true when the list changed.
    override fun getAsBoolean(): Boolean {
        when (kind) {
            0 -> {
                val fragment = target as EpgFragment
                val groups = state as ChannelGroupAdapter
                val epgGeneration = groupId
                // Any one of these makes the refresher stale and the result false: no view, a
                // different adapter, another active id, or refreshing turned off.
                if (fragment.view == null ||
                    fragment.currentGroupAdapter !== groups ||
                    fragment.sessionManager.getActiveUserId() != epgGeneration ||
                    !groups.refreshEnabled
                ) return false
                val newList = GroupListUpdates.reloadItems(epgGeneration, groups.items)
                val old = groups.items
                // This is an identity check, so only the exact same instance counts as unchanged;
                // an equal but new list still goes through the update.
                if (newList === old) return false
                // The old reference stays in old, so the structural update can compare the
                // previous contents with the copy.
                groups.items = newList.toMutableList()
                groups.groupEntities = groups.items.mapNotNull { it.group }
                GroupListUpdates.dispatchStructuralUpdates(groups, old, groups.items)
                return true
            }

            else -> {
                val activity = target as FilmsActivity
                val adapter = state as FilmsGroupAdapter
                val playlistId = groupId
                // For films, isDestroyed plays the part that the view-null check plays for the
                // fragment.
                if (activity.currentGroupAdapter !== adapter || activity.isDestroyed ||
                    SessionManager.getInstance(activity).getActiveUserId() != playlistId ||
                    !adapter.refreshEnabled
                ) return false
                val newList = GroupListUpdates.reloadItems(playlistId, adapter.items)
                val old = adapter.items
                if (newList === old) return false
                // Unlike kind 0, the returned list is assigned without a copy, and groups are
                // derived by extractGroups.
                adapter.items = newList
                adapter.groupEntities = FilmsGroupAdapter.extractGroups(newList)
                GroupListUpdates.dispatchStructuralUpdates(adapter, old, adapter.items)
                return true
            }
        }
    }
}
