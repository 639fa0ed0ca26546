/*
 * Executes a DeletePlan against the writable database. For each step it reports a start message,
 * runs the step's action and reports a done message, then clears the playlist's remaining data and
 * sets a shared BooleanRef. The fields are untyped and are cast back in run(), so the shown
 * constructor's parameter types are what make those casts succeed. PlaylistContentDeleteLambda
 * hands an instance to runInTransaction, so all steps and the final cleanup commit or roll back as
 * one unit.
 */
package app.content

import com.albevo.wavetvplayer.R
import java.io.Serializable
import kotlin.jvm.internal.Ref

/**
 * Runnable with two unrelated jobs picked by which constructor was used: mode 0 runs a DeletePlan,
 * and mode 1 inserts films and series that are missing from the local database. Nothing builds
 * mode 1; it is set apart in ContentDeleteTaskUnbuiltKinds.
 */
class ContentDeleteTask : Runnable
{
  // Picks the branch in run(). The shown constructor sets 0, and run() does nothing for any other
  // value.
  val mode: Int

  val owner: Any?

  val playlistId: Long

  // Step display names. They are passed unchanged into every progress message and cast to
  // List<String> where used.
  val ids: ArrayList<*>

  val ownerId: Long

  val callback: Any?

  val holder: Serializable

  // Progress sink. Each step produces two calls, one before its action and one after it.
  val listener: Any?

  constructor(
      owner: ContentStorageManager,
      callback: DeletePlan,
      playlistId: Long,
      ownerId: Long,
      holder: Ref.BooleanRef,
      listener: (Any?) -> Unit,
      ids: ArrayList<*>,
  ): super()
  {

    mode = 0
    this.owner = owner
    this@ContentDeleteTask.callback = callback
    this@ContentDeleteTask.playlistId = playlistId
    this@ContentDeleteTask.ownerId = ownerId
    this@ContentDeleteTask.holder = holder
    this@ContentDeleteTask.listener = listener
    this@ContentDeleteTask.ids = ids
  }

  override fun run()
  {
    if (mode == 0)
    {
      val appHolder = owner as ContentStorageManager
      val plan = callback as DeletePlan
      // This is the caller's flag. It is written only at the very end, so it stays false if any
      // step throws.
      val done = holder as Ref.BooleanRef
      val progress = listener as (Any?) -> Unit
      val database = appHolder.database
      val context = appHolder.context
      val writableDatabase = database.openHelper.writableDatabase
      val iterator = plan.steps.iterator()
      while (iterator.hasNext())
      {
        val step = iterator.next()
        val startTitle = context.getString(R.string.content_management_operation_delete_title)
        val startMessage = context.getString(step.startRes)
        // The last argument is 10 before the action and 100 after it, both paired with the same
        // stepIndex.
        progress(ContentStorageManager.buildProgress(startTitle, startMessage, ids as List<String>, step.stepIndex, 10))
        step.action(writableDatabase, playlistId, ownerId)
        val doneTitle = context.getString(R.string.content_management_operation_delete_title)
        val doneMessage = context.getString(step.doneRes)
        progress(ContentStorageManager.buildProgress(doneTitle, doneMessage, ids as List<String>, step.stepIndex, 100))
      }
      // Runs after every plan step has succeeded, still on the same writable database.
      appHolder.deletePlaylistData(writableDatabase, playlistId, ownerId)
      // PlaylistContentDeleteLambda's finally block reads this to decide whether to call
      // executePlaylistAction.
      done.element = true
    }
  }
}
