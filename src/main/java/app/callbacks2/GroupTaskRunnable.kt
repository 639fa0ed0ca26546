package app.callbacks2

import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity

internal class GroupTaskRunnable(
    private val activity: CustomGroupManagementActivity,
    private val dispatcher: Int
) : Runnable {
    override fun run() {
        // Dispatcher 0 only runs the deferred update. Any other value focuses the first content
        // row.
        if (dispatcher == 0) {
            activity.updateContentGridWidth()
            return
        }
        val manager = activity.contentRecycler.layoutManager
        // Without a layout manager, nothing is focused or scrolled.
        if (manager != null) {
            val holder = manager.findViewByPosition(0)
            if (holder != null) {
                holder.requestFocus()
            } else {
                // The first item is not laid out yet: scroll to it and retry focusing after layout.
                activity.contentRecycler.scrollToPosition(0)
                activity.contentRecycler.post(FocusFirstChildRunnable(manager, 0))
            }
        }
    }
}
