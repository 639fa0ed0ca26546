// Kinds of TaskSuspendLambda that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.timeshift

import app.fetch.FetchCallbackLambda

class TaskSuspendLambdaUnbuiltKinds (
    val receiver: Any?,
    val kind: Int,
) : suspend (Any?) -> Any? {
    override suspend fun invoke(scope: Any?): Any? = when (kind) {
        9 -> (receiver as FetchCallbackLambda).source.fetch()
        else -> null
    }
}
