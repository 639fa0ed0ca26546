// Kinds of CallbackDispatcher that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.epg3

import android.net.Uri
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EpgFragment
import java.util.concurrent.TimeUnit
import app.core.CatchupUrls
import app.core.StringUtils
import stalker.StalkerUtils
import org.threeten.bp.LocalDateTime as LocalStamp
import org.threeten.bp.ZoneOffset as ZoneShift
import org.threeten.bp.ZonedDateTime as ZonedStamp
import org.threeten.bp.format.DateTimeFormatter as DateFormatter

/** CallbackDispatcher.getPlaybackPosition, same shape (see /work/cp/s9/w67-3-notes.md). */
class CallbackDispatcherUnbuiltKinds(
    val primary: Any?,
    val secondary: Any?,
    val selector: Int
) {

    // Wall-clock position of the current playback in ms, or the player's unset time when unknown.
    fun getPlaybackPosition(): Long {
        // The casts require primary to be an EpgFragment and secondary the ChaineTVEntity asked
        // about; any other pairing throws ClassCastException before any position is worked out.
        val fragment = primary as EpgFragment
        val item = secondary as ChaineTVEntity
        // No playback state, or (below) a closed state or one whose channel is not this item,
        // gives the unset time, so callers can tell "no position" from a real wall-clock value.
        val context = fragment.findPlaybackState(null) ?: return -9223372036854775807L
        if (context.isClosed || EpgFragment.findMatchingChannel(listOf(item), context) == null) {
            return -9223372036854775807L
        }
        // resumePositionMs is the fallback offset into the stream whenever the player has no
        // usable current position.
        val basePositionMs = context.resumePositionMs
        val player = fragment.exoPlayer
        if (player != null) {
            // Only a player bound to this playback state is asked for a live position; a player
            // serving another state is ignored and the catchup and timeline paths below decide
            // instead.
            val player2 = if (fragment.isPlayerBoundTo(context)) player else null
            if (player2 != null) {
                val channelPositionMs = fragment.livePositionMs(player2)
                if (channelPositionMs != null) {
                    return channelPositionMs.toLong()
                }
            }
        }
        // With a catchup URL the answer is archive start plus local offset; a null from either
        // branch falls through to the live and timeline checks below.
        val url = fragment.catchupUrl(context)
        val archivePositionMs = if (url != null) {
            // The player's position counts only when it is set and non-negative; otherwise the
            // resume position clamped at zero is used, so a resume of -500 becomes 0.
            val localPositionMs = fragment.exoPlayer?.currentPosition
                ?.takeIf { it != -9223372036854775807L && it >= 0L }
                ?: basePositionMs.coerceAtLeast(0L)
            // Archive URIs carry their start in seconds: archiveStart 1000000 s with a local
            // offset of 30000 ms gives 1000030000 ms; a parse failure or a start of zero or less
            // yields null.
            if (StalkerUtils.isArchiveUri(url)) {
                runCatching {
                    StalkerUtils.parseReference(Uri.parse(url)).archiveStart
                }.getOrNull()
                    ?.takeIf { it > 0L }
                    ?.let { TimeUnit.SECONDS.toMillis(it) + localPositionMs }
            } else {
                // The playlist comes from the state, else from its source id, else the session's
                // active playlist, and stays -1 when none of these knows one.
                val playlistId = context.playlistId.takeIf { it != -1L }
                    ?: EpgFragment.playlistIdFromSource(context.sourceId)
                    ?: fragment.sessionManager.getActivePlaylistId().takeIf { it != -1L }
                    ?: -1L
                CatchupUrls.parseCatchupUrl(playlistId, url)?.let { parsed ->
                    // The catchup start is written in UTC, then shifted by the local offset.
                    runCatching {
                        val startText = parsed.repository as String
                        // The start text must match yyyy-MM-dd:HH-mm; a text that does not parse
                        // makes runCatching return null and this branch gives no position.
                        val start = DateFormatter.ofPattern("yyyy-MM-dd:HH-mm")
                            .parse(startText, LocalStamp.FROM) as LocalStamp
                        ZonedStamp.ofLocal(start, ZoneShift.UTC, null).toInstant().toEpochMilli()
                    }.getOrNull()?.let { startMs ->
                        val offsetMin = fragment.context?.let(StringUtils::getCatchupOffsetMinutes) ?: 0
                        // Example: start 12:00 UTC, offset 60 minutes, local offset 5 minutes
                        // gives 11:05 UTC as epoch milliseconds.
                        startMs - TimeUnit.MINUTES.toMillis(offsetMin.toLong()) + localPositionMs
                    }
                }
            }
        } else {
            null
        }
        if (archivePositionMs != null) {
            return archivePositionMs
        }
        // A live stream without an archive position sits at the current wall clock.
        if (EpgFragment.isLiveStream(context)) {
            return System.currentTimeMillis()
        }
        val programmeTimelines = fragment.timelinesFor(context)
        val selectedTimeline = fragment.selectTimeline(context, programmeTimelines)
        // Otherwise the timeline chosen for this state supplies a seek target; without a timeline
        // the target is the unset time.
        val targetTimeMs = if (selectedTimeline != null) {
            fragment.seekTargetFor(selectedTimeline)
        } else {
            -9223372036854775807L
        }
        if (selectedTimeline == null || targetTimeMs == -9223372036854775807L) {
            // Fallback start is the catchup start, else the program start, each only when
            // positive; when neither is known the result is the unset time.
            val archiveStartMs = context.catchupStartMs.takeIf { it > 0L }
                ?: context.programStartMs.takeIf { it > 0L }
                ?: return -9223372036854775807L
            val localPositionMs = fragment.exoPlayer?.currentPosition
                ?.takeIf { it != -9223372036854775807L && it >= 0L }
                ?: basePositionMs.coerceAtLeast(0L)
            return archiveStartMs + localPositionMs
        }
        // The offset positionAt gives for the target is added to the timeline's start to turn it
        // into wall-clock time; an unset offset ends in the unset time.
        val localPositionMs = selectedTimeline.positionAt(targetTimeMs)
        if (localPositionMs != -9223372036854775807L) {
            return selectedTimeline.startMs + localPositionMs
        }
        return -9223372036854775807L
    }
}
