/*
 * Adds a group to a custom group off the main thread, then tells the user how it went with a
 * toast. CustomGroupCheckAction runs on the IO dispatcher and yields true (added), false (not
 * added) or an exception, which becomes null. A false result starts a second IO check through
 * RecordingSuspendLambda that chooses between the item-limit message and the already-exists
 * message. The cancelled cell is shared with CustomGroupCheckAction, and once it is set, no
 * feedback is shown.
 */
package app.epg3

import android.content.Context
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.GroupEntity
import com.albevo.wavetvplayer.R
import app.callbacks2.RecordingSuspendLambda
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref
import app.core.PlaylistUtils

class CustomGroupAddLambda(
    private val fragment: EpgFragment,
    private val entity: GroupEntity,
    private val context: Context,
    private val startMillis: Long,
    private val endMillis: Long,
    private val stepMillis: Long
) {

    suspend operator fun invoke(receiver: CoroutineScope) {
        val cancelled = Ref.BooleanRef()
        // null means the add attempt failed with an exception
        val added: Boolean? = try {
            withContext(Dispatchers.IO) {
                // The Boolean cast sits inside the try, so a non-Boolean result fails the cast and
                // is reported like any other failure, as null.
                CustomGroupCheckAction.execute(fragment, context, cancelled, entity, startMillis, endMillis, stepMillis)
            } as Boolean
        } catch (e: Exception) {
            null
        }
        if (cancelled.element) {
            return
        }
        // The fragment may have been detached while the IO work was suspended, and requireContext
        // below would throw if it had.
        if (!fragment.isAdded || fragment.context == null) {
            return
        }
        // The name falls back from the custom name to the original name and then to the id as
        // text, so a group with neither name and id 42 shows as "42".
        val groupName = entity.customName ?: entity.originalName ?: entity.id.toString()
        when (added) {
            true -> {
                NetworkWarmer.warmUp()
                PendingIds.addPendingId(entity.id)
                // The forced reload re-runs the screen's bootstrap (groups, then the selected
                // group's channels), so a custom group on screen is redrawn by it too.
                fragment.reloadGroups(true)
                PlaylistUtils.makeWaveToast(
                    fragment.requireContext(),
                    fragment.getString(R.string.custom_groups_add_to_group_success, groupName),
                    0
                ).show()
            }
            null -> {
                PlaylistUtils.makeWaveToast(
                    fragment.requireContext(),
                    fragment.getString(R.string.custom_groups_add_to_group_error, groupName),
                    0
                ).show()
            }
            false -> {
                // Exceptions from this second lookup or its cast are outside the try above, so
                // they propagate to the caller instead of producing the error toast.
                val limitReached = withContext(Dispatchers.IO) {
                    RecordingSuspendLambda(fragment, entity, endMillis, 3)(this)
                } as Boolean
                val message = if (limitReached) {
                    fragment.getString(R.string.custom_groups_cloud_item_limit, 2000)
                } else {
                    fragment.getString(R.string.custom_groups_toast_content_exists)
                }
                PlaylistUtils.makeWaveToast(fragment.requireContext(), message, 0).show()
            }
        }
    }
}
