package app.content

import android.content.Context
import app.epg3.FilmsActivityHandler
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wavetvplayer.R
import java.io.Serializable
import kotlin.jvm.internal.Ref
import stalker.CatalogRegistry
import stalker.ContentSyncHelper

/**
 * Runnable with two unrelated jobs picked by which constructor was used: mode 0 runs a DeletePlan,
 * and mode 1 inserts films and series that are missing from the local database.
 */
class ContentDeleteTask : Runnable
{
  val mode: Int

  val owner: Any?

  val playlistId: Long

  val ids: ArrayList<*>

  val ownerId: Long

  val callback: Any?

  val holder: Serializable

  val listener: Any?

  constructor(
      owner: StorageManager2,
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

  constructor(
      owner: Context,
      playlistId: Long,
      ids: ArrayList<*>,
      ownerId: Long,
      callback: FilmsActivityHandler,
      holder: ArrayList<*>,
      listener: String,
  ): super()
  {

    mode = 1
    this.owner = owner
    this@ContentDeleteTask.playlistId = playlistId
    this@ContentDeleteTask.ids = ids
    this@ContentDeleteTask.ownerId = ownerId
    this@ContentDeleteTask.callback = callback
    this@ContentDeleteTask.holder = holder
    this@ContentDeleteTask.listener = listener
  }

  override fun run()
  {
    // Mode 0 runs inside the caller's runInTransaction, so an exception from any step leaves done
    // false.
    if (mode == 0)
    {
      val appHolder = owner as StorageManager2
      val plan = callback as DeletePlan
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
        // Each step reports twice, at 10 before its action and at 100 after it.
        progress(StorageManager2.buildProgress(startTitle, startMessage, ids as List<String>, step.stepIndex, 10))
        step.action(writableDatabase, playlistId, ownerId)
        val doneTitle = context.getString(R.string.content_management_operation_delete_title)
        val doneMessage = context.getString(step.doneRes)
        progress(StorageManager2.buildProgress(doneTitle, doneMessage, ids as List<String>, step.stepIndex, 100))
      }
      // Runs only after every step has succeeded.
      appHolder.deletePlaylistData(writableDatabase, playlistId, ownerId)
      // The caller reads this flag to decide whether to finish the playlist operation.
      done.element = true
    } else
    {
      val context = owner as Context
      val handler = callback as FilmsActivityHandler
      val seriesIds = holder as ArrayList<*>
      val lock = listener as String
      var changed = false
      try
      {
        val database = AppDatabase.getInstance(context)
        val catalog = CatalogRegistry.getOrCreate(
          context,
          playlistId,
                                                 )
        // An empty id list skips the film passes.
        if (!ids.isEmpty())
        {
          changed = ContentSyncHelper.insertMissingFilms(
            database,
            ownerId, playlistId,
            catalog.findFilmsByIds(ids),
                                                        )
          handler.scheduleUiUpdate(changed)
          // Second pass: ids that are still absent after the bulk load are fetched again through
          // loadMissingFilms.
          val missingFilms = ContentSyncHelper.filterMissingFilms(
            database, ownerId,
            playlistId, ids,
          )
          if (!missingFilms.isEmpty())
          {
            val filmsInserted =
    ContentSyncHelper.insertMissingFilms(
              database,
              ownerId,
              playlistId, catalog.loadMissingFilms(
            missingFilms,
        ),
                       )
            // Stays true once any pass has inserted something.
            changed = changed or filmsInserted
            handler.scheduleUiUpdate(filmsInserted)
          }
        }
        if (!seriesIds.isEmpty())
        {
          val seriesInserted = ContentSyncHelper.insertMissingSeries(
            database, ownerId,
            playlistId, catalog.findSeriesByIds(
          seriesIds),
                                     )
          changed = changed or seriesInserted
          handler.scheduleUiUpdate(seriesInserted)
          val missingSeries = ContentSyncHelper.filterMissingSeries(
            database,
            ownerId, playlistId,
            seriesIds,
                                     )
          if (!missingSeries.isEmpty())
          {
            val missingSeriesInserted = ContentSyncHelper.insertMissingSeries(
              database,
              ownerId,
              playlistId, catalog.loadMissingSeries(
            missingSeries),
                                          )
            changed = changed or missingSeriesInserted
            handler.scheduleUiUpdate(missingSeriesInserted)
          }
        }
      } catch (e: Exception)
      {
        // Ignored; the finally block reports that nothing changed when needed.
      } finally
      {
        // The lock is released on every path, including after an exception.
        ContentSyncHelper.release(lock)
        // This ensures the handler gets at least one update even when nothing was inserted or the
        // sync failed.
        if (!changed)
          handler.scheduleUiUpdate(false)
      }
    }
  }
}
