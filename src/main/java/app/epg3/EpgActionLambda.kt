/*
 * Packs four EPG callbacks into one Function0, with the eight constructor fields reused by
 * whichever body [variant] selects. Variant 0 checks a recording action through
 * RecordingActionHelper.prepare. On success it builds a variant-1 and a variant-2 callback from
 * the same values and hands both, with a cancel action, to showRecordingOptions; on failure it
 * finishes the pending action at once. Variant 1 queues a RecordingActionTask, variant 2 rechecks
 * and opens the editor while always finishing the pending action, and variant 3 reapplies the
 * sidebar group selection and returns the selected index or -1.
 */
package app.epg3

import androidx.recyclerview.widget.RecyclerView
import app.actions.RecordingActionTask
import app.playback.PlaybackParams
import app.recording.RecordingAction
import app.recording.RecordingContext
import com.albevo.wave_iptv.EpgFragment
import kotlin.jvm.internal.Ref

/**
 * EPG callbacks; [variant] picks the body:
 * 0 checks a recording action and offers its options, 1 queues the action,
 * 2 opens the recording editor, 3 restores the group list selection.
 */
class EpgActionLambda private constructor(
    @JvmField val variant: Int,
    @JvmField val fragment: EpgFragment,
    @JvmField val token: Long,
    @JvmField val refOrView: Any?,
    @JvmField val actionOrAdapter: Any?,
    @JvmField val contextOrGroupId: Any?,
    @JvmField val paramsOrPosition: Any?,
    @JvmField val labelOrIndex: Any?
) : Function0<Any?> {

    /**
     * Builds variant 3. The position holder must hold a Pair whose two components are Numbers,
     * because the body reads both and may replace the pair.
     */
    internal constructor(
        fragment: EpgFragment,
        token: Long,
        view: RecyclerView,
        adapter: SidebarGroupListAdapter,
        groupId: Long?,
        position: Ref.ObjectRef<Any?>,
        index: Int?
    ) : this(3, fragment, token, view, adapter, groupId, position, index)

    /**
     * Builds variant 2. The three recording constructors take the same types and differ only in
     * where action, ref and info come, so that order alone picks the body.
     */
    constructor(
        fragment: EpgFragment,
        action: RecordingAction?,
        ref: Ref.LongRef,
        info: RecordingContext?,
        token: Long,
        params: PlaybackParams?,
        label: String?
    ) : this(2, fragment, token, ref, action, info, params, label)

    /**
     * Builds variant 1, with info first, then ref, then action.
     */
    constructor(
        fragment: EpgFragment,
        info: RecordingContext?,
        ref: Ref.LongRef,
        action: RecordingAction?,
        token: Long,
        params: PlaybackParams?,
        label: String?
    ) : this(1, fragment, token, ref, action, info, params, label)

    /**
     * Builds variant 0, with ref first, then action, then info.
     */
    constructor(
        fragment: EpgFragment,
        ref: Ref.LongRef,
        action: RecordingAction?,
        info: RecordingContext?,
        token: Long,
        params: PlaybackParams?,
        label: String?
    ) : this(0, fragment, token, ref, action, info, params, label)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? {
        // Any variant other than 0, 1 or 2 runs the group-selection body.
        when (variant) {
            0 -> {
                val ref = refOrView as Ref.LongRef
                val action = actionOrAdapter as RecordingAction?
                val info = contextOrGroupId as RecordingContext?
                val params = paramsOrPosition as PlaybackParams?
                val label = labelOrIndex as String?
                if (!RecordingActionHelper.prepare(fragment, action, ref, info, token, params, label)) {
                    // When prepare returns false no options are shown, so the pending action keyed
                    // by ref.element is finished here.
                    EpgFragment.finishPendingAction(ref.element, fragment)
                } else {
                    // Reached only after prepare returned true; a null action would throw here.
                    val target = action!!.target
                    // Both child callbacks share the same ref and values, so whichever option runs
                    // acts on the same pending action.
                    val queueAction = EpgActionLambda(fragment, info, ref, action, token, params, label)
                    val openEditor = EpgActionLambda(fragment, action, ref, info, token, params, label)
                    val cancel = EpgCancelAction(fragment, ref, 1)
                    fragment.showRecordingOptions(target, queueAction, openEditor, cancel)
                }
                return Unit
            }
            // Performs no check of its own and finishes nothing itself; the seven values go
            // unchanged into a RecordingActionTask on the fragment's actionQueue.
            1 -> {
                val info = contextOrGroupId as RecordingContext?
                val ref = refOrView as Ref.LongRef
                val action = actionOrAdapter as RecordingAction?
                val params = paramsOrPosition as PlaybackParams?
                val label = labelOrIndex as String?
                fragment.actionQueue.enqueue(RecordingActionTask(fragment, action, ref, info, token, params, label))
                return Unit
            }
            2 -> {
                val action = actionOrAdapter as RecordingAction?
                val ref = refOrView as Ref.LongRef
                val info = contextOrGroupId as RecordingContext?
                val params = paramsOrPosition as PlaybackParams?
                val label = labelOrIndex as String?
                try {
                    // prepare runs again when the editor is chosen; when it returns false nothing
                    // is opened.
                    if (RecordingActionHelper.prepare(fragment, action, ref, info, token, params, label)) {
                        fragment.markNavigation("recording-editor")
                        val target = action!!.target
                        val context = fragment.requireContext()
                        fragment.startActivity(target.buildIntent(context))
                    }
                } finally {
                    // Sits in finally, so the pending action is finished whether prepare fails,
                    // the activity starts or startActivity throws.
                    EpgFragment.finishPendingAction(ref.element, fragment)
                }
                return Unit
            }
            else -> {
                val view = refOrView as RecyclerView
                val adapter = actionOrAdapter as SidebarGroupListAdapter
                val groupId = contextOrGroupId as Long?
                val position = paramsOrPosition as Ref.ObjectRef<Any?>
                val index = labelOrIndex as Int?
                val selectedIndex: Int
                // The body works only if groups are shown, this callback's token still equals
                // groupLoadGeneration, the fragment is attached and the view still uses this
                // adapter. Otherwise it returns -1 without touching the selection.
                if (fragment.groupsVisible && fragment.groupLoadGeneration == token && fragment.isAdded &&
                    !fragment.isDetached && view.adapter === adapter
                ) {
                    // The pair's first component goes to resolveGroupPosition as a Long, along
                    // with the group id and index; a non-null result replaces the shared pair.
                    val pair = EpgFragment.resolveGroupPosition(
                        adapter, groupId, ((position.element as Pair<*, *>).first as Number).toLong(), index
                    )
                    if (pair != null) {
                        position.element = pair
                    }
                    // The pair's second component is the adapter index. If getGroup returns null
                    // the selection is left alone, but the index is still returned.
                    val entity = adapter.getGroup(((position.element as Pair<*, *>).second as Number).toInt())
                    if (entity != null) {
                        val selectedGroupId = adapter.selectedGroupId
                        val id = entity.id
                        // selectGroup runs unless both ids already match. Example: with group 5 of
                        // playlist 2 selected, entity group 5 of playlist 3 calls selectGroup(3,
                        // 5), while entity group 5 of playlist 2 calls nothing.
                        if (selectedGroupId != null && selectedGroupId == id) {
                            val selectedPlaylistId = adapter.selectedPlaylistId
                            val playlistId = entity.playlistId
                            if (selectedPlaylistId == null || selectedPlaylistId != playlistId) {
                                adapter.selectGroup(entity.playlistId, entity.id)
                            }
                        } else {
                            adapter.selectGroup(entity.playlistId, entity.id)
                        }
                    }
                    selectedIndex = ((position.element as Pair<*, *>).second as Number).toInt()
                } else {
                    selectedIndex = -1
                }
                return selectedIndex
            }
        }
    }
}
