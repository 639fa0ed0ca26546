/*
 * Dispatches one callback to a CustomGroupManagementActivity, chosen by the type code given at
 * construction, and casts the argument to whatever that branch expects. Type 0 checks
 * authentication and schedules a session check. Type 1 forwards a content item click, and types 3
 * and 4 forward group clicks tagged LIVE and VOD, as does any other type tagged SERIE. Type 2
 * applies a new content list to the adapter: it diffs against the adapter's backing list, switches
 * between the list and the empty view, then consumes any pending scroll target.
 */
package app.callbacks2

import android.view.View
import androidx.leanback.widget.ContentPreviewDiffCallback
import androidx.media3.effect.ViewActionTask
import androidx.recyclerview.widget.DiffUtil
import app.ui.adapter.ContentPreviewItem
import app.ui.adapter.CustomGroupPreviewItem
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity

class CustomGroupCallbacks(val activity: CustomGroupManagementActivity, val type: Int) : Function1<Any?, Unit> {
    override fun invoke(p1: Any?) {
        when (type) {
            0 -> { val confirmed: Boolean? = p1 as Boolean?
                activity.exitIfUnauthenticated()
                activity.scheduleSessionCheck()
            }
            1 -> { val item: ContentPreviewItem = p1 as ContentPreviewItem
                activity.onContentItemClicked(item)
            }
            // A null list is treated as empty, so the screen falls back to the empty view instead
            // of failing.
            2 -> { val items: List<ContentPreviewItem> = (p1 as List<ContentPreviewItem>?) ?: emptyList()
                val a11 = activity.contentAdapter
                val list2: ArrayList<ContentPreviewItem> = a11.secondary as ArrayList<ContentPreviewItem>
                // The identity check skips diffing when the adapter already holds this exact list
                // instance.
                if ((list2 !== items)) {
                    val result = DiffUtil.calculateDiff(ContentPreviewDiffCallback(a11, items), true)
                    // The backing list is replaced before dispatchUpdatesTo so the adapter reads
                    // the new contents when the notifications arrive.
                    list2.clear(); list2.addAll(items); result.dispatchUpdatesTo(a11)
                }
                val hasItems: Boolean = (!items.isEmpty())
                // Any running fade is cancelled first so an earlier animation cannot keep changing
                // alpha after the new visibility is set.
                activity.contentRecycler.animate().cancel()
                activity.emptyContentView.animate().cancel()
                // When the shown or empty state is unchanged, visibilities are just reasserted
                // with no animation. Only a change flips contentVisible and fades in the newly
                // shown view over 180 ms from alpha 0.
                if ((activity.contentVisible == hasItems)) {
                    activity.contentRecycler.visibility = if (hasItems) View.VISIBLE else View.GONE
                    activity.emptyContentView.visibility = if (hasItems) View.GONE else View.VISIBLE
                } else {
                    activity.contentVisible = hasItems
                    if (hasItems) {
                        activity.contentRecycler.apply { alpha = 0f; visibility = View.VISIBLE; animate().alpha(1f).setDuration(180L).start() }
                        activity.emptyContentView.visibility = View.GONE
                    } else {
                        activity.contentRecycler.visibility = View.GONE
                        activity.emptyContentView.apply { alpha = 0f; visibility = View.VISIBLE; animate().alpha(1f).setDuration(180L).start() }
                    }
                }
                // The pending target is cleared before the lookup, so it is consumed once whether
                // or not a match is found.
                activity.pendingScrollTarget?.let { target: ContentKey ->
                    activity.pendingScrollTarget = null
                    val indexOf = (activity.contentAdapter.secondary as ArrayList<ContentPreviewItem>).indexOfFirst({ it: ContentPreviewItem ->
                        (it.id == target.contentId) && (it.type == target.type) && (it.playlistId == target.playlistId)
                    })
                    // A match needs the same id, type and playlistId. A found index is posted to
                    // ViewActionTask; otherwise a non-empty list posts GroupTaskRunnable, and an
                    // empty list posts nothing.
                    if (indexOf >= 0) {
                        activity.contentRecycler.post(ViewActionTask(activity, indexOf, 4))
                    } else if ((activity.contentAdapter.secondary as ArrayList<*>).size > 0) {
                        activity.contentRecycler.post(GroupTaskRunnable(activity, 1))
                    }
                }
            }
            3 -> { val item: CustomGroupPreviewItem = p1 as CustomGroupPreviewItem
                activity.onGroupClicked("LIVE", item)
            }
            4 -> { val item: CustomGroupPreviewItem = p1 as CustomGroupPreviewItem
                activity.onGroupClicked("VOD", item)
            }
            else -> { val item: CustomGroupPreviewItem = p1 as CustomGroupPreviewItem
                activity.onGroupClicked("SERIE", item)
            }
        }
    }
}
