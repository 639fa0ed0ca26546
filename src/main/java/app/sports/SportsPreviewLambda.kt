/*
 * Wraps a preview controller held in a mutable reference as a match-group callback. The reference
 * is read on each call, so the controller can be assigned after the callback is built.
 */
package app.sports

import kotlin.jvm.internal.Ref

/** Rappels de la prévisualisation : prise du focus (mode 0) ou ouverture du groupe (autres modes). */
internal class SportsPreviewLambda internal constructor(
    private val previewControllerRef: Ref.ObjectRef<SportsPreviewController>,
    private val mode: Int,
) : (SportsEventMatchGroup) -> Any {
    override fun invoke(group: SportsEventMatchGroup): Any {
        // A reference that is still null is reported as an uninitialized lateinit property.
        val controller = previewControllerRef.element
            ?: throw UninitializedPropertyAccessException("lateinit property previewController has not been initialized")
        return when (mode) {
            0 -> {
                // While released or opening, mode 0 returns true without touching the controller.
                // Otherwise it binds the group and reports whether the quality control or, failing
                // that, the container took focus.
                if (controller.released || controller.opening) {
                    true
                } else {
                    controller.bindState(group)
                    controller.requestQualityFocus() || controller.previewContainer.requestFocus()
                }
            }

            else -> {
                controller.startPlayback(group)
                Unit
            }
        }
    }
}
