/*
 * Stores each collected list in resultRef, then sends it as an Update carrying groupId and false.
 */
package app.sports

import kotlinx.coroutines.channels.SendChannel
import kotlin.jvm.internal.Ref

internal class SportsListCollectLambda(val resultRef: Ref.ObjectRef<Any?>, val repository: SendChannel<Update>, val groupId: Int) {
    suspend fun collect(items: List<Any>) {
        resultRef.element = items
        repository.send(Update(groupId, items, false))
    }
}
