// Kinds of ContentDeleteTask that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.content

import android.content.Context
import app.epg3.FilmsActivityHandler
import com.albevo.wave_iptv.AppDatabase
import stalker.CatalogRegistry
import stalker.ContentSyncHelper

/**
 * Runnable that brings a user's playlist rows up to date with the catalog: films from ids first,
 * then series from holder. Each is taken first from the catalog's by-id lookup, then from a second
 * load of the ones still missing. Each insert reports its own result to the handler. The lock
 * named by listener is released at the end, whatever happens.
 */
class ContentDeleteTaskUnbuiltKinds : Runnable
{
  // Always 1, since the one constructor sets nothing else.
  val mode: Int

  // Typed Any?, but the constructor sets owner, callback, holder and listener from a Context,
  // FilmsActivityHandler, ArrayList and String, and run() casts each one back.
  val owner: Any?

  val playlistId: Long

  // Film ids; holder carries the series ids.
  val ids: ArrayList<*>

  val ownerId: Long

  val callback: Any?

  val holder: Any?

  val listener: Any?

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
    this@ContentDeleteTaskUnbuiltKinds.playlistId = playlistId
    this@ContentDeleteTaskUnbuiltKinds.ids = ids
    this@ContentDeleteTaskUnbuiltKinds.ownerId = ownerId
    this@ContentDeleteTaskUnbuiltKinds.callback = callback
    this@ContentDeleteTaskUnbuiltKinds.holder = holder
    this@ContentDeleteTaskUnbuiltKinds.listener = listener
  }

  override fun run()
  {
    val context = owner as Context
    val handler = callback as FilmsActivityHandler
    val seriesIds = holder as ArrayList<*>
    val lock = listener as String
    // Becomes true once any insert reports a change. Each step ORs its result in, so a later false
    // cannot clear an earlier true.
    var changed = false
    try
    {
      val database = AppDatabase.getInstance(context)
      val catalog = CatalogRegistry.getOrCreate(
        context,
        playlistId,
                                               )
      if (!ids.isEmpty())
      {
        // Example: with ids [1, 2] and only 1 found by the lookup, 1 is inserted here;
        // filterMissingFilms then yields [2] for the second load.
        changed = ContentSyncHelper.insertMissingFilms(
          database,
          ownerId, playlistId,
          catalog.findFilmsByIds(ids),
                                                      )
        handler.scheduleUiUpdate(changed)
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
          changed = changed or filmsInserted
          handler.scheduleUiUpdate(filmsInserted)
        }
      }
      // An exception in any step lands in the catch, so every later step is skipped, including
      // this series phase.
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
      // Runs on success and on failure, so the lock is given back before the final report.
      ContentSyncHelper.release(lock)
      // The handler has already had true from any step that changed something. Otherwise it gets
      // one false here, also after an early exception.
      if (!changed)
        handler.scheduleUiUpdate(false)
    }
  }
}
