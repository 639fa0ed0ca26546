// Kinds of LambdaDispatcher that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.dispatch

import app.sports.SportsPreviewController
import kotlin.jvm.internal.TypeReference
import kotlin.reflect.KTypeProjection

class LambdaDispatcherUnbuiltKinds(
    @JvmField val target: Any?,
    @JvmField val kind: Int
) : Function1<Any?, Any?> {

    override fun invoke(arg: Any?): Any? = when (kind) {

        14 -> {
            val reference = target as TypeReference
            val projection = arg as KTypeProjection
            TypeReference.a(reference, projection)
        }

        6 -> {
            val controller = target as SportsPreviewController
            val success = arg as Boolean
            // Nothing changes after release. Otherwise opening is cleared on both success and
            // failure, and onOpened runs only on success.
            if (!controller.released) {
                controller.opening = false
                if (success) controller.onOpened.invoke()
            }
            Unit
        }

        else -> Unit
    }
}
