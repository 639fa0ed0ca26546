/*
 * Stores and reloads prepared EPG schedule snapshots as versioned binary files in the app cache
 * directory, with one file per source key, generation, start day, day offset and window size.
 * writeSnapshot and readSnapshot must handle the fields in exactly the same order, and both use
 * the length-prefixed string helpers. readSnapshot also rejects stale or mismatched files and
 * drops channels whose recorded planning version is not older than the file. pruneCacheFiles keeps
 * the directory under size and count limits, and invalidateMatching updates entries of the shared
 * activeFiles map using the shared requestCounter.
 */
package app.epg3

import android.content.Context
import app.callbacks2.MatchFilter
import app.epg2.EpgSortComparator
import java.io.BufferedInputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter

object EpgSnapshotCache {
val writeLock = Any()

/**
 * Incremented once per invalidateMatching call, and the new value is used for every entry matched
 * in that call.
 */
val requestCounter = AtomicLong(0L)

/**
 * Keyed by file path; invalidateMatching tests only the final name segment of each key against its
 * predicate.
 */
val activeFiles = ConcurrentHashMap<String, Long>()

val legacyIndex = HashMap<String, Any>()

val fallbackProvider: DateTimeFormatter = DateTimeFormatter.ISO_LOCAL_DATE

fun preparedCacheDir(context: Context): File =
    File(context.applicationContext.cacheDir, "epg_prepared_cache")

fun cacheFileFor(
    context: Context,
    sourceKey: Long,
    generation: Long,
    requestedDayStart: LocalDate,
    dayOffset: Int,
    windowSizeDays: Int
): File {
    // Minus signs become 'm'. For example, sourceKey 7, generation -2, dayOffset 1 and window 3
    // give prepared_v4_p7_gm2_d<ISO date>_o1_e3.bin. sourceKey is inserted unchanged, so a
    // negative one keeps its '-'.
    val startStr = fallbackProvider.format(requestedDayStart)
    val genStr = generation.toString().replace("-", "m")
    val offStr = dayOffset.toString().replace("-", "m")
    val sizeStr = windowSizeDays.toString().replace("-", "m")
    val dir = preparedCacheDir(context)
    return File(
        dir,
        "prepared_v4_p${sourceKey}_g${genStr}_d${startStr}_o${offStr}_e${sizeStr}.bin"
    )
}

fun readSnapshot(
    file: File,
    sourceKey: Long,
    generation: Long,
    requestedDayStart: LocalDate,
    dayOffset: Int,
    windowSizeDays: Int,
    channels: List<SimpleChannel>,
    planningContextVersion: Map<String, Any?>
): LinkedHashMap<String, List<ProgramGuideSchedule>>? {
    // Header mismatches, a timestamp in the future, a stale file or a channel count outside
    // 1..8000 return null. Malformed string or schedule sizes throw IOException. In both cases,
    // use closes the stream.
    DataInputStream(BufferedInputStream(FileInputStream(file))).use { stream ->
        // Header: magic number and format version
        if (stream.readInt() != 1464160327) return null
        if (stream.readInt() != 4) return null
        val timestamp = stream.readLong()
        val diff = System.currentTimeMillis() - timestamp
        if (diff < 0) return null
        val today = LocalDate.now()
        // The maximum age depends on the requested day: 43,200,000 ms (12 h) for today, 86,400,000
        // ms (24 h) for past days and 259,200,000 ms (72 h) for future days. For example, a file
        // for today written 13 h ago is rejected.
        val maxDiff = when {
            requestedDayStart.compareTo(today) == 0 -> 43_200_000L
            requestedDayStart.isBefore(today) -> 86_400_000L
            else -> 259_200_000L
        }
        if (diff > maxDiff) return null
        if (stream.readLong() != sourceKey) return null
        if (stream.readLong() != generation) return null
        if (readString(stream) != fallbackProvider.format(requestedDayStart)) return null
        if (stream.readInt() != dayOffset) return null
        if (stream.readInt() != windowSizeDays) return null
        val count = stream.readInt()
        if (count in 1..8000) {
            // These lookup tables re-attach live channel objects: byId by channelId, and byTvg by
            // tvgId for channels passing the FieldSelectorFunction filter, where a later duplicate
            // tvgId replaces an earlier one.
            val byId = channels.associateBy { it.channelId }
            val byTvg = LinkedHashMap<String, SimpleChannel>()
            channels.asSequence().filter(FieldSelectorFunction(18)).forEach { byTvg[it.tvgId] = it }
            val map = LinkedHashMap<String, List<ProgramGuideSchedule>>(count)
            var cumulative = 0
            repeat(count) {
                val channelId = readString(stream)
                val size = stream.readInt()
                // A limit per channel (3000) and a cumulative limit (250,000) reject oversized or
                // corrupt files before large allocations.
                if (size !in 0..3000) throw IOException("Invalid schedule count $size")
                cumulative += size
                if (cumulative > 250_000) throw IOException("Snapshot too large")
                // The stored key may be either a channelId or a tvgId; a null channel here is
                // resolved per program below.
                val channel = byId[channelId] ?: byTvg[channelId]
                val schedules = ArrayList<ProgramGuideSchedule>(size)
                repeat(size) {
                    val id = stream.readLong()
                    val start = stream.readLong()
                    val end = stream.readLong()
                    val origStart = stream.readLong()
                    val origEnd = stream.readLong()
                    val clickable = stream.readBoolean()
                    val dispTitle = readNullableString(stream)
                    val logoUrl = readNullableString(stream)
                    val streamUrl = readString(stream)
                    val isGap = stream.readBoolean()
                    val provStart = if (stream.readBoolean()) stream.readLong() else null
                    val provEnd = if (stream.readBoolean()) stream.readLong() else null
                    var fallbackChannel = channel
                    val program = if (stream.readBoolean()) {
                        val programId = readString(stream)
                        val description = readString(stream)
                        val metadata = readString(stream)
                        val programChannelName = readString(stream)
                        val iconUrl = readNullableString(stream)
                        val channelId = readNullableString(stream)
                        val tvgId = readNullableString(stream)
                        // The program's own stored channelId, then its tvgId, is tried only when
                        // the outer key did not resolve. The inner channelId shadows the outer one
                        // inside this block.
                        if (fallbackChannel == null) {
                            fallbackChannel = channelId?.let { byId[it] } ?: tvgId?.let { byTvg[it] }
                        }
                        // A blank stored channel name is replaced by the resolved channel's name,
                        // or by an empty string if no channel resolved.
                        SimpleProgram(
                            programId,
                            description,
                            metadata,
                            programChannelName.ifBlank { fallbackChannel?.name?.toString().orEmpty() },
                            fallbackChannel,
                            iconUrl
                        )
                    } else null
                    // A resolved channel's logoUrl takes precedence over the stored logo. The
                    // stored stream URL is used when no channel resolved or when the channel's
                    // videoUrl is null.
                    schedules += ProgramGuideSchedule(
                        id = id,
                        startsAtMillis = start,
                        endsAtMillis = end,
                        originalTimes = OriginalTimes(origStart, origEnd),
                        isClickable = clickable,
                        displayTitle = dispTitle,
                        program = program,
                        channelLogoUrl = if (fallbackChannel != null) fallbackChannel.logoUrl else logoUrl,
                        videoUrl = fallbackChannel?.videoUrl ?: streamUrl,
                        isGap = isGap,
                        providerStartUtcMillis = provStart,
                        providerEndUtcMillis = provEnd
                    )
                }
                // All schedules were already read, so skipping a channel keeps the stream aligned.
                // A channel is kept only if the file timestamp is newer than both its id and tvg
                // versions, with missing or non-Long entries counting as 0. For example, versions
                // 5000 and 7000 with timestamp 6000 drop the channel.
                val currentVer = maxOf(
                    (planningContextVersion["id:$channelId"] as? Long) ?: 0L,
                    (planningContextVersion["tvg:$sourceKey:$channelId"] as? Long) ?: 0L
                )
                if (timestamp > currentVer) {
                    map[channelId] = schedules
                }
            }
            return map
        }
    }
    return null
}

fun writeSnapshot(
    stream: DataOutputStream,
    sourceKey: Long,
    generation: Long,
    requestedDayStart: LocalDate,
    dayOffset: Int,
    windowSizeDays: Int,
    schedulesByChannelId: Map<String, List<ProgramGuideSchedule>>
) {
    // Fields must keep the order and types readSnapshot expects. readSnapshot rejects more than
    // 8000 channels or more than 3000 schedules for one channel. The write time stored next is
    // what readSnapshot checks for age and against planning versions.
    stream.writeInt(1464160327)
    stream.writeInt(4)
    stream.writeLong(System.currentTimeMillis())
    stream.writeLong(sourceKey)
    stream.writeLong(generation)
    writeString(stream, fallbackProvider.format(requestedDayStart))
    stream.writeInt(dayOffset)
    stream.writeInt(windowSizeDays)
    stream.writeInt(schedulesByChannelId.size)
    schedulesByChannelId.forEach { (channelId, schedules) ->
        writeString(stream, channelId)
        stream.writeInt(schedules.size)
        schedules.forEach { schedule ->
            stream.writeLong(schedule.id)
            stream.writeLong(schedule.startsAtMillis)
            stream.writeLong(schedule.endsAtMillis)
            stream.writeLong(schedule.originalTimes.startsAtMillis)
            stream.writeLong(schedule.originalTimes.endsAtMillis)
            stream.writeBoolean(schedule.isClickable)
            writeNullableString(stream, schedule.displayTitle)
            writeNullableString(stream, schedule.channelLogoUrl)
            writeString(stream, schedule.videoUrl)
            stream.writeBoolean(schedule.isGap)
            // Each optional long is written as a presence flag, followed by the value only when it
            // is present.
            stream.writeBoolean(schedule.providerStartUtcMillis != null)
            schedule.providerStartUtcMillis?.let(stream::writeLong)
            stream.writeBoolean(schedule.providerEndUtcMillis != null)
            schedule.providerEndUtcMillis?.let(stream::writeLong)
            // program must be a SimpleProgram or null, otherwise this cast throws
            // ClassCastException.
            val program = schedule.program as SimpleProgram?
            stream.writeBoolean(program != null)
            program?.let {
                val ch = it.channel
                writeString(stream, it.id)
                writeString(stream, it.description)
                writeString(stream, it.metadata)
                writeString(stream, it.channelName)
                writeNullableString(stream, it.iconUrl)
                // Only the channel's ids are stored, not the channel itself; readSnapshot uses
                // them to find a live channel again.
                writeNullableString(stream, ch?.channelId)
                writeNullableString(stream, ch?.tvgId)
            }
        }
    }
}

fun writeString(stream: DataOutputStream, value: String) {
    // The length prefix counts UTF-8 bytes, not characters; for example, 'é' writes size 2.
    // readString rejects sizes above 512 KiB.
    val bytes = value.toByteArray(Charsets.UTF_8)
    stream.writeInt(bytes.size)
    stream.write(bytes)
}

fun readString(stream: DataInputStream): String {
    val size = stream.readInt()
    // Sizes outside 0 to 524,288 bytes are treated as corruption instead of being allocated.
    if (size !in 0..(512 * 1024)) throw IOException("Invalid text size $size")
    if (size == 0) return ""
    val bytes = ByteArray(size)
    stream.readFully(bytes)
    return bytes.toString(Charsets.UTF_8)
}

fun writeNullableString(stream: DataOutputStream, value: String?) {
    // A flag precedes the value, so null and an empty string stay distinct.
    stream.writeBoolean(value != null)
    value?.let { writeString(stream, it) }
}

fun readNullableString(stream: DataInputStream): String? =
    if (stream.readBoolean()) readString(stream) else null

/**
 * Children are deleted before the directory itself because File.delete fails on non-empty
 * directories; a null result from listFiles is skipped.
 */
fun deleteRecursively(file: File) {
    if (!file.exists()) return
    if (file.isDirectory) {
        file.listFiles()?.forEach(::deleteRecursively)
    }
    if (!file.delete()) {
        file.name
    }
}

fun pruneCacheFiles(directory: File, preserveName: String) {
    val files = directory.listFiles()?.filter { it.isFile } ?: return
    // Temporary files older than 10 minutes (600,000 ms) are deleted first, except the one named
    // preserveName; failures are ignored.
    val staleAfter = System.currentTimeMillis() - 600_000L
    for (file in files) {
        if (file.name.endsWith(".tmp") && file.name != preserveName && file.lastModified() < staleAfter) {
            runCatching { file.delete() }
        }
    }
    val snapshotFiles = files.filter { it.name.startsWith("prepared_v") && !it.name.endsWith(".tmp") }.toMutableList()
    var totalSize = snapshotFiles.sumOf { it.length() }
    var count = snapshotFiles.size
    // Nothing more is deleted while the snapshot files total at most 128 MiB (134,217,728 bytes)
    // and number at most 120.
    if (totalSize <= 134_217_728L && count <= 120) {
        return
    }
    // Candidates are filtered with preserveName, ordered by the given comparator and deleted one
    // by one until both limits hold. A failed delete does not lower the totals, so later files are
    // tried instead.
    snapshotFiles
        .asSequence()
        .filter(MatchFilter(4, preserveName))
        .sortedWith(EpgSortComparator(AscendingFieldComparator(16), 12))
        .forEach { file ->
            if (totalSize > 134_217_728L || count > 120) {
                val size = file.length()
                if (file.delete()) {
                    totalSize -= size
                    count--
                }
            }
        }
}

/**
 * Returns true only if previousChannels is non-empty and every previous channel is found in byId
 * by channelId or by a non-blank tvgId; an empty list gives false.
 */
fun noChannelKeysClash(
    byId: LinkedHashMap<String, SimpleChannel>,
    previousChannels: List<SimpleChannel>
): Boolean =
    previousChannels.isNotEmpty() && previousChannels.all { channel ->
        byId.containsKey(channel.channelId) ||
                (channel.tvgId.isNotBlank() && byId.containsKey(channel.tvgId))
    }

fun invalidateMatching(predicate: (String) -> Boolean) {
    // One new stamp is shared by all entries matched in this call, and compute updates each of
    // them through MappingFunction with a MaxLongMerger built from that stamp.
    val stamp = requestCounter.incrementAndGet()
    activeFiles.keys
        .filter { predicate(File(it).name) }
        .forEach { key -> activeFiles.compute(key, MappingFunction(MaxLongMerger(stamp, 1), 3) as java.util.function.BiFunction<String, Long?, Long?>) }
}
}
