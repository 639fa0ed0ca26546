/*
 * Serves two separate jobs, and the constructor chosen decides which method can run: the
 * channel-and-date constructor feeds `loadChannelEpg`, and the fragment-and-group constructor
 * feeds `toggleGroup`. `loadChannelEpg` fetches entries through `ChannelEpgRepository`, filters
 * and sorts them, and turns each one into a `TimeWindow`. It then checks the `CacheWriteToken`.
 * `toggleGroup` runs the fragment's custom group repository call on the IO dispatcher and reports
 * the outcome as true, false or null.
 */
package app.epg3

import android.content.Context
import app.core.TimeFormatUtils
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.GroupEntity
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.threeten.bp.LocalDate

class ChannelEpgGroupTask private constructor(
  private val context: Context,
  private val startMillis: Long,
  private val endMillis: Long,
  private val channel: ChaineTVEntity?,
  private val calendarDate: LocalDate?,
  private val fragment: EpgFragment?,
  private val group: GroupEntity?,
) {
  constructor(
    startMillis: Long,
    endMillis: Long,
    context: Context,
    channel: ChaineTVEntity,
    calendarDate: LocalDate,
  ) : this(context, startMillis, endMillis, channel, calendarDate, null, null)

  constructor(
    fragment: EpgFragment,
    context: Context,
    group: GroupEntity,
    startMillis: Long,
    endMillis: Long,
  ) : this(context, startMillis, endMillis, null, null, fragment, group)

  /**
   * Needs an instance built with a channel and date, because `channel!!` and `calendarDate!!`
   * throw on the other constructor's nulls.
   */
  suspend fun loadChannelEpg(status: CacheWriteToken): List<TimeWindow> {
    val appContext = context.applicationContext
    val result = ChannelEpgRepository.fetchChannelEpg(
      appContext,
      startMillis,
      endMillis,
      channel!!,
      calendarDate!!,
      3,
      status,
    )
    val filtered = ChannelEpgRepository.filterAndSortEntries(result)
    return filtered.map { entry ->
      val startTime = ChannelEpgRepository.getStartTime(entry)
      val idLabel = entry.id.toString()
      val endTime = ChannelEpgRepository.getEndTime(entry)
      if (!entry.isGap) {
        TimeFormatUtils.isNow(startTime, endTime)
      }
      // A non-null program that is not a `SimpleProgram` makes this cast throw
      // `ClassCastException`.
      val simpleProgram = entry.program as SimpleProgram?
      val programData = TimeWindow(
        startTime,
        simpleProgram?.id ?: idLabel,
        entry.displayTitle ?: simpleProgram?.channelName ?: "",
        endTime,
        simpleProgram?.description ?: "",
      )
      programData.label = idLabel
      val fallbackStart = ChannelEpgRepository.getFallbackStartTime(entry)
      val fallbackEnd = ChannelEpgRepository.getFallbackEndTime(entry)
      // The fallback window is used only when it is positive and non-empty. For example,
      // fallbackStart 100 with fallbackEnd 50 fails the check, so startTime and endTime are used.
      if (fallbackStart > 0 && fallbackEnd > fallbackStart) {
        programData.currentStart = fallbackStart
        programData.currentEnd = fallbackEnd
      } else {
        programData.currentStart = startTime
        programData.currentEnd = endTime
      }
      programData
    }.also {
      // `map` is eager, so the token is checked only after every entry has been converted.
      ChannelEpgRepository.ensureValid(status)
    }
  }

  /**
   * Returns null when the context is unusable, false when anything but cancellation throws (including the `!!` on
   * an instance built without fragment and group), and true after the toggle.
   */
  suspend fun toggleGroup(): Boolean? {
    if (!EpgFragment.isContextUsable(context)) return null
    return try {
      val repository = fragment!!.customGroupRepository
      val groupId = group!!.id
      withContext(Dispatchers.IO) {
        repository.toggleChannel(groupId, startMillis, "LIVE", endMillis)
      }
      true
    } catch (e: Throwable) {
      // Cancellation is rethrown so that coroutine cancellation propagates instead of being
      // reported as a false result.
      if (e is CancellationException) throw e
      false
    }
  }
}
