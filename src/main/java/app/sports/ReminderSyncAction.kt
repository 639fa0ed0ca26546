/*
 * Runs one of three background jobs, picked by the constructor that built the object: matching a
 * sports broadcast against guide events, adding an EPG reminder, or starting timeshift playback of
 * a guide program. Each constructor fills only the lateinit fields its job reads, and invoke
 * dispatches on mode, so a job reading another job's fields would throw. The event job returns the
 * merged list. The other two jobs report back through the fragment and through UI updates posted
 * on the Main dispatcher.
 */
package app.sports

import android.content.Context
import android.content.Intent
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.ReminderEntity
import com.albevo.wavetvplayer.R
import guide.EpgChannel
import guide.ExistingReminderPrompt
import guide.ChannelLookup
import app.progress.ProgramWindow
import guide.ReminderUiUpdate
import guide.TimelineItem
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import player.PlayerPanel
import player.Program
import timeline.TimeRanges
import kotlin.math.max
import kotlin.math.min

/**
 * Background job for the sports and EPG screens. Each constructor sets up one kind of job,
 * [mode] selects which one [invoke] runs.
 */
class ReminderSyncAction private constructor(private val mode: Int) : suspend (CoroutineScope) -> Any? {
  /**
   * Mode 0 reads broadcast, settings, event and repository; mode 1 reads fragment, reminder,
   * context and programTitle; mode 2 reads fragment, program, programKey and window.
   */
  private lateinit var broadcast: SportsBroadcast
  private lateinit var settings: SportsCenterSettings
  private lateinit var event: SportsEventUi
  private lateinit var repository: EventGuideRepository
  private lateinit var fragment: EpgFragment
  private lateinit var reminder: ReminderEntity
  private lateinit var context: Context
  private lateinit var programTitle: String
  private lateinit var program: Program
  private lateinit var programKey: String
  private lateinit var window: ProgramWindow
  /**
   * When null, addOrRemoveReminder goes ahead without any check. Otherwise a false result at
   * either checkpoint ends the job quietly.
   */
  private var canContinue: (() -> Boolean)? = null
  private var userId: Long = 0L
  private var playlistId: Long = 0L
  private var reminderKey: Long = 0L
  private var startMs: Long = 0L
  private var endMs: Long = 0L

  constructor(
    broadcast: SportsBroadcast,
    settings: SportsCenterSettings,
    event: SportsEventUi,
    repository: EventGuideRepository,
    userId: Long,
    playlistId: Long
  ) : this(0) {
    this.broadcast = broadcast
    this.settings = settings
    this.event = event
    this.repository = repository
    this.userId = userId
    this.playlistId = playlistId
  }

  /**
   * The channel argument is accepted here but is not stored.
   */
  constructor(
    canContinue: (() -> Boolean)?,
    fragment: EpgFragment,
    userId: Long,
    reminderKey: Long,
    reminder: ReminderEntity,
    context: Context,
    playlistId: Long,
    channel: EpgChannel,
    programTitle: String
  ) : this(1) {
    this.canContinue = canContinue
    this.fragment = fragment
    this.userId = userId
    this.reminderKey = reminderKey
    this.reminder = reminder
    this.context = context
    this.playlistId = playlistId
    this.programTitle = programTitle
  }

  constructor(
    fragment: EpgFragment,
    userId: Long,
    program: Program,
    programKey: String,
    window: ProgramWindow,
    startMs: Long,
    endMs: Long
  ) : this(2) {
    this.fragment = fragment
    this.userId = userId
    this.program = program
    this.programKey = programKey
    this.window = window
    this.startMs = startMs
    this.endMs = endMs
  }

  /**
   * Any mode other than 0 or 1 runs playback. Only mode 0 yields a value; the other jobs yield
   * Unit.
   */
  override suspend fun invoke(scope: CoroutineScope): Any? = when (mode) {
    0 -> loadEvents()
    1 -> addOrRemoveReminder()
    else -> playIntegrated()
  }

  private suspend fun loadEvents(): List<Any?> {
    val channelId = broadcast.channelId
    val channelName = broadcast.channelName
    // A channel filtered out for the event's sport gives an empty list without touching the
    // repository.
    if (!SportsMatcher.isAllowed(channelId, SportsMatcher.filterFor(settings, event.sport))) {
      return emptyList()
    }
    if ("https://sports-proxy.example".isBlank() || channelName.isBlank()) {
      return emptyList()
    }
    // A copy of the event that lists only the clicked broadcast, so matching considers just this
    // channel.
    val fallbackBroadcast: SportsEventUi = event.copy(broadcasts = listOf(broadcast))
    val loadTimer = ElapsedTimer("${event.providerId}:$channelName")
    // Lookups must finish within 1.9 s of the timer's start.
    val totalTimeoutMs: Long = loadTimer.startedAt + 1900L
    // Raw events, then matches within the deadline, then the merge; each step consumes the
    // previous result.
    val raw = repository.fetchEvents(userId, playlistId, settings.visibleSportNames)
    val matched = repository.fetchMatches(userId, raw, fallbackBroadcast, totalTimeoutMs, loadTimer)
    val joinedRaw = repository.mergeResults(raw, matched)
    repository.hasTimeLeft(totalTimeoutMs, 0L)
    return joinedRaw
  }

  private suspend fun addOrRemoveReminder() {
    val check = canContinue
    if (check != null && !check()) {
      return
    }
    try {
      // If a reminder with this key already exists, the user is prompted on the Main thread and
      // nothing is inserted.
      val existing = fragment.database.reminderDao().findByUserAndId(userId, reminderKey)
      if (existing != null) {
        withContext(
          Dispatchers.Main,
          ExistingReminderPrompt(fragment, canContinue, context, reminderKey, existing, programTitle, reminder, userId, playlistId, null)
        )
        return
      }
      // Rechecked after the database read, since the user may have moved on while it was
      // suspended.
      if (check != null && !check()) {
        return
      }
      fragment.database.reminderDao().insertReminder(reminder)
      val applicationContext = context.applicationContext
      val intent = Intent("com.albevo.wave_iptv.action.REMINDERS_CHANGED")
      // setPackage limits delivery of the change notice to receivers in this app.
      intent.setPackage(applicationContext.packageName)
      intent.putExtra("extra_user_id", userId)
      intent.putExtra("extra_playlist_id", playlistId)
      applicationContext.sendBroadcast(intent)
      withContext(Dispatchers.Main, ReminderUiUpdate(fragment, context, null, 2))
    } catch (exception: Exception) {
      withContext(Dispatchers.Main, ReminderUiUpdate(fragment, context, null, 3))
    }
  }

  private suspend fun playIntegrated() {
    // The channel lookup runs on the IO dispatcher; a null result means replay is refused below.
    val channelEntity = withContext(Dispatchers.IO, ChannelLookup(fragment, program, null, 3)) as ChaineTVEntity?
    if (!fragment.isCurrentSelection(userId, program, programKey)) {
      fragment.finishTimeshiftRequest(true)
      return
    }
    val range = window.start to window.end
    // The first non-blank text in the order displayTitle, title, subtitle, category, else a string
    // resource.
    val descriptionText: String = program.displayTitle?.takeIf { !it.isBlank() }
      ?: program.title?.takeIf { !it.isBlank() }
      ?: program.subtitle?.takeIf { !it.isBlank() }
      ?: program.category?.takeIf { !it.isBlank() }
      ?: fragment.getString(R.string.btn_programme_indisponible)
    val favicon: String = "integrated_timeline_${range.first}_${range.second}"
    val cover: String = program.description ?: ""
    TimeRanges.describe(range.first, range.second)
    val timelineItem = TimelineItem(range.first, favicon, descriptionText, range.second, cover)
    if (channelEntity == null || !EpgFragment.supportsReplay(channelEntity, timelineItem)) {
      fragment.finishTimeshiftRequest(true)
      fragment.showToast(R.string.replay_not_available)
      return
    }
    val isLive = TimeRanges.contains(window.start, window.end, System.currentTimeMillis())
    val minSpan = EpgFragment.TIMESHIFT_MIN_SPAN_MS
    // Example with window 1000–5000, minSpan 600 and not live: startMs 4800, endMs 4900 gives end
    // = max(4900, 5400) clamped to 5000, start = 4800. The span of 200 is too short, so start
    // becomes max(1000, 4400) = 4400.
    var end = (if (!isLive) max(endMs, startMs + minSpan) else endMs).coerceIn(window.start, window.end)
    var start = startMs.coerceIn(window.start, end)
    // Outside the live window the span is widened to at least minSpan.
    if (!TimeRanges.contains(window.start, window.end, System.currentTimeMillis())) {
      // Start is already clamped to at most end, so this only catches a zero-length span.
      if (end <= start) {
        end = min(window.end, start + minSpan)
      }
      if (end - start < minSpan) {
        start = max(window.start, end - minSpan)
      }
    }
    val timeshiftProgram: Program? = try {
      fragment.buildTimeshiftProgram(program, channelEntity, timelineItem, startMs = start, endMs = end)
    } catch (cancellation: CancellationException) {
      throw cancellation
    } catch (throwable: Throwable) {
      null
    }
    // Selection is checked again because building the program can take time.
    if (!fragment.isCurrentSelection(userId, program, programKey)) {
      fragment.finishTimeshiftRequest(true)
    } else if (timeshiftProgram == null) {
      fragment.finishTimeshiftRequest(true)
      fragment.showToast(R.string.dialog_timeshift_non_disponible)
    } else {
      // An open player panel is closed before the timeshift program starts.
      val panel = fragment.playerOverlay?.current as PlayerPanel?
      if (panel != null) {
        fragment.closePanel(panel)
      }
      fragment.playProgram(timeshiftProgram, userId)
    }
  }
}
