/*
 * Creates a group for the given profile and source with a random colour, returning null without
 * creating anything when the activity reports no authenticated user.
 */
package app.callbacks

import app.content.createGroup
import com.albevo.wave_iptv.entity.GroupEntity
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.random.Random

class GroupSaveLambda(
    private val viewModel: CustomGroupManagementActivity,
    private val profileId: Long,
    private val sourceId: Long,
    private var levelProvider: String,
    private var keepExisting: String,
    private var levelWrap: Boolean
) {
    suspend fun invoke(): GroupEntity? {

        if (!viewModel.isAuthenticated()) {
            return null
        }

        val repository = viewModel.repository
        // colorOptions must not be empty, or nextInt throws; a null hex falls back to a fixed
        // colour.
        val color =
            viewModel.colorOptions[Random.nextInt(viewModel.colorOptions.size)].hex
                ?: "#FFB300"
        return withContext(Dispatchers.IO) {
            repository.createGroup(sourceId, levelProvider, keepExisting, profileId, levelWrap, color)
        }
    }
}
