/*
 * Runs one of two suspending jobs chosen by variant, and casts the other constructor arguments to
 * types that depend on it. Variant 0 can wait 150 ms, builds event rows on the default dispatcher,
 * and publishes them to the sports view model only if its load generation still equals requestId.
 * Any other variant saves a custom group on the IO dispatcher when the activity is authenticated.
 * In that case useDelay serves as the all-playlists flag and requestId as the playlist id;
 * otherwise the result is null.
 */
package app.sports

import com.albevo.wave_iptv.entity.GroupEntity
import com.albevo.wave_iptv.tvmywave.sports.SportsCenterViewModel
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import app.content.SaveCustomGroupContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import app.adapter.AdapterHolder

class SportsUpdateCoroutine(
    private val variant: Int,
    private val receiver: Any,
    private val target: Any,
    private val argument: Any,
    private val requestId: Long,
    private val useDelay: Boolean
) {
    suspend operator fun invoke(): Any? {
        return when (variant) {
            0 -> {
                val owner = receiver as SportsCenterViewModel
                val state = target as SportsUiState
                val providerHolder = argument as AdapterHolder
                if (useDelay) {
                    // delay is cancellable, so a job cancelled during this wait never builds rows.
                    delay(150)
                }
                // The cast throws if the task returns anything other than an ArrayList.
                val events = withContext(Dispatchers.Default) {
                    EpgCoroutineTask(
                        caseIndex = 0,
                        captured0 = owner,
                        captured1 = state,
                        captured2 = providerHolder
                    ).run() as ArrayList<EventRow>
                }
                // Results of a superseded load are dropped
                if (requestId == owner.loadGeneration) {
                    // With no current state there is nothing to publish into, so the result is
                    // Unit and nothing is sent.
                    val remembered = owner.stateLiveData.value ?: return Unit
                    owner.publishEvents(remembered, events)
                }
                Unit
            }

            else -> {
                val owner = receiver as CustomGroupManagementActivity
                // The authenticated branch returns whatever execute() yields; unauthenticated
                // calls skip saving entirely.
                if (owner.isAuthenticated()) {
                    withContext(Dispatchers.IO) {
                        // Here target must be a GroupEntity and argument a String.
                        SaveCustomGroupContinuation(
                            repository = owner.repository,
                            groupId = (target as GroupEntity).id,
                            groupName = argument as String,
                            allPlaylists = useDelay,
                            playlistId = requestId
                        ).execute()
                    }
                } else {
                    null
                }
            }
        }
    }
}
