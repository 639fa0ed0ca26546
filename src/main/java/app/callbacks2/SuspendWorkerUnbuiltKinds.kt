// Kinds of SuspendWorker that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.callbacks2

import kotlinx.coroutines.CoroutineScope
import app.update.UpdateManager

class SuspendWorkerUnbuiltKinds(
    val target: Any?,
    val kind: Int
) : suspend (CoroutineScope) -> Any? {

    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(scope: CoroutineScope): Any? {
        return when (kind) {
            4 -> {
                (target as UpdateManager).checkForUpdates()
                Unit
            }
            else -> Unit
        }
    }
}
