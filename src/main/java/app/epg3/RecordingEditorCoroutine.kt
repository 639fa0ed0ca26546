// SuspendLambda is internal to the Kotlin standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST", "EXPOSED_SUPER_CLASS")

package app.epg3

import app.callbacks.ActionCallback
import app.coroutines.ValueMapper
import app.recording.RecordingDraft
import com.albevo.wave_iptv.TvRecordingEditorActivity
import com.albevo.wavetvplayer.R
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.internal.Intrinsics
import kotlinx.coroutines.Dispatchers
import coroutines.CoroutineLauncher

/**
 * Coroutine bodies of the recording editor; [variant] picks the body:
 * 2 loads the channels, 3 shows the channel picker, 4 shows the group picker, 5 shows the playlist
 * picker. 0 (save) and 1 (save and report) are in RecordingEditorCoroutineUnbuiltKinds.
 */
class RecordingEditorCoroutine(
    @JvmField val activity: TvRecordingEditorActivity,
    @JvmField val draft: RecordingDraft,
    completion: Continuation<Any?>?,
    @JvmField val variant: Int
) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {
    /**
     * Is 0 before the body starts and 1 while it waits on a load; any other value makes
     * invokeSuspend report the resume-before-invoke message.
     */
    @JvmField
    var label: Int = 0

    /**
     * Putting draft before activity selects variant 3, and create rebuilds that variant this way.
     */
    constructor(draft: RecordingDraft, activity: TvRecordingEditorActivity, completion: Continuation<Any?>?) :
        this(activity, draft, completion, 3)

    /**
     * Returns a fresh instance with the same activity, draft and variant and the new completion.
     * The value argument is ignored, and any variant other than 0 to 4 becomes 5.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> = when (variant) {
        0 -> RecordingEditorCoroutine(activity, draft, completion as Continuation<Any?>, 0)
        1 -> RecordingEditorCoroutine(activity, draft, completion as Continuation<Any?>, 1)
        2 -> RecordingEditorCoroutine(activity, draft, completion as Continuation<Any?>, 2)
        3 -> RecordingEditorCoroutine(draft, activity, completion as Continuation<Any?>)
        4 -> RecordingEditorCoroutine(activity, draft, completion as Continuation<Any?>, 4)
        else -> RecordingEditorCoroutine(activity, draft, completion as Continuation<Any?>, 5)
    }

    /**
     * Every variant does the same here: p2 is the caller's continuation, and a new instance, whose
     * label starts at 0, runs its body with a successful Unit result.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val completion = p2 as Continuation<*>
        return when (variant) {
            0 -> (create(p1, completion) as RecordingEditorCoroutine).invokeSuspend(Result.success(Unit))
            1 -> (create(p1, completion) as RecordingEditorCoroutine).invokeSuspend(Result.success(Unit))
            2 -> (create(p1, completion) as RecordingEditorCoroutine).invokeSuspend(Result.success(Unit))
            3 -> (create(p1, completion) as RecordingEditorCoroutine).invokeSuspend(Result.success(Unit))
            4 -> (create(p1, completion) as RecordingEditorCoroutine).invokeSuspend(Result.success(Unit))
            else -> (create(p1, completion) as RecordingEditorCoroutine).invokeSuspend(Result.success(Unit))
        }
    }

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        when (variant) {
            // Variant 2 only starts loadChannelsForGroup. Its caller receives the list either
            // directly or, after suspension, through the label-1 branch.
            2 -> {
                val channels: Any?
                if (label != 0) {
                    if (label == 1) {
                        // getOrThrow rethrows a failure raised by the load.
                        channels = result.getOrThrow()
                    } else {
                        com.google.protobuf.ThrowHelper.throwIllegalStateMessage("call to 'resume' before 'invoke' with coroutine")
                        channels = null
                    }
                } else {
                    result.getOrThrow()
                    val userId = draft.userId
                    val playlistId = draft.playlistId
                    val groupId = draft.groupId
                    val isCustomGroupContext = draft.isCustomGroupContext
                    // label is set before the call starts, so a resumption after suspension takes
                    // the label-1 branch.
                    label = 1
                    // The draft's user, playlist, group and custom-group flag go to
                    // loadChannelsForGroup. Its result, possibly COROUTINE_SUSPENDED, is returned
                    // unchanged.
                    channels = suspend {
                        activity.loadChannelsForGroup(userId, playlistId, groupId, isCustomGroupContext)
                    }.startCoroutineUninterceptedOrReturn(this)
                }
                return channels
            }
            3 -> {
                // Variant 3 first waits for the channel list, then opens the channel picker.
                val suspended = COROUTINE_SUSPENDED
                val loaded: Any?
                if (label != 0) {
                    if (label != 1) {
                        com.google.protobuf.ThrowHelper.throwIllegalStateMessage("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    loaded = result.getOrThrow()
                } else {
                    result.getOrThrow()
                    // Channels load as variant 2 on Dispatchers.Default.
                    val channelLoader = RecordingEditorCoroutine(activity, draft, null, 2)
                    label = 1
                    // If the load suspends, COROUTINE_SUSPENDED is returned; the resumed call
                    // comes back here with label 1 and takes the list from result.
                    loaded = CoroutineLauncher.runOn(Dispatchers.Default, channelLoader, this)
                    if (loaded === suspended) {
                        return suspended
                    }
                }
                val channels = loaded as List<*>
                // An empty channel list opens no dialog and ends the body.
                if (channels.isEmpty()) {
                    return Unit
                }
                // Group id -999 is accepted only when hasActiveSubscription() is true. Otherwise no
                // picker opens.
                if (draft.groupId == -999L && !activity.hasActiveSubscription()) {
                    return Unit
                }
                val groupId = draft.groupId
                val groupValueView = activity.groupValueView
                if (groupValueView == null) {
                    // Throws when groupValueView is null, so the picker needs that view to be set
                    // up.
                    Intrinsics.throwUninitializedPropertyAccessException("groupValueView")
                }
                // A null text gives an empty group name.
                val groupName = groupValueView.text?.toString() ?: ""
                // The current group id, its shown name and the custom-group flag are kept for
                // ActionCallback, which receives them along with the activity and draft.
                val selection = GroupChoice(groupId, groupName, draft.isCustomGroupContext)
                if (groupId != -999L || activity.hasActiveSubscription()) {
                    // The channels reach the dialog as a copy sorted by
                    // AscendingFieldComparator(20); the loaded list keeps its own order.
                    activity.showPickerDialog(
                        R.string.recording_editor_field_channel,
                        (channels as List<Any?>).sortedWith(AscendingFieldComparator(20) as Comparator<Any?>),
                        true,
                        R.string.recording_editor_channel_search_hint,
                        R.string.recording_editor_channel_search_empty,
                        IndexedCallback(20),
                        IndexedCallback(21),
                        ValueMapper(8),
                        ActionCallback(selection, activity, draft, 6)
                    )
                }
                return Unit
            }
            // Variant 4 follows the same load-then-show steps as variant 3, but it loads groups
            // and has no subscription check.
            4 -> {
                val suspended = COROUTINE_SUSPENDED
                val loaded: Any?
                if (label != 0) {
                    if (label != 1) {
                        com.google.protobuf.ThrowHelper.throwIllegalStateMessage("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    loaded = result.getOrThrow()
                } else {
                    result.getOrThrow()
                    // Groups load through RecordingChoicesLoader variant 0 off the main
                    // dispatcher. The playlist picker uses variant 1.
                    val groupLoader = RecordingChoicesLoader(0, activity, draft)
                    label = 1
                    // A suspended load returns COROUTINE_SUSPENDED, and the resumed call picks up
                    // the groups from result under label 1.
                    loaded = CoroutineLauncher.runOn(Dispatchers.Default, groupLoader, this)
                    if (loaded === suspended) {
                        return suspended
                    }
                }
                val groups = loaded as List<*>
                // An empty group list ends the body without a dialog.
                if (groups.isEmpty()) {
                    return Unit
                }
                // Groups are shown in loaded order and labelled through FieldExtractor(3); a pick
                // goes to RecordingEditorCallback3 with 1.
                activity.showPickerDialog(
                    R.string.recording_editor_field_group, groups, true,
                    label = FieldExtractor(3), onSelected = RecordingEditorCallback3(draft, activity, 1)
                )
                return Unit
            }
            else -> {
                // Variant 5, and any variant not handled above, loads playlists through
                // RecordingChoicesLoader 1 and opens the playlist picker.
                val suspended = COROUTINE_SUSPENDED
                val loaded: Any?
                if (label != 0) {
                    if (label != 1) {
                        com.google.protobuf.ThrowHelper.throwIllegalStateMessage("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    loaded = result.getOrThrow()
                } else {
                    result.getOrThrow()
                    val playlistLoader = RecordingChoicesLoader(1, activity, draft)
                    // label is set before runOn, so a resumption reads the playlists from result.
                    label = 1
                    loaded = CoroutineLauncher.runOn(Dispatchers.Default, playlistLoader, this)
                    if (loaded === suspended) {
                        return suspended
                    }
                }
                val playlists = loaded as List<*>
                // No playlists means no dialog.
                if (playlists.isEmpty()) {
                    return Unit
                }
                // Unlike the other pickers, this one passes false as the third argument; a pick
                // goes to RecordingEditorCallback3 with 2.
                activity.showPickerDialog(
                    R.string.recording_editor_field_playlist, playlists, false,
                    label = RecordingEditorCallback(activity, 8), onSelected = RecordingEditorCallback3(draft, activity, 2)
                )
                return Unit
            }
        }
    }
}
