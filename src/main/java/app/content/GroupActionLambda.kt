/*
 * Suspend lambda body for two group operations on WatchSyncHelper, selected by kind. Kind 0
 * deletes a custom group and then notifies the sync coordinator. Any other kind turns the group's
 * entries into CustomGroupEntryKey values. create() builds a fresh instance with the same captured
 * repository and groupId, and invoke() runs that copy straight through invokeSuspend.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.content

import androidx.media3.common.video.TaskRunnable
import app.sports.WatchSyncHelper
import app.sync3.GroupSyncCoordinator
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda

internal class GroupActionLambda(
    val repository: WatchSyncHelper,
    val groupId: Long,
    completion: Continuation<Any?>?,
    val kind: Int,
) : SuspendLambda(2, completion), Function2<CoroutineScope, Continuation<Any?>, Any?>
{

  /**
   * Every nonzero kind becomes 1, which matches invokeSuspend treating all nonzero kinds alike.
   */
  override fun create(value: Any?, completion: Continuation<*>): Continuation<Any?> = when (kind)
  {
    0 -> GroupActionLambda(repository, groupId, completion as Continuation<Any?>, 0)
    else -> GroupActionLambda(repository, groupId, completion as Continuation<Any?>, 1)
  }

  override fun invoke(
      p1: CoroutineScope,
      p2: Continuation<Any?>,
  ): Any? = (create(p1, p2) as GroupActionLambda).invokeSuspend(Result.success(Unit))

  override fun invokeSuspend(result: Result<Any?>): Any?
  {
    when (kind)
    {
      0 ->
      {
        // Rethrows a failure delivered on resume before any database work starts.
        result.getOrThrow()
        val group = repository.groupDao.getGroupById(groupId)
        // An unknown groupId skips both the transaction and the notification, and still returns
        // Unit.
        if (group != null)
        {
          // The coordinator is notified only after runInTransaction returns normally, so a failed
          // transaction sends no deletion event.
          repository.database.runInTransaction(TaskRunnable(repository, groupId, group, 5))
          (repository.actionExecutor as GroupSyncCoordinator).onCustomGroupDeleted(group)
        }
        return Unit
      }
      else ->
      {
        result.getOrThrow()
        val entries = repository.customGroupEntryDao.getEntriesForGroup(groupId)
        // The list is presized to the entry count because each entry yields exactly one key.
        val keys = ArrayList<CustomGroupEntryKey>(entries.size)
        val iterator = entries.iterator()
        while (iterator.hasNext())
        {
          val entry = iterator.next()
          keys.add(
              CustomGroupEntryKey(
                entry.contentId, entry.playlistId,
                entry.contentType!!,
              ),
          )
        }
        return keys
      }
    }
  }
}
