/*
 * Continuation state for a suspending WatchSyncHelper.loadGroups call. On resume it stores the
 * result, sets the top bit of resultFlags, and re-enters loadGroups, passing itself.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.content

import app.sports.WatchSyncHelper
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class RepositoryResumeContinuation(
    val repository: WatchSyncHelper,
    completion: ContinuationImpl,
) : ContinuationImpl(completion)
{
  var pending: Any? = null

  var result: Any? = null

  var resultFlags: Int = 0

  override fun invokeSuspend(value: Result<Any?>): Any?
  {
    result = value
    resultFlags = resultFlags or Int.MIN_VALUE
    return repository.loadGroups(0L, 0L, null, this)
  }
}
