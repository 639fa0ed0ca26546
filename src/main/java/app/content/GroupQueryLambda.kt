/*
 * Suspend lambda body that reads one user's groups for a playlist and content type. Kind 0 wraps
 * each group in a CustomGroupSummary with two entry counts. Any other kind returns the group list
 * as the DAO gives it. Both branches pass groupType through GroupMenuCache.normalizeContentType
 * before querying. create() rebuilds the instance with the captured arguments, and invoke() runs
 * it directly via invokeSuspend.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.content

import app.sports.WatchSyncHelper
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda

internal class GroupQueryLambda(
    val repository: WatchSyncHelper,
    val playlistId: Long,

    val ownerId: Long,

    val groupType: String,
    completion: Continuation<Any?>?,

    val kind: Int,
) : SuspendLambda(2, completion), Function2<CoroutineScope, Continuation<Any?>, Any?>
{

  /**
   * Both branches copy the same captured values. They differ only in the kind they pass on, with
   * any nonzero kind becoming 1.
   */
  override fun create(value: Any?, completion: Continuation<*>): Continuation<Any?> = when (kind)
  {
    0 ->
    {
      val lambda = GroupQueryLambda(
        repository, playlistId, ownerId,
        groupType, completion as Continuation<Any?>, 0,
                               )
      lambda
    }
    else ->
    {
      val lambda = GroupQueryLambda(
        repository, playlistId, ownerId,
        groupType, completion as Continuation<Any?>, 1,
                               )
      lambda
    }
  }

  override fun invoke(
      p1: CoroutineScope,
      p2: Continuation<Any?>,
  ): Any? = (create(p1, p2) as GroupQueryLambda).invokeSuspend(Result.success(Unit))

  override fun invokeSuspend(result: Result<Any?>): Any?
  {
    return when (kind)
    {
      0 ->
      {
        // Rethrows a failure passed in on resume.
        result.getOrThrow()
        val entryDao = repository.customGroupEntryDao
        val groupDao = repository.groupDao
        val groups = groupDao.getGroupsByUser(
          playlistId, ownerId,
          app.groupmenu.GroupMenuCache.normalizeContentType(groupType),
                                   )
        // Presized because each group yields exactly one summary, keeping the DAO's order.
        val summaries = ArrayList<CustomGroupSummary>(groups.size)
        val iterator = groups.iterator()
        while (iterator.hasNext())
        {
          val group = iterator.next() as com.albevo.wave_iptv.entity.GroupEntity
          // Each group costs two more count queries, so 5 groups mean 1 group query plus 10 count
          // calls.
          summaries.add(
              CustomGroupSummary(
                group, entryDao.countEntries(group.id),
                entryDao.countEntriesForUser(group.id),
              ),
          )
        }
        summaries
      }
      else ->
      {
        result.getOrThrow()
        val groupDao = repository.groupDao
        // Same query as kind 0, with no counts attached.
        groupDao.getGroupsByUser(
          playlistId, ownerId,
          app.groupmenu.GroupMenuCache.normalizeContentType(groupType),
                            )
      }
    }
  }
}
