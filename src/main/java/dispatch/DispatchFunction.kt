/*
 * Packages a deferred UI step as a no-argument function. The caller captures up to three objects
 * and an integer kind, and invoke later casts those objects back to the types that kind expects
 * and runs the matching step. The steps cover reading a list's restore index, binding one or two
 * artwork images, moving focus into a sports list or its empty-state view, forwarding a custom
 * group click, applying a chosen recording folder, gating a recording action behind the legacy
 * storage permission, and sending a like change for a library list. A mismatch between kind and
 * the captured types shows up as a ClassCastException only when invoke runs.
 */
package dispatch

import app.lists.AdapterHolder
import app.dispatch.FocusRestoreHelper
import android.content.Intent
import android.os.Build
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.sports.ArtworkBinder
import app.sports.FlagAndInvokeAction
import app.sports.StepCallback
import app.callbacks.ChannelTab
import com.albevo.wave_iptv.TvRecordingEditorActivity
import com.albevo.wave_iptv.privavia.ui.PrivaViaLibraryDialogFragment
import com.albevo.wave_iptv.tvmywave.sports.TvMyWaveSportsFragment
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import com.albevo.wave_iptv.utils.StickyLinearLayoutManager
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager
import com.albevo.wavetvplayer.R
import ui.DialogUtils
import app.timeshift.DispatchFunction as EditorTask
import app.epg3.DeferredSettingAction
import app.epg3.RecordingDialogClickListener
import app.ui.adapter.CustomGroupPreviewItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import androidx.core.content.ContextCompat
import app.privavia.PrivaViaLibraryCommands
import org.json.JSONObject
import app.recording.RecordingUtils
import app.tasks.DispatchTask
import app.core.RequestKey
import app.core.PlaylistUtils

/**
 * Deferred UI action; [kind] selects which action runs and how the three
 * captured objects are interpreted.
 */
class DispatchFunction(
    @JvmField val receiver: Any?,
    @JvmField val value: Any?,
    @JvmField val extra: Any?,
    @JvmField val kind: Int,
) : Function0<Any?> {

    /**
     * Swaps the last two objects: listener becomes value and list becomes extra, the slots where
     * kind 3 reads its TextView and RecyclerView.
     */
    constructor(page: Fragment, list: RecyclerView, listener: Any?, index: Int) : this(
        page,
        listener,
        list,
        index
    )

    /**
     * The return type varies by kind: an Int for 0, a Boolean for 3, Unit for the action kinds and
     * null for any other kind, so callers must know which kind they built.
     */
    override fun invoke(): Any? = when (kind) {
        0 -> {
            val helper = receiver as FocusRestoreHelper
            val holder = value as AdapterHolder
            val list = extra as RecyclerView
            // The identity check on the pending target and the adapter match mean the index is
            // read only while the list still holds this holder's adapter. If the adapter was
            // swapped after this was built, -1 is returned.
            if (helper.pendingTarget === holder && list.adapter == holder.adapter) {
                ((holder.indexProvider as Function0<*>).invoke() as Number).toInt()
            } else {
                -1
            }
        }

        2 -> {
            val target = receiver as ArtworkBinder
            val primaryUrls = value as List<String>
            val fallbackUrls = extra as List<String>
            // When isBoundTo() is false, nothing is loaded and the result is still Unit.
            if (target.isBoundTo()) {
                target.showPlaceholder()
                // If either list is empty, the single-image path over target.urls is used. For
                // example, primary [a, b] with an empty fallback loads target.urls from index 0
                // with StepCallback tag 2.
                if (primaryUrls.isEmpty() || fallbackUrls.isEmpty()) {
                    target.loadImage(target.urls, 0, StepCallback(target, 2))
                } else {
                    target.clearImages()
                    // Both completion flags and the recycled flag are reset before the two loads
                    // start, so this pair's callbacks begin from cleared state.
                    target.primaryDone = false
                    target.secondaryDone = false
                    target.recycled = false
                    val completeBoth = StepCallback(target, 0)
                    val completeAny = StepCallback(target, 1)
                    // Both loads share completeBoth. Each also gets its own FlagAndInvokeAction,
                    // tagged 0 or 1, that wraps completeAny.
                    target.loadImageInto(target.primaryImage, primaryUrls, 0, completeBoth, FlagAndInvokeAction(target, completeAny, 0))
                    target.loadImageInto(target.secondaryImage, fallbackUrls, 0, completeBoth, FlagAndInvokeAction(target, completeAny, 1))
                }
            }
            Unit
        }

        3 -> {
            val page = receiver as TvMyWaveSportsFragment
            val list = extra as RecyclerView
            val emptyState = value as TextView
            val adapter = list.adapter
            // A missing adapter counts as zero items, so focus goes to the empty-state view.
            if ((adapter?.itemCount ?: 0) <= 0) {
                emptyState.requestFocus()
            } else {
                val count2 = list.adapter?.itemCount ?: 0
                if (count2 > 0) {
                    val lm = list.layoutManager
                    // Each sticky layout manager gets its own scroll call; any other manager falls
                    // back to the plain scroll to position 0.
                    if (lm is StickyLinearLayoutManager) {
                        lm.scrollToPositionSticky(list, 0)
                    } else if (lm is StickyFocusLinearLayoutManager) {
                        lm.scrollToPositionSticky(list, 0)
                    } else {
                        list.scrollToPosition(0)
                    }
                    // The follow-up DispatchTask of kind 5 is posted to the next animation frame,
                    // after the scroll request above, instead of running immediately.
                    list.postOnAnimation(
                        DispatchTask(
                            list,
                            0,
                            page,
                            emptyState,
                            5,
                        ),
                    )
                    true
                } else {
                    emptyState.requestFocus()
                }
            }
        }

        4 -> {
            val page = receiver as CustomGroupManagementActivity
            val pct = value as String
            val dataInfo = extra as CustomGroupPreviewItem
            page.onGroupClicked(pct, dataInfo)
            Unit
        }

        7 -> {
            val page = receiver as TvRecordingEditorActivity
            val path = value as String
            val data = extra as Intent?
            if (!page.acceptSelectedFolderIntent(data, path)) {
                // Reached when the activity rejects the returned intent for this path. A duration
                // of 0 is Toast.LENGTH_SHORT.
                PlaylistUtils.makeToast(page, R.string.recording_editor_folder_access_denied, 0).show()
            } else {
                // recordingFolder is read only after the intent was accepted. The save runs
                // through runBusyAction as EditorTask kind 11.
                val target = page.recordingFolder
                page.runBusyAction(
                    R.string.recording_smb_save_failed,
                    DeferredSettingAction(page, false),
                    EditorTask(page, target, 11),
                )
            }
            Unit
        }

        8 -> {
            val page = receiver as TvRecordingEditorActivity
            val mediaType = value as String?
            val cb = extra as () -> Unit
            // Up to API 28, writing outside the already accessible recording folder needs the storage permission.
            val needsLegacyStorage = Build.VERSION.SDK_INT <= 28 && run {
                // A null or blank media type counts as needing the permission.
                if (mediaType.isNullOrBlank()) {
                    true
                } else {
                    // A value that folderFromValue cannot map gives false. A mapped folder needs
                    // the permission only when it lies outside the recording directory.
                    TvRecordingEditorActivity.folderFromValue(mediaType)?.let { dir ->
                        !RecordingUtils.isInRecordingDir(page, dir)
                    } ?: false
                }
            }
            // 0 is PackageManager.PERMISSION_GRANTED, so the dialog appears only when the
            // permission is needed and not granted. On API 29 and above it never appears, because
            // needsLegacyStorage is false there.
            if (needsLegacyStorage && ContextCompat.checkSelfPermission(page, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
                // The callback is stored on the activity rather than invoked here. The dialog's
                // buttons use RecordingDialogClickListener with tags 1 and 2.
                page.afterSettleAction = cb
                val builder = DialogUtils.createBuilder(page)
                builder.setTitle(R.string.recording_storage_permission_title)
                builder.setMessage(R.string.recording_storage_permission_message)
                DialogUtils.buildDialog(
                    builder
                        .setPositiveButton(R.string.recording_storage_permission_button, RecordingDialogClickListener(page, 1))
                        .setNegativeButton(R.string.recording_editor_action_cancel, RecordingDialogClickListener(page, 2)),
                    null,
                ).show()
            } else {
                // No permission is missing, so the action runs at once.
                cb.invoke()
            }
            Unit
        }

        // Sends DELETE when extra is liked_lists and PUT otherwise, always with an empty JSON
        // body. For example, value 42 from liked_lists sends DELETE /lists/42/like under the key
        // list_like_42, with PrivaViaLibraryCommands kind 17 as the callback.
        9 -> {
            (receiver as PrivaViaLibraryDialogFragment).model.updateList(
                "list_like_" + (value as String?),
                if ((extra as String?) == "liked_lists") "DELETE" else "PUT",
                "/lists/" + value + "/like",
                JSONObject(),
                PrivaViaLibraryCommands(receiver as PrivaViaLibraryDialogFragment, 17),
            )
            Unit
        }
        else -> null // kinds nothing builds
    }
}
