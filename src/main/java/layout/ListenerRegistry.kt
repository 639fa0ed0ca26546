package layout

import java.util.concurrent.CopyOnWriteArrayList

/**
 * The window-layout listeners registered with a [LayoutTracker]. The list is copy-on-write, so it
 * can be walked while a listener is added or removed.
 */
class ListenerRegistry {
    @JvmField
    val listeners = CopyOnWriteArrayList<ActivityListener>()
}
