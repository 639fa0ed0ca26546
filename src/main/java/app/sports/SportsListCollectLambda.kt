package app.sports

import kf.e_2
import kotlin.jvm.internal.Ref

internal class SportsListCollectLambda(val resultRef: Ref.ObjectRef<Any?>, val repository: e_2, val groupId: Int) {
    suspend fun collect(items: List<Any>) {
        // Each call replaces the list held in resultRef with the newest one.
        resultRef.element = items
        repository.n(UpdateState(groupId, items, false))
    }
}
