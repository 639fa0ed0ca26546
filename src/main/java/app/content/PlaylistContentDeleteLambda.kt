/*
 * Deletes the selected kinds of content (channels, movies, series, EPG) from one playlist and
 * reports progress through callback. It narrows the selection, collects the owner's groups of the
 * affected types, and builds a DeletePlan with one step per selected kind plus a trailing database
 * step. It then runs the plan in a single transaction through ContentDeleteTask. Afterwards it
 * notifies the group sync coordinator, updates settingsStore and compacts the database. The
 * finally block requeues pending playlists and calls executePlaylistAction only when the
 * transaction's task reached its end.
 */
package app.content

import app.contentmanagement.DeleteSelection
import com.albevo.wave_iptv.entity.GroupEntity
import com.albevo.wavetvplayer.R
import java.util.Locale
import kotlin.jvm.internal.Ref
import app.core.AppUtils

suspend fun ContentStorageManager.PlaylistContentDeleteLambda(
    selection: DeleteSelection,
    playlistId: Long,
    callback: (Any?) -> Unit,
)
{
  var current = selection
  // Throws IllegalArgumentException when the caller selected nothing at all.
  require(current.deleteChannels || current.deleteMovies || current.deleteSeries || current.deleteEpg)
  val playlist = getPlaylistOrThrow(playlistId)
  val groupSyncLazy = groupSyncCoordinatorLazy
  val isStalker = AppUtils.isStalkerPlaylist(playlist)
  // Stalker playlists never have channels deleted here; the channel flag is cleared and the other
  // three flags are kept.
  if (isStalker)
  {
    current = DeleteSelection(false, selection.deleteMovies, selection.deleteSeries, selection.deleteEpg)
  }
  // Example: a Stalker playlist with only channels selected passes require, then returns here with
  // nothing deleted.
  if (!current.deleteChannels && !current.deleteMovies && !current.deleteSeries && !current.deleteEpg)
  {
    return Unit
  }
  val ownerId = playlist.userOwnerId
  // Past the early return at least one flag is set, so this is true from here on.
  val anySelected = current.deleteChannels || current.deleteMovies || current.deleteSeries || current.deleteEpg
  // Holds the group type names to match. EPG adds none, so selecting movies and EPG gives {"VOD"}.
  val typeSet = LinkedHashSet<String>()
  if (current.deleteChannels)
  {
    typeSet.add("LIVE")
  }
  if (current.deleteMovies)
  {
    typeSet.add("VOD")
  }
  if (current.deleteSeries)
  {
    typeSet.add("SERIE")
  }
  val types = typeSet
  val matchingGroups = ArrayList<GroupEntity>()
  val ownerGroups = database.groupDao().getGroupsForUser(ownerId) as List<GroupEntity>
  val groupIterator = ownerGroups.iterator()
  while (true)
  {
    if (!groupIterator.hasNext())
    {
      break
    }
    val group = groupIterator.next()
    if (group.playlistId == playlistId)
    {
      val type = group.type
      if (type != null)
      {
        // The group's type is trimmed and uppercased with Locale.ROOT, so " vod" matches "VOD".
        // Groups of other playlists, or with a null type, are skipped.
        if (types.contains(type.trim().toString().uppercase(Locale.ROOT)))
        {
          matchingGroups.add(group)
        }
      }
    }
  }
  val context = this.context
  val stepNames = ArrayList<String>()
  val steps = ArrayList<DeleteStep>()
  // Steps are added in the fixed order channels, movies, series, EPG, with DeleteStepFunction
  // kinds 0 to 3 respectively.
  if (current.deleteChannels)
  {
    ContentStorageManager.addStep(
      this,
      stepNames, steps,
      R.string.content_management_step_channels,
      R.string.content_management_progress_channels_delete,
      R.string.content_management_progress_channels_delete_done,
      DeleteStepFunction(this, 0),
                 )
  }
  if (current.deleteMovies)
  {
    ContentStorageManager.addStep(
      this,
      stepNames, steps, R.string.content_management_step_movies,
      R.string.content_management_progress_movies_delete,
      R.string.content_management_progress_movies_delete_done,
      DeleteStepFunction(this, 1),
                 )
  }
  if (current.deleteSeries)
  {
    ContentStorageManager.addStep(
      this,
      stepNames, steps, R.string.content_management_step_series,
      R.string.content_management_progress_series_delete,
      R.string.content_management_progress_series_delete_done,
      DeleteStepFunction(this, 2),
                 )
  }
  if (current.deleteEpg)
  {
    ContentStorageManager.addStep(
      this,
      stepNames, steps, R.string.content_management_step_epg,
      R.string.content_management_progress_epg_delete,
      R.string.content_management_progress_epg_delete_done,
      DeleteStepFunction(this, 3),
                 )
  }
  val databaseStepIndex: Int?
  if (anySelected)
  {
    // The database step name goes last; its index is what compactDatabase later receives as the
    // step to report on.
    stepNames.add(context.getString(R.string.content_management_step_database))
    databaseStepIndex = stepNames.lastIndex
  } else
  {
    databaseStepIndex = null
  }
  val plan = DeletePlan(stepNames, steps, null, databaseStepIndex)
  // Set by ContentDeleteTask only after all steps and deletePlaylistData have finished.
  val databaseDone = Ref.BooleanRef()
  if (anySelected)
  {
    // Indexing is stopped and the playlist invalidated before any rows are deleted.
    repository.stopAllIndexing()
    repository.invalidatePlaylist(playlistId)
  }
  // The same key is given to executePlaylistAction and requeuePendingPlaylists in the finally
  // block.
  val lockKey = "content_management_delete"
  try
  {
    // All delete steps share one transaction, so an exception in any step rolls them all back and
    // leaves databaseDone false.
    database.runInTransaction(
        ContentDeleteTask(
          this, plan, ownerId, playlistId, databaseDone, callback,
          stepNames,
          ),
    )
    // Uses GroupEntity objects read before the transaction, and runs only after it returned
    // normally.
    val deletedIterator = matchingGroups.iterator()
    while (deletedIterator.hasNext())
    {
      val group = deletedIterator.next()
      groupSyncLazy.value.onCustomGroupDeleted(group)
    }
    val hasTypes: Boolean
    // This is false only when EPG alone was selected, so no group sync is requested in that case.
    hasTypes = if (types.isEmpty())
    {
      false
    } else
    {
      true
    }
    if (hasTypes)
    {
      groupSyncLazy.value.requestGroupSync(ownerId, playlistId)
    }
    val recordingsStepIndex = plan.recordingsStepIndex
    if (recordingsStepIndex != null)
    {
      deleteRecordings(
        playlistId, true,
        R.string.content_management_operation_delete_title,
        callback, stepNames, recordingsStepIndex,
                      )
    }
    // The argument order here is movies, series, channels, EPG, which differs from
    // DeleteSelection's constructor order.
    settingsStore.allowed(
      playlistId, current.deleteMovies,
      current.deleteSeries,
      current.deleteChannels,
      current.deleteEpg,
                         )
    val compactStepIndex = plan.databaseStepIndex
    if (compactStepIndex != null)
    {
      // Compaction comes last, after the settings update.
      ContentStorageManager.compactDatabase(
        this,
        context.getString(R.string.content_management_operation_delete_title),
        stepNames, callback,
        compactStepIndex,
                     )
    }
    return Unit
  } finally
  {
    // Runs even when the transaction or a later call throws. In that case only the requeue happens
    // unless databaseDone was already set.
    if (anySelected)
    {
      if (databaseDone.element)
      {
        repository.executePlaylistAction(playlistId, lockKey)
      }
      repository.requeuePendingPlaylists(lockKey)
    }
  }
}
