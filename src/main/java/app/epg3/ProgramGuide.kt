/*
 * Holds a TV program guide: an ordered channel list and, per channel id, one day's schedule that
 * is clipped, gap-filled, cleared of overlaps and cut into two-hour pieces where long. It also
 * holds a loaded time window that moves inside minTime..maxTime. setChannelsAndPrograms is the
 * main entry: it swaps in channels and schedules, fixes the shown day and zone, runs
 * rebuildPrograms and then tells listeners to refresh. Later lookups build a missing channel on
 * demand through ensureLoaded. Every window change goes through setLoadedWindow, which fires
 * onWindowChanged. Channel data is guarded by channelsLock and schedules by programsLock; where
 * both are taken, channelsLock comes first.
 */
package app.epg3

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.TextUtils
import app.core.StringUtils
import com.albevo.wavetvplayer.R
import org.threeten.bp.LocalDate
import org.threeten.bp.ZoneId

class ProgramGuide {

    /**
     * Runs the listeners' onRefresh calls on the main thread when setChannelsAndPrograms is called
     * from another thread.
     */
    val mainHandler = Handler(Looper.getMainLooper())

    val channelIndex = LinkedHashMap<String, Int>()


    /**
     * Guards listeners. Callers copy the list under this lock and call the copies outside it, so a
     * callback that adds a listener does not disturb the loop.
     */
    @JvmField val listenerLock = Any()

    /**
     * Objects told about refreshes and window changes; addListener keeps each one at most once.
     */
    @JvmField val listeners = ArrayList<GuideListener>()

    /**
     * Guide rows in display order, guarded by channelsLock. The code casts each item to
     * SimpleChannel, so any other item type throws ClassCastException.
     */
    val channels = ArrayList<GuideChannelItem>()





    /**
     * Schedule per channel id, guarded by programsLock. A missing key means the channel was never
     * built, which ensureLoaded and hasPrograms rely on.
     */
    val programsByChannel = LinkedHashMap<String, List<ProgramGuideSchedule>>()

    /**
     * Maps a channel id to its row index. setChannelsAndPrograms rebuilds it and fills it only
     * when a day is set. rebuildPrograms uses it to find the rows for a set of ids.
     */
    val channelPositions = HashMap<String, Int>()


    /**
     * The shown day. Null means the guide has no day, so getChannelPosition scans the list and
     * ensureLoaded does nothing. It is volatile because ensureLoaded reads it before taking any
     * lock.
     */
    @Volatile
    var chronology: LocalDate? = null
    /**
     * Zone used with chronology to turn the day into epoch milliseconds; it is set and cleared
     * together with it.
     */
    var zone: ZoneId? = null

    /** The start of the shown day in the guide's zone (ms); throws while no day is set (setChannelsAndPrograms sets it). */
    val currentDateMillis: Long
        get() = chronology!!.atStartOfDay(zone!!).toInstant().toEpochMilli()

    /**
     * Used only to read string resources. When null, placeholder titles fall back to the literal
     * text.
     */
    var context: Context? = null

    /**
     * Lock order: methods that need both locks take channelsLock first and then programsLock.
     */
    val channelsLock = Any()
    val programsLock = Any()

    /**
     * Bounds the loaded window may move in. rebuildPrograms with keepWindow sets them to the built
     * day.
     */
    var minTime: Long = 0
    var maxTime: Long = 0

    /**
     * Start and end of the loaded window in epoch ms. In this class only setLoadedWindow assigns
     * them.
     */
    @JvmField var loadStart: Long = 0
    var loadEnd: Long = 0

    /**
     * Hour on the following day at which the shown day ends; 0 gives a plain midnight-to-midnight
     * day.
     */
    var dayOffset = 0

    /**
     * Sets the movable range and places the window in it; minTime is replaced, but maxTime only
     * ever grows. With focusTime, the current span (two hours if none) is kept, capped to the
     * range, and started at focusTime, pulled back so it ends by maxTime. Otherwise, if now lies
     * inside the range, the window is now plus or minus 30 minutes. Failing both, it starts at
     * minTime. Example: range 0–10 h, span 2 h and focus 9 h give a window of 8–10 h.
     */
    fun setTimeRange(minTime: Long, maxTime: Long, focusTime: Long?) {
        this.minTime = minTime
        if (maxTime > this.maxTime) {
            this.maxTime = maxTime
        }

        val now = System.currentTimeMillis()

        val defaultHalfWindow = HALF_WINDOW_MS
        val defaultSpan = CHUNK_MS

        val center = focusTime ?: now

        val currentSpan = (loadEnd - loadStart).takeIf { it > 0 } ?: defaultSpan

        if (focusTime != null) {
            // This uses the parameters, not the fields, so the window fits the passed range even
            // when the stored maxTime stays larger. coerceIn throws if maxTime is below minTime.
            val newSpan = currentSpan.coerceAtMost((maxTime - minTime).coerceAtLeast(0))
            val newStart = center.coerceIn(minTime, maxTime - newSpan)
            val newEnd = newStart + newSpan
            setLoadedWindow(newStart, newEnd)
        }
        else if (now in minTime..maxTime) {
            // This window is not clamped to minTime..maxTime, so near the edges it can extend past
            // either bound.
            val newStart = now - defaultHalfWindow
            val newEnd = now + defaultHalfWindow
            setLoadedWindow(newStart, newEnd)
        }
        else {
            val newStart = minTime
            val newSpan = currentSpan.coerceAtMost((maxTime - minTime).coerceAtLeast(0))
            // When the range is empty or inverted the span is 0, and the window becomes
            // minTime..maxTime.
            val newEnd = if (newSpan > 0) newStart + newSpan else maxTime
            setLoadedWindow(newStart, newEnd)
        }
    }

    /**
     * True once setChannelsAndPrograms has stored a day with needsChronology set.
     */
    fun hasChronology(): Boolean = chronology != null

    fun addListener(listener: GuideListener) {
        synchronized(listenerLock) {
            if (listener !in listeners) listeners.add(listener)
        }
    }

    /**
     * Returns null for an out-of-range position instead of throwing.
     */
    fun getChannel(position: Int): GuideChannelItem? {
        return synchronized(channelsLock) {
            if (position in channels.indices) channels[position] else null
        }
    }

    fun getChannelCount(): Int {
        return channels.size
    }

    /**
     * With a day set, this answers from channelPositions in constant time. Without one, it scans
     * channels for the first matching id. It returns null when the id is absent.
     */
    fun getChannelPosition(channelId: String): Int? {
        return synchronized(channelsLock) {
            if (chronology != null) {
                channelPositions[channelId]
            } else {
                val idx = channels.indexOfFirst { (it as SimpleChannel).channelId == channelId }
                if (idx >= 0) idx else null
            }
        }
    }

    /**
     * With an id, returns the entry airing now; failing that, it returns the last entry that
     * started before now, or null if none has. Without an id, it returns the first entry airing
     * now across channels in list order, or null.
     */
    fun getCurrentProgram(channelId: String?): ProgramGuideSchedule? {
        val now = System.currentTimeMillis()

        if (channelId != null) {
            return synchronized(programsLock) {
                programsByChannel[channelId]?.let { programs ->
                    programs.find { now >= it.startsAtMillis && now < it.endsAtMillis }
                        ?: programs.findLast { now >= it.startsAtMillis }
                }
            }
        }

        // Copies the list under channelsLock and releases it before taking programsLock, so this
        // method never holds both locks at once.
        val channelsSnapshot = synchronized(channelsLock) {
            channels.toList()
        }

        return synchronized(programsLock) {
            for (channel in channelsSnapshot) {
                val prog = programsByChannel[(channel as SimpleChannel).channelId]?.find {
                    now >= it.startsAtMillis && now < it.endsAtMillis
                }
                if (prog != null) return@synchronized prog
            }
            null
        }
    }

    /**
     * Builds a missing channel's schedule on demand. The unlocked chronology check is only a fast
     * exit. Day and zone are read again under the locks because setChannelsAndPrograms can clear
     * them in between. A channel with no stored schedule gets a full day of placeholders, and the
     * loaded window is left as is.
     */
    fun ensureLoaded(channelId: String) {
        if (chronology == null) return

        synchronized(channelsLock) {
            synchronized(programsLock) {
                val currentChronology = chronology ?: return@synchronized
                val currentZone = zone ?: return@synchronized


                if (programsByChannel.containsKey(channelId)) return@synchronized


                // rebuildPrograms finds the row through channelPositions. An id missing from the
                // channel list therefore gets no entry, and the next call tries again.
                rebuildPrograms(
                    currentChronology,
                    currentZone,
                    channelIds = setOf(channelId),
                    keepWindow = false
                )
            }
        }
    }

    /**
     * Returns -1 when the position has no channel.
     */
    fun getProgramIndexAt(channelPosition: Int, timeMillis: Long): Int {
        val channel = getChannel(channelPosition) ?: return -1
        return getProgramIndexAtTime(timeMillis, (channel as SimpleChannel).channelId)
    }

    /**
     * Loads the channel first if needed. Returns -1 for a null id, for a missing schedule, or when
     * no entry covers timeMillis (start inclusive, end exclusive).
     */
    fun getProgramIndexAtTime(timeMillis: Long, channelId: String?): Int {
        if (channelId != null) {
            ensureLoaded(channelId)
        }

        return synchronized(programsLock) {
            val programs = channelId?.let { programsByChannel[it] } ?: return@synchronized -1
            programs.indexOfFirst { it.startsAtMillis <= timeMillis && timeMillis < it.endsAtMillis }
        }
    }

    /**
     * Returns null for a bad position, a negative index, an absent schedule or an index past the
     * end. It never triggers a load.
     */
    fun getProgramAt(channelPosition: Int, programIndex: Int): ProgramGuideSchedule? {
        val channel = getChannel(channelPosition) ?: return null
        if (programIndex < 0) return null

        return synchronized(programsLock) {
            programsByChannel[(channel as SimpleChannel).channelId]?.getOrNull(programIndex)
        }
    }

    /**
     * Never returns null. An unloaded channel or out-of-range index yields a clickable gap entry
     * with id -1 that spans the current loaded window, titled from resources when context is set.
     */
    fun getProgramOrPlaceholder(programIndex: Int, channelId: String): ProgramGuideSchedule {
        ensureLoaded(channelId)

        return synchronized(programsLock) {
            val programs  = programsByChannel[channelId]
            if (programs == null || programIndex < 0 || programIndex >= programs.size) {
                ProgramGuideSchedule(
                    id = -1L,

                    startsAtMillis = loadStart,
                    endsAtMillis = loadEnd,

                    originalTimes = OriginalTimes(
                        loadStart,
                        loadEnd
                    ),
                    isGap = true,
                    displayTitle = context?.getString(R.string.programguide_title_no_program) ?: "No program",
                    providerStartUtcMillis = null,
                    providerEndUtcMillis = null,
                    videoUrl = "",
                    isClickable = true,
                    channelLogoUrl = null,
                    program = null,
                )
            } else programs[programIndex]
        }
    }

    /**
     * Returns 0 for a channel with no schedule. With loadIfMissing false, it reports only what is
     * already built.
     */
    fun getProgramCount(channelId: String, loadIfMissing: Boolean): Int {
        if (loadIfMissing) {
            ensureLoaded(channelId)
        }

        return synchronized(programsLock) {
            programsByChannel[channelId]?.size ?: 0
        }
    }

    /**
     * True as soon as a schedule is stored, whatever its length.
     */
    fun hasPrograms(channelId: String): Boolean {
        return synchronized(programsLock) {
            channelId in programsByChannel
        }
    }

    /**
     * Moves the window so it starts at targetStart, clamped to the range. The result is true
     * whenever targetStart differs from loadStart, even when clamping leaves the window where it
     * was.
     */
    fun shiftWindow(targetStart: Long) : Boolean {
        val shift = targetStart - loadStart
        clampWindowShift(shift)
        return shift != 0L
    }

    /**
     * Shifts the window by direction ms without changing its length, limiting the shift so the end
     * stays at or below maxTime and the start at or above minTime. Example: window 10–12 h,
     * maxTime 13 h, shift +2 h. The new end of 14 h passes 13 h, so the shift becomes +1 h and the
     * window becomes 11–13 h. A window already past a bound is not moved further in that
     * direction; the shift becomes 0.
     */
    fun clampWindowShift(
        direction: Long,
    ) {
        var shift = direction

        var start = loadStart + shift
        var end   = loadEnd   + shift

        if (end > maxTime) {
            shift = (maxTime - loadEnd).let { remaining ->
                if (remaining < 0 && shift > 0) 0 else remaining
            }
            start = loadStart + shift
            end   = loadEnd   + shift

        } else if (start < minTime) {
            shift = (minTime - loadStart).let { remaining ->
                if (remaining > 0 && shift < 0) 0 else remaining
            }
            start = loadStart + shift
            end   = loadEnd   + shift
        }

        // Skips the call when nothing moves; setLoadedWindow would ignore an unchanged window
        // anyway.
        if (shift == 0L && loadStart == start && loadEnd == end) return

        setLoadedWindow(start, end)
    }

    /**
     * Accepts only a list with the same channel ids in the same order; any difference returns
     * false and changes nothing. On success, stored schedules are repointed to the new channel
     * objects and logos before the list is swapped. channelPositions stays valid because the order
     * is unchanged.
     */
    fun setChannels(newChannels: ArrayList<GuideChannelItem>): Boolean {
        return synchronized(channelsLock) {
            if (channels.size != newChannels.size) return false

            for (i in channels.indices) {
                if ((channels[i] as SimpleChannel).channelId != (newChannels[i] as SimpleChannel).channelId) return false
            }

            synchronized(programsLock) {
                newChannels.forEach { newChannel ->
                    (newChannel as? SimpleChannel)?.let { updateChannelPrograms(it) }
                }
            }

            channels.clear()
            channels.addAll(newChannels)

            true
        }
    }

    /**
     * The caller must hold programsLock. The list is copied only when its first entry needs a
     * change and written back only if something changed, so unchanged channels keep the same list
     * instance. An entry is replaced when its SimpleProgram points at a different channel (by
     * equals), or when its logo differs from the channel's. Channels with no stored schedule are
     * skipped.
     */
    fun updateChannelPrograms(newChannel: SimpleChannel) {
        val channelId = newChannel.channelId
        val programs = programsByChannel[channelId] ?: return

        var updated: MutableList<ProgramGuideSchedule>? = null

        programs.forEachIndexed { idx, prog ->
            var updatedProgram = prog.program

            if (prog.program is SimpleProgram) {
                val simpleProg = prog.program as SimpleProgram
                // A program with no channel is left without one.
                if (simpleProg.channel != null && simpleProg.channel != newChannel) {
                    updatedProgram = SimpleProgram(
                        simpleProg.id,
                        simpleProg.description,
                        simpleProg.metadata,
                        simpleProg.channelName,
                        channel = newChannel,
                        simpleProg.iconUrl,
                    )
                }
            }

            if (updatedProgram !== prog.program || prog.channelLogoUrl != newChannel.logoUrl) {
                val target = updated ?: programs.toMutableList().also { updated = it }
                target[idx] = prog.copy(program = updatedProgram, channelLogoUrl = newChannel.logoUrl)
            }
        }

        updated?.let { programsByChannel[channelId] = it }
    }

    /**
     * Stores each given list as passed, then rebuilds only those channels for the given day. The
     * loaded window does not move. An empty map does nothing, not even a rebuild.
     */
    fun updatePrograms(programs: Map<String, List<ProgramGuideSchedule>>, chronology: LocalDate, zone: ZoneId) {
        if (programs.isEmpty()) return
        synchronized(channelsLock) {
            synchronized(programsLock) {
                programs.forEach { (channelId, list) ->
                    programsByChannel[channelId] = list
                }
                rebuildPrograms(chronology, zone, programs.keys, keepWindow = false)
            }
        }
    }

    /**
     * Replaces the guide's contents. Under both locks, it swaps the channel list, sets or clears
     * day and zone, rebuilds channelPositions, normalizes schedules unless already normalized,
     * stores them and rebuilds. After the locks are released, listeners get onRefresh on the main
     * thread.
     */
    fun setChannelsAndPrograms(channels: List<GuideChannelItem>, programs: Map<String, List<ProgramGuideSchedule>>, chronology: LocalDate, zone: ZoneId, normalized: Boolean, needsChronology: Boolean, focusTime: Long?) {
        val t0 = android.os.SystemClock.elapsedRealtime()

        synchronized(this.channelsLock) {
            synchronized(this.programsLock) {

                this.channels.clear()
                this.channels.addAll(channels)
                // With needsChronology false the guide keeps no day, but the rebuild below still
                // uses the passed chronology and zone.
                this.chronology = if (needsChronology) chronology else null
                this.zone = if (needsChronology) zone else null

                this.channelPositions.clear()
                if (needsChronology) {
                    this.channels.forEachIndexed { index, channel ->
                        channelPositions[(channel as SimpleChannel).channelId] = index
                    }
                }

                val t1 = android.os.SystemClock.elapsedRealtime()

                val finalPrograms = if (normalized) programs else normalizeAll(programs)

                val t2 = android.os.SystemClock.elapsedRealtime()

                // putAll does not clear the map, so schedules of channels absent from programs
                // stay as they were.
                this.programsByChannel.putAll(finalPrograms)
                val t3 = android.os.SystemClock.elapsedRealtime()

                // Without a day, channelIds is null and every channel in the list is rebuilt;
                // those with no schedule get placeholders. keepWindow resets minTime and maxTime
                // to the day and places the window on focusTime.
                rebuildPrograms(chronology, zone, if (needsChronology) finalPrograms.keys else null, keepWindow = true, focusTime = focusTime)
                val t4 = android.os.SystemClock.elapsedRealtime()

            }
        }

        val refreshStart = android.os.SystemClock.elapsedRealtime()

        // Off the main thread the refresh is posted and runs later; on it, listeners run before
        // this method returns.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post {
                val listenersSnapshot = synchronized(listenerLock) { listeners.toList() }
                listenersSnapshot.forEach { listener ->
                    listener.onRefresh()
                }
            }
        } else {
            val listenersSnapshot = synchronized(listenerLock) { listeners.toList() }
            listenersSnapshot.forEach { listener ->
                listener.onRefresh()
            }
        }

        val t5 = android.os.SystemClock.elapsedRealtime()
    }

    /**
     * The single place where the window changes. Listeners get onWindowChanged only for a real
     * change, on the calling thread. When reached through rebuildPrograms, they run while
     * channelsLock and programsLock are held.
     */
    fun setLoadedWindow(start: Long, end: Long) {
        if (loadStart != start || loadEnd != end) {
            loadStart = start
            loadEnd = end
            val listenersSnapshot = synchronized(listenerLock) { listeners.toList() }
            listenersSnapshot.forEach { listener ->
                listener.onWindowChanged()
            }
        }
    }

    /**
     * Rebuilds the stored schedule of each selected channel for one day, in passes. It clips
     * entries to the day, fills the ends with placeholders, resolves overlaps and joins split
     * parts. It then closes or fills holes, absorbs entries under a minute and runs
     * normalizePrograms. With keepWindow, the range becomes the day and the window is placed on
     * focusTime. All callers hold both locks.
     */
    fun rebuildPrograms(
        chronology: LocalDate,
        zone: ZoneId,
        channelIds: Set<String>? = null,
        keepWindow: Boolean,
        focusTime: Long? = null,
    ) {
        // Start of the current day, then the next day at the configured hour with minutes, seconds and nanos cleared.
        val zonedStart = chronology.atStartOfDay(zone)
        val dayStart = zonedStart.withHour(0)
        val nextDay = dayStart.plusDays(1L)
        // Example: with dayOffset 6 the day runs from 00:00 to 06:00 the next day, 30 hours; with
        // 0 it lasts 24 hours, except across a daylight-saving change.
        val nextDayAtOffset = nextDay.withHour(dayOffset)
        val minuteCleared = nextDayAtOffset.withMinute(0)
        val secondCleared = minuteCleared.withSecond(0)
        val dayEnd = secondCleared.withNano(0)


        val startMs = dayStart.toEpochSecond() * 1000L
        val endMsRaw = dayEnd.toEpochSecond() * 1000L
        // Keeps endMs above startMs, so placeholder filling and the window math get a non-empty
        // day; clipping below still uses endMsRaw.
        val endMs = if (endMsRaw <= startMs) startMs + 1L else endMsRaw

        // Null when context is null; placeholders then use the literal fallback title.
        val unavailableDefault = context?.getString(R.string.btn_programme_indisponible)

        // With ids and a day set, rows are found through channelPositions, so unknown ids are
        // skipped. Otherwise the full list is walked and filtered by id below.
        val channelsSnapshot = if (channelIds != null && this.chronology != null) {
            channelIds.mapNotNull { id ->
                channelPositions[id]?.let { pos ->
                    channels.getOrNull(pos)
                }
            }
        } else {
            channels
        }

        channelsSnapshot.forEach { channel ->
            val simpleChannel = channel as SimpleChannel
            val channelId = simpleChannel.channelId
            if (channelIds != null && channelId !in channelIds) return@forEach

            // Title for this channel's placeholders. It is the resource text unless the channel
            // has valid source ids, in which case StringUtils.resolveChannelTitle picks one. When
            // that result's key is "channel_name", the trimmed channel name is used instead. An
            // empty choice falls back to the resource text.
            val unavailable = run {
                val ctx = context ?: return@run unavailableDefault
                val sourceUserId = simpleChannel.sourceUserId
                val sourcePlaylistId = simpleChannel.sourcePlaylistId
                val sourceGroupId = simpleChannel.sourceGroupId
                val localChannelId = simpleChannel.localChannelId
                val providerDisplayName = simpleChannel.name
                val fallback = unavailableDefault ?: ""

                if (sourceUserId <= 0L || sourcePlaylistId <= 0L || localChannelId == null || localChannelId <= 0) {
                    return@run fallback
                }

                val p = StringUtils.resolveChannelTitle(
                    ctx,
                    sourceUserId,
                    sourcePlaylistId,
                    sourceGroupId,
                    localChannelId,
                    fallback
                )
                val channelTitle = p.value
                val usingChannelName = p.key == "channel_name"
                if (usingChannelName) {
                    val nameFromChannel = providerDisplayName?.toString()?.trim() ?: ""
                    if (!TextUtils.isEmpty(nameFromChannel)) nameFromChannel else fallback
                } else {
                    if (!TextUtils.isEmpty(channelTitle)) channelTitle else fallback
                }
            }

            val programs = programsByChannel[channelId] ?: emptyList()
            val programsList = programs.toMutableList()

            if (programsList.isNotEmpty()) {
                val iterator = programsList.listIterator()
                while (iterator.hasNext()) {
                    val programEntry = iterator.next()
                    val currentStart = programEntry.startsAtMillis
                    val currentEnd = programEntry.endsAtMillis

                    // Drops entries wholly outside the day and clips the rest. Example: with a day
                    // of 00:00–24:00, an entry of 23:00–01:00 becomes 23:00–24:00.
                    if (currentEnd <= startMs || currentStart >= endMsRaw) {
                        iterator.remove()
                        continue
                    }

                    var updatedStart = currentStart
                    var updatedEnd = currentEnd
                    var modified = false

                    if (updatedStart < startMs) {
                        updatedStart = startMs
                        modified = true
                    }
                    if (updatedEnd > endMsRaw) {
                        updatedEnd = endMsRaw
                        modified = true
                    }

                    if (modified) {
                        if (updatedEnd <= updatedStart) {
                            iterator.remove()
                        } else {
                            iterator.set(programEntry.copy(startsAtMillis = updatedStart, endsAtMillis = updatedEnd))
                        }
                    }
                }

                // If clipping removed everything, lastProgram is null and the whole day is filled
                // from startMs, which makes the leading fill below do nothing.
                val lastProgram = programsList.lastOrNull()
                if (lastProgram == null || endMs > lastProgram.endsAtMillis) {
                    val lastEnd = lastProgram?.endsAtMillis ?: startMs
                    if (lastEnd < endMs) {
                        addPlaceholderPrograms(programsList, lastEnd, endMs, channel, unavailable)
                    }
                }

                // Leading placeholders are built in a separate list and inserted at index 0 to
                // keep time order.
                val firstProgram = programsList.firstOrNull()
                if (firstProgram == null || startMs < firstProgram.startsAtMillis) {
                    val firstStart = firstProgram?.startsAtMillis ?: endMs
                    if (startMs < firstStart) {
                        val placeholders = ArrayList<ProgramGuideSchedule>()
                        addPlaceholderPrograms(placeholders, startMs, firstStart, channel, unavailable)
                        programsList.addAll(0, placeholders)
                    }
                }

                // Resolves overlaps between neighbouring real entries; placeholders are left
                // alone, and the shorter entry gives way. If the shorter one comes first, it is
                // cut to end where the next starts, or dropped if the next starts no later. If the
                // longer comes first, the next is moved to start at its end, or dropped if it ends
                // no later. Example: 10:00–11:00 then 10:30–12:00 cuts the first to 10:00–10:30.
                val repairIterator = programsList.listIterator()
                while (repairIterator.hasNext()) {
                    val current = repairIterator.next()
                    if (!repairIterator.hasNext()) break
                    val next = programsList[repairIterator.nextIndex()]
                    if (current.isGap || next.isGap) continue

                    val nextStart = next.startsAtMillis
                    val currentEnd = current.endsAtMillis
                    if (nextStart < currentEnd) {
                        val currentStart = current.startsAtMillis
                        val currentDuration = currentEnd - currentStart
                        val nextDuration = next.endsAtMillis - nextStart

                        if (currentDuration <= nextDuration) {
                            if (nextStart <= currentStart) {
                                // previous() returns current again, so remove() drops current, and
                                // the next loop reads the following entry as the new current.
                                repairIterator.previous()
                                repairIterator.remove()
                            } else {
                                repairIterator.set(current.copy(endsAtMillis = nextStart))
                            }
                        } else {
                            if (currentEnd >= next.endsAtMillis) {
                                try {
                                    repairIterator.next()
                                    repairIterator.remove()
                                    // Steps back so the kept entry is compared with its new
                                    // neighbour.
                                    if (repairIterator.hasPrevious()) repairIterator.previous()
                                } catch (_: IllegalStateException) {
                                    // If the iterator rejects a step, this rewinds to the start,
                                    // so every pair is checked again.
                                    while (repairIterator.hasPrevious()) repairIterator.previous()
                                }

                            } else {
                                try {
                                    repairIterator.next()
                                    repairIterator.set(next.copy(startsAtMillis = currentEnd))
                                    if (repairIterator.hasPrevious()) repairIterator.previous()
                                } catch (_: IllegalStateException) {
                                    while (repairIterator.hasPrevious()) repairIterator.previous()
                                }
                            }
                        }
                    }
                }

                // Joins consecutive real entries that are parts of one show. The first base title
                // (with the part suffix stripped) must contain the second's. The two must share a
                // program object or both carry part suffixes. The second must start within 10
                // minutes of the first's end. Example: "Film - Part 1" 20:00–21:00 and "Film -
                // Part 2" 21:05–22:00 become one entry, 20:00–22:00, that keeps the first title.
                val siftIterator = programsList.listIterator()
                while (siftIterator.hasNext()) {
                    val current = siftIterator.next()
                    if (current.isGap || !siftIterator.hasNext()) continue

                    val next = programsList[siftIterator.nextIndex()]
                    if (next.isGap) continue

                    val diffToleranceMs = 10 * 60_000L
                    val closeEnough = next.startsAtMillis <= current.endsAtMillis + diffToleranceMs

                    val cTitle = current.displayTitle
                    val nTitle = next.displayTitle

                    val baseCurrent = stripPartSuffix(cTitle)?.trim().orEmpty()
                    val baseNext = stripPartSuffix(nTitle)?.trim().orEmpty()

                    if (baseCurrent.isBlank() || !baseCurrent.contains(baseNext)) continue

                    val sameProgramObj = (current.program != null && current.program == next.program)
                    val bothPart = hasPartSuffix(cTitle) && hasPartSuffix(nTitle)

                    if (!(sameProgramObj || bothPart)) continue
                    if (!closeEnough) continue

                    // Times are combined as unions: the latest end, the earliest original start
                    // and the latest original end. Provider times take the smallest start and the
                    // largest end of those present, or null when neither entry has one.
                    val unionEnd = maxOf(current.endsAtMillis, next.endsAtMillis)
                    val unionStartFlagged = listOfNotNull(current.providerStartUtcMillis, next.providerStartUtcMillis).minOrNull()
                    val unionEndFlagged = listOfNotNull(current.providerEndUtcMillis, next.providerEndUtcMillis).maxOrNull()

                    siftIterator.set(
                        current.copy(
                            endsAtMillis = unionEnd,
                            originalTimes = OriginalTimes(
                                minOf(current.originalTimes.startsAtMillis, next.originalTimes.startsAtMillis),
                                maxOf(current.originalTimes.endsAtMillis, next.originalTimes.endsAtMillis)
                            ),
                            providerStartUtcMillis = unionStartFlagged,
                            providerEndUtcMillis = unionEndFlagged
                        )
                    )

                    // Drops the absorbed entry and steps back, so the grown entry is tested
                    // against its new neighbour.
                    siftIterator.next()
                    siftIterator.remove()
                    if (siftIterator.hasPrevious()) siftIterator.previous()
                }

                // Real programs are stretched over a following hole of under 5 minutes (as
                // mergeSchedules closes them), e.g. 10:00–10:57 followed by an entry at 11:00
                // becomes 10:00–11:00; a longer hole gets placeholders, as the row lays its
                // entries end to end. Placeholders keep their length.
                val iteratorFinal = programsList.listIterator()
                while (iteratorFinal.hasNext()) {
                    val currentEntry = iteratorFinal.next()
                    if (!iteratorFinal.hasNext()) break
                    val nextIndex = iteratorFinal.nextIndex()
                    val nextEntry = programsList[nextIndex]
                    val gap = nextEntry.startsAtMillis - currentEntry.endsAtMillis
                    if (gap in 1L..<300_000L && !currentEntry.isGap) {
                        iteratorFinal.set(currentEntry.copy(endsAtMillis = nextEntry.startsAtMillis))
                    } else if (gap >= 300_000L) {
                        val holes = ArrayList<ProgramGuideSchedule>()
                        addPlaceholderPrograms(holes, currentEntry.endsAtMillis, nextEntry.startsAtMillis, channel, unavailable)
                        // The iterator's add() puts the placeholders before the cursor, so the
                        // loop continues with nextEntry and never revisits them.
                        holes.forEach(iteratorFinal::add)
                    }
                }

                // Drops entries of zero or negative length. A real entry under one minute is
                // folded into the real entry before it; failing that, into the real entry after
                // it, which then starts earlier. Failing both, it is stretched to one minute (not
                // past endMs) if a placeholder or the list end follows, and dropped otherwise.
                // Example: 10:00–10:30 followed by a 40-second entry at 10:30 ends up as one
                // entry, 10:00–10:30:40.
                val iteratorClean = programsList.listIterator()
                while (iteratorClean.hasNext()) {
                    val entry = iteratorClean.next()
                    val duration = entry.endsAtMillis - entry.startsAtMillis

                    if (duration <= 0) {
                        iteratorClean.remove()
                    } else if (duration < MIN_DURATION_MS && !entry.isGap) {
                        var merged = false
                        // Steps back before the entry, so hasPrevious tells whether anything
                        // precedes it; each branch below puts the cursor back after the entry.
                        iteratorClean.previous()
                        if (iteratorClean.hasPrevious()) {
                            val previousEntry = programsList.getOrNull(iteratorClean.previousIndex())
                            if (previousEntry != null && !previousEntry.isGap) {
                                val extendedEnd = maxOf(previousEntry.endsAtMillis, entry.endsAtMillis)
                                // Moves onto previousEntry to set it, then forward past it and
                                // onto the short entry, so remove() drops that entry. Stepping
                                // back afterwards re-checks the extended entry.
                                iteratorClean.previous()
                                iteratorClean.set(previousEntry.copy(endsAtMillis = extendedEnd))
                                iteratorClean.next()
                                iteratorClean.next()
                                iteratorClean.remove()
                                if (iteratorClean.hasPrevious()) iteratorClean.previous()
                                merged = true
                            } else {
                                if (iteratorClean.hasNext()) iteratorClean.next()
                            }
                        } else {
                            iteratorClean.next()
                        }

                        if (!merged && iteratorClean.hasNext()) {
                            val nextEntry = programsList.getOrNull(iteratorClean.nextIndex())
                            if (nextEntry != null && !nextEntry.isGap) {
                                // remove() drops the short entry, the last element returned.
                                // next() then returns nextEntry so its start can move back, and
                                // stepping back re-checks it.
                                iteratorClean.remove()
                                iteratorClean.next()
                                iteratorClean.set(nextEntry.copy(startsAtMillis = entry.startsAtMillis))
                                if (iteratorClean.hasPrevious()) iteratorClean.previous()
                                merged = true
                            }
                        }

                        if (!merged) {
                            var shouldExtend = false
                            if (iteratorClean.hasNext()) {
                                val nextEntry = programsList.getOrNull(iteratorClean.nextIndex())
                                shouldExtend = nextEntry != null && nextEntry.isGap
                            } else {
                                shouldExtend = true
                            }

                            if (shouldExtend) {
                                val extended = minOf(entry.startsAtMillis + MIN_DURATION_MS, endMs)
                                if (extended > entry.startsAtMillis) {
                                    iteratorClean.set(entry.copy(endsAtMillis = extended))
                                } else {
                                    iteratorClean.remove()
                                }
                            } else {
                                iteratorClean.remove()
                            }
                        }
                    }
                }
            } else {
                programsList.clear()
                if (endMs - startMs > 0) {
                    addPlaceholderPrograms(programsList, startMs, endMs, channel, unavailable)
                }
            }

            // normalizePrograms cuts entries longer than two hours and may pass the list to
            // mergeSchedules.
            val normalized = normalizePrograms(programsList)
            programsByChannel[channelId] = normalized
        }

        if (keepWindow) {
            minTime = startMs
            maxTime = endMs

            // Keeps the current span (two hours if none), capped to the day, and starts it at
            // focusTime or at the day start, pulled back so it ends by maxTime. Example: day 0–24
            // h, span 2 h and focus 23 h give a window of 22–24 h.
            val currentSpan = (this.loadEnd - this.loadStart).takeIf { it > 0 } ?: CHUNK_MS

            val newSpan = currentSpan.coerceAtMost(maxTime - minTime)

            val desiredStart = focusTime ?: minTime

            val newStart = desiredStart.coerceIn(minTime, maxTime - newSpan)
            val newEnd = newStart + newSpan

            setLoadedWindow(newStart, newEnd)
        }
    }

    /**
     * Normalizes every channel's list; an empty map is returned as is.
     */
    fun normalizeAll(
        programs: Map<String, List<ProgramGuideSchedule>>
    ): Map<String, List<ProgramGuideSchedule>> {
        if (programs.isEmpty()) return programs
        return programs.mapValues { (_, list) ->
            normalizePrograms(list)
        }
    }

    /**
     * An entry needs work when its length is zero, negative or over two hours, or when its title
     * has surrounding whitespace or a part suffix. At the first such entry, a copy holding the
     * earlier entries is started, and everything after goes into it. With no such entry and no
     * flag raised, the input list itself is returned. The list goes to mergeSchedules only when
     * the flag shows disorder, overlap, an empty entry, or a hole under five minutes before a real
     * entry.
     */
    fun normalizePrograms(
        list: List<ProgramGuideSchedule>
    ): List<ProgramGuideSchedule> {
        if (list.isEmpty()) return list

        var out: ArrayList<ProgramGuideSchedule>? = null

        var prevStart = Long.MIN_VALUE
        var prevEnd = Long.MIN_VALUE
        var orderProntOrIntersect = false
        // Appends to out and updates the flag. out is always set before this is called, because it
        // is created at the first entry needing work.
        fun addNormalized(p: ProgramGuideSchedule) {
            if (p.endsAtMillis <= p.startsAtMillis) orderProntOrIntersect = true
            if (prevStart != Long.MIN_VALUE) {
                val nStart = p.startsAtMillis
                if (nStart < prevStart || nStart < prevEnd) orderProntOrIntersect = true
                val gap = nStart - prevEnd
                if (!p.isGap && gap in 1L..<300_000L) orderProntOrIntersect = true
            }
            val target = out ?: return
            target.add(p)
            prevStart = p.startsAtMillis
            prevEnd = p.endsAtMillis
        }


        for ((i, p) in list.withIndex()) {
            val t = p.displayTitle
            val duration = p.endsAtMillis - p.startsAtMillis
            val isPart = if (duration <= 0L || duration > MAX_CHUNK_MS || (t != null && t != t.trim())) true else hasPartSuffix(t)
            if (isPart && out == null) {
                val prefix = ArrayList<ProgramGuideSchedule>(list.size + 4)
                for (j in 0 until i) prefix.add(list[j])
                out = prefix
            }

            if (isPart) {
                val start0 = p.startsAtMillis
                val end0 = p.endsAtMillis
                val id0 = p.id
                val cleaned = stripPartSuffix(t) ?: t
                val hasProvEnd0 = p.providerEndUtcMillis != null
                val hasProvStart0 = p.providerStartUtcMillis != null
                val src0 = end0 - start0
                val parts: List<ProgramGuideSchedule>
                if (src0 <= MAX_CHUNK_MS) {
                    // A part within two hours only loses its suffix and outer whitespace. A
                    // zero-length entry is kept here and flagged by addNormalized.
                    val p0 = if (cleaned != null && cleaned != t) p.copy(displayTitle = cleaned) else p
                    parts = listOf(p0)
                } else {
                    val split = ArrayList<ProgramGuideSchedule>()
                    var part = 1
                    var s = start0
                    while (s < end0) {
                        val e = minOf(s + MAX_CHUNK_MS, end0)
                        // Later pieces get the id times 1000 plus the piece number. Example: id 7
                        // at 18:00–23:00 becomes 18–20 with id 7, 20–22 with id 7002, and 22–23
                        // with id 7003.
                        val newId = if (part == 1) id0 else (id0 * 1000 + part)
                        // Provider times are clipped to the piece. Placeholders without them get
                        // the piece bounds; other entries get null.
                        val nps = if (hasProvStart0) maxOf(p.providerStartUtcMillis!!, s) else if (p.isGap) s else null
                        val npe = if (hasProvEnd0) minOf(p.providerEndUtcMillis!!, e) else if (p.isGap) e else null
                        split.add(
                            p.copy(
                                id = newId,
                                startsAtMillis = s,
                                endsAtMillis = e,
                                originalTimes = OriginalTimes(s, e),
                                displayTitle = cleaned,
                                providerStartUtcMillis = nps,
                                providerEndUtcMillis = npe
                            )
                        )
                        part++
                        s = e
                    }
                    parts = split
                }

                for (emitted in parts) {
                    addNormalized(emitted)
                }
            } else {
                if (out != null) {
                    addNormalized(p)
                } else {
                    // Fast path while nothing has been copied: only the order and hole checks run,
                    // and no list is built.
                    val nStart = p.startsAtMillis
                    if (prevStart != Long.MIN_VALUE) {
                        if (nStart < prevStart || nStart < prevEnd) orderProntOrIntersect = true
                        val gap = nStart - prevEnd
                        if (!p.isGap && gap in 1L..<300_000L) orderProntOrIntersect = true
                    }
                    prevStart = p.startsAtMillis
                    prevEnd = p.endsAtMillis
                }
            }
        }

        val workingList: List<ProgramGuideSchedule> = out ?: list
        if (!orderProntOrIntersect) return workingList
        @Suppress("UNCHECKED_CAST")
        return GuideScheduleUtils.mergeSchedules(workingList) as List<ProgramGuideSchedule>
    }

    companion object {
        private const val HALF_WINDOW_HOURS = 1L
        /**
         * Half of one hour, so setTimeRange places 30 minutes on each side of now.
         */
        const val HALF_WINDOW_MS = HALF_WINDOW_HOURS * 60 * 60 * 1000 / 2

        /**
         * Default window span and placeholder piece length: two hours.
         */
        const val CHUNK_MS = 2L * 60 * 60 * 1000

        private const val MAX_CHUNK_MS = 2L * 60 * 60 * 1000

        /**
         * rebuildPrograms absorbs or stretches real entries shorter than this.
         */
        private const val MIN_DURATION_MS = 60_000L

        /**
         * Matches a trailing dash, a part word in one of several languages and a number, such as "
         * - Part 2"; case is ignored.
         */
        val PART_SUFFIX_REGEX = Regex(
            pattern = """\s*-\s*(Partie|Part|Parte|Teil|Dio|Bölüm|Sección|Seccion|Sezione|Часть|Parça)\s*\d+$""",
            option = RegexOption.IGNORE_CASE
        )

        /**
         * The dash check rejects titles quickly, before the regex runs.
         */
        fun hasPartSuffix(title: String?): Boolean {
            if (title == null) return false

            if (title.isBlank() || title.indexOf('-') < 0) return false
            return PART_SUFFIX_REGEX.containsMatchIn(title)
        }

        /**
         * Returns null or blank titles unchanged; otherwise it returns the trimmed title without
         * its part suffix, so "Film - Part 2" gives "Film". If stripping would leave nothing, the
         * trimmed title comes back whole.
         */
        fun stripPartSuffix(title: String?): String? {
            if (title.isNullOrBlank()) return title
            val t = title.trim()
            if (t.indexOf('-') < 0) return t

            val out = PART_SUFFIX_REGEX.replace(t, "").trim()
            return out.ifEmpty { t }
        }

        /**
         * Fills startMs..endMs with gap entries of at most two hours each; for example,
         * 00:00–05:00 gives 00–02, 02–04 and 04–05. Each entry carries the channel's logo and
         * video URL and a SimpleProgram whose id joins the channel id and the piece start. A null
         * title becomes "No program", and a channel that is not a SimpleChannel makes the cast
         * throw.
         */
        fun addPlaceholderPrograms(
            list: MutableList<ProgramGuideSchedule>,
            startMs: Long, endMs: Long, channel: GuideChannelItem,
            title: String?,
        ) {
            var current = startMs
            while (current < endMs) {
                val segmentEnd = minOf(current + CHUNK_MS, endMs)
                if (current < segmentEnd) {
                    val tmpProg = channel as SimpleChannel
                    val chLogo = tmpProg.logoUrl
                    val url = tmpProg.videoUrl
                    var prog = ProgramGuideSchedule(
                        id = -1L,
                        startsAtMillis = current,
                        endsAtMillis = segmentEnd,
                        originalTimes = OriginalTimes(current, segmentEnd),
                        isGap = true,
                        displayTitle = title ?: "No program",
                        providerStartUtcMillis = null,
                        providerEndUtcMillis = null,
                        isClickable = true,
                        program = null,
                        channelLogoUrl = chLogo,
                        videoUrl = url ?: "",
                    )

                    if (channel is SimpleChannel) {
                        prog = prog.copy(
                            program = SimpleProgram(
                                id = "${channel.channelId}_gap_${current}",
                                description = "",
                                metadata = "",
                                channelName = channel.name?.toString() ?: "",
                                channel = channel,
                                iconUrl = null,
                            )
                        )
                    }

                    list.add(prog)
                }
                current = segmentEnd
            }
        }
    }
}
