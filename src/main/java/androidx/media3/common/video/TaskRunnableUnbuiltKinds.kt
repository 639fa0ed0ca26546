// Kinds of TaskRunnable that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package androidx.media3.common.video

import android.os.Handler
import androidx.media3.exoplayer.ExoPlayer
import androidx.recyclerview.widget.RecyclerView
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.ProgramGuideFragment
import com.albevo.wavetvplayer.R
import app.epg3.ActivityTask
import app.epg3.ViewMode
import epg.GuideChannel
import epg.PostedTask
import org.threeten.bp.LocalDate
import app.content.TaskSupplier
import app.ui.CloneSyncTask
import app.ui.PostingBiConsumer
import java.util.concurrent.CompletableFuture
import java.util.concurrent.RejectedExecutionException

/**
 * A Runnable whose kind picks one of several bodies. Target is the object acted on, and generation
 * carries a load, player or user id (for kind 12, the film id). Payload is an extra value that
 * each body casts to its own type.
 */
class TaskRunnableUnbuiltKinds(
    val target: Any?,
    val generation: Long,
    val payload: Any?,
    val kind: Int
) : Runnable {
    /**
     * A kind not listed here does nothing. Each branch casts target and payload without a check,
     * so a mismatched pair throws ClassCastException.
     */
    override fun run() {
        when (kind) {
            0 -> {
                val writer = target as SurfaceHolderFrameWriter
                // Kind 0 passes the writer, the frame and the generation unchanged to
                // SurfaceHolderFrameWriter.r.
                SurfaceHolderFrameWriter.r(writer, payload as DefaultHardwareBufferFrame, generation)
            }
            8 -> {
                val fragment = target as EpgFragment
                // The date may be null. A null date never equals today, so in grid mode it takes
                // the branch that resets the grid to today.
                val selectedDate = payload as LocalDate?
                val id = generation
                fragment.hideLoadingIndicator()
                fragment.refreshGuide()
                fragment.logEvent("epgDataReady")
                // The guide only jumps in grid mode. If the shown date is today it scrolls to now;
                // otherwise the grid's date is set to today and the guide reloads for that date.
                if (fragment.viewMode == ViewMode.GRID) {
                    val today = LocalDate.now()
                    if (selectedDate == today) {
                        fragment.scrollToNow(false)
                    } else {
                        fragment.pendingScroll = false
                        try {
                            // The grid's selected date is a private field of the base fragment.
                            val gridDateField =
                                ProgramGuideFragment::class.java.getDeclaredField("T")
                            gridDateField.setAccessible(true)
                            // If the reflective write fails, the exception is swallowed and
                            // loadGuide still runs for today.
                            gridDateField.set(fragment, today)
                        } catch (ignored: Exception) {
                        }
                        fragment.loadGuide(-1L, today)
                    }
                }
                // If this run belongs to a load that is no longer current, or focus is locked, the
                // update ends here without touching selection or focus.
                if (!fragment.isCurrentLoad(id) || fragment.isFocusLocked) {
                    fragment.isUpdating = false
                    fragment.loadTracker.markDone()
                } else {
                    // A channel number above zero that was queued before the data arrived is
                    // played once, then reset to -1 so a later run does not play it again. It is
                    // skipped while a pending focus target exists.
                    if (fragment.pendingChannelNumber > 0 && fragment.pendingFocus == null) {
                        val pid = fragment.pendingChannelNumber.toString()
                        fragment.pendingChannelNumber = -1
                        val country = fragment.sessionManager.getActivePlaylistId()
                        EpgFragment.playChannel(fragment, fragment.activeGroup, pid, country, "updateData", 0L, false, 112)
                    }
                    fragment.restoreSelection("updateData")
                    // Focus is handled when a pending focus exists, when focus is not deferred, or
                    // when it is forced. The first channel is focused only when no pending focus
                    // target is set.
                    if (fragment.pendingFocus != null || !fragment.focusDeferred || fragment.forceFocus) {
                        if (fragment.pendingFocus == null) {
                            fragment.focusFirstChannel()
                        }
                        fragment.logFocus("pendingFocus=${fragment.pendingFocus != null}")
                    }
                }
            }
            9 -> {
                val fragment = target as EpgFragment
                val id = generation
                val player = payload as ExoPlayer?
                if (fragment.isActivePlayer(id, player, null)) {
                    val overlay = fragment.playerOverlay
                    if (overlay != null && overlay.showing) {
                        fragment.refreshOverlay()
                    }
                }
            }
            10 -> {
                val fragment = target as EpgFragment
                val id = generation
                val programRecycler = payload as RecyclerView
                // Kind 10 acts only for the current load. It gives the program list focus, then
                // tries to focus the current program inside the first row's inner list.
                if (fragment.isCurrentLoad(id)) {
                    if (!programRecycler.hasFocus()) {
                        programRecycler.requestFocus()
                    }
                    val firstRow = programRecycler.findViewHolderForAdapterPosition(0)
                    val rowRoot = firstRow?.itemView
                    val inner: RecyclerView? = rowRoot?.findViewById(R.id.row)
                    if (inner != null) {
                        val guideAdapter = fragment.guideAdapter
                        val firstChannel =
                            if (guideAdapter == null) null
                            else guideAdapter.channels?.firstOrNull()
                        if (firstChannel != null
                            && guideAdapter?.findRow((firstChannel as GuideChannel).channelId) != null
                        ) {
                            // The saved index for row 0 wins; otherwise the program playing now is
                            // looked up. A null or -1 result skips to the row fallback below.
                            val current = fragment.savedProgramIndex(0)
                                ?: guideAdapter?.programIndexAt(0, System.currentTimeMillis())
                            if (current != null && current != -1) {
                                // When focusProgram returns true nothing more is done. Otherwise
                                // the adapter's reference time is set to now, and the same focus
                                // is retried 150 ms later through an ActivityTask of kind 3.
                                if (EpgFragment.focusProgram(
                                        fragment,
                                        inner,
                                        current,
                                        rowRoot,
                                        false,
                                        null,
                                        24,
                                    )
                                ) {
                                    return
                                }
                                guideAdapter?.setReferenceTime(System.currentTimeMillis())
                                val focusId = current
                                inner.postDelayed(
                                    ActivityTask(
                                        fragment,
                                        id,
                                        inner,
                                        focusId,
                                        rowRoot,
                                        3,
                                    ),
                                    150L,
                                )
                                return
                            }
                        }
                    }
                    // This is the fallback when the first row, its inner list, the first channel
                    // or a current program is missing. The first row's view takes focus, or the
                    // program list does if that row is not laid out.
                    if (rowRoot != null) rowRoot.requestFocus()
                    else programRecycler.requestFocus()
                }
            }
            12 -> {
                val activity = target as FilmsActivity
                val handler = payload as Handler
                // Any exception from the lookup becomes a null URL, so a PostedTask of kind 15 is
                // still posted to the handler with whatever URL was found.
                val url = try {
                    activity.filmRepository.findStreamUrl(generation)
                } catch (ignored: Exception) {
                    null
                }
                handler.post(PostedTask(activity, url, 15))
            }
            // Kind 2: its target is an app.ui.CloneSyncTask, a class nothing in the tree constructs.
            2 -> {
                val task = target as CloneSyncTask
                val id = generation
                val request = payload as TaskSupplier
                // Kind 2 acts only while the generation equals the task's userId. The future's
                // completion then goes to a PostingBiConsumer of kind 0, and a
                // RejectedExecutionException from get or whenComplete is dropped.
                if (id == task.userId) {
                    try {
                        (request.get() as CompletableFuture<*>).whenComplete(PostingBiConsumer(task, id, 0))
                    } catch (e: RejectedExecutionException) {
                    }
                }
            }
        }
    }
}
