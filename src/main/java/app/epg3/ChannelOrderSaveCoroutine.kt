/*
 * Finishes a channel reorder in one of four ways, checked in order: the fragment is detached;
 * saved is true but mutation is no longer allowed; channelsCount is false; or none of these. The
 * last way renumbers the entries, reloads favourites for favourites contexts, reapplies the order
 * with the stored channels, schedules, selection and scroll time, resets the reorder state,
 * notifies EpgFragment and shows a toast.
 */
package app.epg3

import android.widget.Toast
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wavetvplayer.R
import app.core.PlaylistUtils

internal suspend fun channelOrderSaveCoroutine(
    fragment: EpgFragment,
    saved: Boolean,
    channelsCount: Boolean,
    context: EpgChannelReorderState,
    models: List<EpgChannelMutationItem>,
) {
    // A detached fragment only has its reorder state reset, with no toast, because requireContext
    // throws when the fragment is not added.
    if (!fragment.isAdded) {
        fragment.pendingReorder = null
        fragment.setReorderBusy(false)
        fragment.updateReorderUi()
    } else if (saved && !EpgFragment.isMutationAllowed()) {
        // Resets the same state as the detached branch and also clears the selection, without
        // applying the new order.
        fragment.pendingReorder = null
        fragment.setReorderBusy(false)
        fragment.updateReorderUi()
        fragment.setReorderSelection(null)
    } else if (!channelsCount) {
        // Shows an error toast and leaves the cleanup to cancelReorder.
        PlaylistUtils.makeToast(fragment.requireContext(), R.string.toast_channel_action_error, Toast.LENGTH_SHORT).show()
        fragment.cancelReorder(true)
    } else {
        val mutationContext = context.context
        if (mutationContext.type != ChannelMutationType.ALL_FAVORITES_GROUP) {
            // Each entity's previousNumber becomes its position in models, so the third item gets
            // 2; an ALL_FAVORITES_GROUP context keeps its old numbers.
            models.forEachIndexed { index, item ->
                item.entity.previousNumber = index
            }
        }
        if (mutationContext.type == ChannelMutationType.FAVORITES_GROUP ||
            mutationContext.type == ChannelMutationType.ALL_FAVORITES_GROUP
        ) {
            fragment.reloadFavorites(mutationContext.userId, mutationContext.contextPlaylistId)
        }
        fragment.applyChannelOrder(
            mutationContext,
            context.channels,
            context.schedulesByChannelId,
            context.selectedChannelId,
            context.preservedScrollUtcMillis,
            false,
        )
        // Busy is cleared only after applyChannelOrder has run, so the reorder stays busy while
        // the new order is applied.
        fragment.pendingReorder = null
        fragment.setReorderBusy(false)
        fragment.updateReorderUi()
        EpgFragment.onChannelOrderSaved(fragment, mutationContext)
        PlaylistUtils.makeToast(fragment.requireContext(), R.string.toast_channel_order_saved, Toast.LENGTH_SHORT).show()
    }
}
