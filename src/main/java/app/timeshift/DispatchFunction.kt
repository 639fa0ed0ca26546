/*
 * Runs one of several unrelated actions when invoked with a single argument, chosen by the integer
 * kind and working on the two values captured at construction. Kind 0 reads a stream handle's body
 * and checks it is an M3U playlist. Kinds 4 to 6 open recording output streams over SMB or content
 * URIs, in append or truncate mode. The remaining kinds drive UI: focus routing in the sports
 * screen, dismissing a group popup, picking a recording folder, handling a settings list result
 * and toggling a progress view. Each branch casts the captured values and the argument to the
 * types it needs.
 */
package app.timeshift

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.view.View
import android.widget.PopupWindow
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.ActionCallback
import app.core.PlaylistCloner
import app.dao.ContentLoader
import app.epg3.RecordingEditorCallback
import app.epg3.TvRecordingEditorFunction
import app.recording.RecordingOutputStream
import app.recording.StreamHandle
import app.recording.ValueLookupTask
import org.codelibs.jcifs.smb.CIFSContext
import app.sports.FocusRunnable
import ui.DialogUtils
import com.google.protobuf.ThrowHelper
import com.albevo.wave_iptv.TvRecordingEditorActivity
import com.albevo.wave_iptv.entity.GroupEntity
import com.albevo.wave_iptv.privavia.ui.PrivaViaSettingsFragment
import com.albevo.wave_iptv.simkl.ui.SimklSettingsFragment
import com.albevo.wave_iptv.tvmywave.sports.TvMyWaveSportsFragment
import com.albevo.wavetvplayer.R
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.LinkedHashMap
import java.util.concurrent.ExecutorService
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ensureActive
import kotlin.text.Charsets
import kotlin.jvm.internal.Intrinsics
import kotlin.jvm.internal.Ref

/**
 * Captured values are typed only as Any?, so a kind paired with the wrong values fails with
 * ClassCastException. Kinds 1, 2, 8, 9, 10 and any other unlisted number fall to the else branch.
 */
class DispatchFunction(
    val coroutineContext: Any?,
    val streamCache: Any?,
    val kind: Int,
) : (Any?) -> Any? {

    /**
     * Needed for the generic casts of the callback, the ObjectRef and the Pair in kinds 7 and 12.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
                val context = coroutineContext as CoroutineContext
                val cache = streamCache as LiveStreamCache
                val handle = p1 as StreamHandle
                val input = handle.stream
                // Reads the whole playlist body, refusing anything above 2 MiB.
                val output = ByteArrayOutputStream(minOf(2_097_152, 65_536))
                // Reads up to 65,536 bytes at a time; the output buffer starts at that same size
                // and grows as needed.
                val chunk = ByteArray(65_536)
                var total = 0
                while (true) {
                    val read = input.read(chunk)
                    // A negative count marks end of stream; a zero-byte read is skipped and the
                    // loop reads again.
                    if (read < 0) break
                    if (read != 0) {
                        total += read
                        // The total is checked before writing, so the chunk that crosses the limit
                        // is never copied: 32 full chunks reach exactly 2,097,152 and pass, while
                        // one more byte throws.
                        if (total > 2_097_152) {
                            throw IOException()
                        }
                        output.write(chunk, 0, read)
                    }
                }
                val bytes = output.toByteArray()
                // Cancellation is checked only after the full read, so a cancelled fetch throws
                // here instead of being decoded and returned; the cache's own check follows.
                context.ensureActive()
                HlsTimeshiftCache.ensureActive(cache)
                val text = bytes.toString(Charsets.UTF_8)
                // The byte-order mark and surrounding whitespace are stripped only for this test,
                // and the returned text keeps them. A body that begins with a byte-order mark,
                // then spaces, then #EXTM3U passes; a body that starts with anything else throws.
                if (!text.removePrefix("\uFEFF").trim().startsWith("#EXTM3U")) {
                    throw StorageIOException()
                }
                // The fetch time is taken after reading and validation, not when the read started.
                return FetchedPlaylist(
                    text = text,
                    resolvedUrl = handle.stream.currentUrl,
                    fetchedAtMs = System.currentTimeMillis(),
                )
            }

            3 -> {
                val fragment = coroutineContext as TvMyWaveSportsFragment
                val anchorView = streamCache as View
                val focused = p1 as View?
                if (fragment.isViewActive(anchorView)) {
                    val repository = fragment.focusTracker
                    val pending = fragment.rootView
                    // Everything below needs an existing, active root view; otherwise the focus
                    // change is ignored.
                    if (pending != null && fragment.isViewActive(pending)) {
                        val controls = fragment.calendarControls
                        if (focused != null) {
                            val dateList = controls.list as RecyclerView
                            // Focus on the date list itself, or inside one of its rows (findContainingItemView
                            // non-null), cancels the pending focus and returns early.
                            if (focused == dateList || dateList.findContainingItemView(focused) != null) {
                                repository.reset()
                                fragment.cancelPendingUpdate()
                                return Unit
                            }
                        }
                        // The checks run in order, so the modes layout wins over the content list.
                        // The delayed focus is scheduled only for a view under the root view that
                        // is in neither of them.
                        if (TvMyWaveSportsFragment.isDescendantOf(focused, fragment.modesLayout)) {
                            repository.reset()
                            fragment.cancelPendingUpdate()
                            // The pending update is cancelled before the modes are shown, as in
                            // the date-list case.
                            fragment.showModes(null, false)
                        } else if (TvMyWaveSportsFragment.isDescendantOf(focused, fragment.recyclerView)) {
                            fragment.hideModes(true)
                        } else if (focused != null && TvMyWaveSportsFragment.isDescendantOf(focused, pending)) {
                            // The view is read before cancelPendingUpdate so it can be handed to
                            // the new runnable; the runnable is stored so a later cancel can
                            // remove it after 240 ms.
                            val current = fragment.rootView
                            if (current != null && fragment.isViewActive(current)) {
                                fragment.cancelPendingUpdate()
                                val runnable = FocusRunnable(fragment, current, 1)
                                fragment.pendingUpdate = runnable
                                fragment.mainHandler.postDelayed(runnable, 240L)
                            }
                        }
                    }
                }
            }

            4 -> {
                val transport = coroutineContext as CIFSContext
                val path = streamCache as String
                val append = p1 as Boolean
                // The append flag goes to the stream unchanged; the target is the given path on
                // the given SMB context.
                return RecordingOutputStream(append, ValueLookupTask(transport, path, 1))
            }

            5 -> {
                val parent = coroutineContext as ContentResolver
                val recording = streamCache as Uri
                val append = p1 as Boolean
                // Mode "wa" opens for appending and "wt" truncates existing content, following the
                // append argument.
                val stream = parent.openOutputStream(recording, if (append) "wa" else "wt")
                // A null stream from the resolver is turned into an I/O error with a fixed
                // message.
                if (stream == null) {
                    ThrowHelper.throwIomError("Unable to open recording output stream")
                }
                return stream
            }

            6 -> {
                val context = coroutineContext as Context
                val file = streamCache as PlaylistCloner
                val append = p1 as Boolean
                // Works like kind 5, but the resolver comes from the context and the URI from the
                // PlaylistCloner.
                val stream = context.contentResolver.openOutputStream(
                    file.getUri(),
                    if (append) "wa" else "wt"
                )
                if (stream == null) {
                    ThrowHelper.throwIomError("Unable to open recording output stream")
                }
                return stream
            }

            7 -> {
                val callback = coroutineContext as (GroupEntity) -> Unit
                val dialogHolder = streamCache as Ref.ObjectRef<PopupWindow?>
                val group = p1 as GroupEntity
                // The callback gets the group before the popup is touched, so the selection is
                // delivered even if the popup reference was never set and the next check throws.
                callback(group)
                val popupWindow = dialogHolder.element
                if (popupWindow == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("popupWindow")
                }
                popupWindow!!.dismiss()
            }

            11 -> {
                val activity = coroutineContext as TvRecordingEditorActivity
                val folder = streamCache as String
                p1 as Unit
                // The folder is stored before the busy action starts, so the action and its
                // callback run with it already set.
                activity.recordingFolder = folder
                val callback = RecordingEditorCallback(activity, 1)
                activity.runBusyAction(R.string.recording_smb_load_failed,
                    TvRecordingEditorFunction(activity, 0), callback)
            }

            12 -> {
                val editorFragment = coroutineContext as SimklSettingsFragment
                val sessionData = streamCache as Pair<*, *>
                val source = p1 as List<*>
                val viewModel = editorFragment.model
                // A result is applied only while its session pair is still current and the
                // fragment is attached with a view, so a late result for an older session is
                // dropped.
                if (viewModel.isCurrent(sessionData as Pair<Long, Long>) && editorFragment.isAdded && editorFragment.view != null) {
                    // An empty list ends in a dialog with a single OK button, and no load is
                    // started.
                    if (source.isEmpty()) {
                        val builder = DialogUtils.createBuilder(editorFragment.requireContext())
                        builder.setTitle(R.string.privavia_library)
                        builder.setMessage(R.string.simkl_lists_empty)
                        editorFragment.showDialog(
                            DialogUtils.buildDialog(builder.setPositiveButton(R.string.ui_ok, null), null)
                        )
                    } else {
                        val target = editorFragment.model
                        val loader = editorFragment.model.syncManager
                        // The load runs on the loader's pool for the session's first value
                        // converted to Long. Its future is tracked with a callback that carries
                        // both the session and the list.
                        val future = loader.runForSession(
                            loader.pool,
                            (sessionData.first as Number).toLong(),
                            ContentLoader(loader, 2),
                        )
                        target.trackFuture(
                            future,
                            false,
                            ActionCallback(editorFragment, sessionData, source, 7),
                        )
                    }
                }
            }

            else -> {
                val root = coroutineContext as View
                val fragment = streamCache as PrivaViaSettingsFragment
                // A null flag counts as not loading; INVISIBLE, unlike GONE, keeps the progress
                // view's space in the layout.
                val loading = p1 as Boolean?
                root.findViewById<View>(R.id.privaviaScreenProgress).visibility =
                    if (loading == true) View.VISIBLE else View.INVISIBLE
                // Rows are refreshed on every call, whether loading or not.
                fragment.refreshRows()
            }
        }
        // Kinds 3, 7, 11 and 12 and the else branch reach here and return Unit; the other kinds
        // return their own value.
        return Unit
    }
}
