package app.sports

import android.view.View
import kotlin.jvm.internal.Ref

/**
 * SportsGroupAdapter's headerBinder: called with the match group and its row when a match row
 * gains focus. Mode 0 shows that group in the preview panel (its quality buttons).
 */
class HeaderCallback(
    private val previewControllerRef: Ref.ObjectRef<*>,
    private val mode: Int,
) : (SportsEventMatchGroup, View) -> Unit {
    override fun invoke(group: SportsEventMatchGroup, row: View) {
        when (mode) {
            0 -> {
                val controller = previewControllerRef.element as SportsPreviewController?
                    ?: throw UninitializedPropertyAccessException("lateinit property previewController has not been initialized")
                // While released or opening a stream the preview keeps what it shows.
                if (!controller.released && !controller.opening) controller.bindState(group)
            }
        }
    }
}
