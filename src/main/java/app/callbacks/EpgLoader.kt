/*
 * Stores the arguments of six constructors in one set of shared fields, tagged by caseIndex, so a
 * single suspend run method can serve as different callbacks. Each constructor fixes the tag and
 * what owner and payload hold. For tag 2, run counts matching channels, then reports the outcome
 * to the fragment on the main thread.
 */
package app.callbacks

import com.albevo.wave_iptv.entity.GroupEntity
import app.sync3.SyncManager
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.cancellation.CancellationException

// Implements the suspend lambdas used within EPG Fragment and related components
internal class EpgLoader private constructor(
    private var caseIndex: Int,
    private var owner: Any?,
    private var groupId: Long,
    private var timestamp: Long,
    private var offset: Int,
    private var payload: Any?
) {
    constructor(syncManager: SyncManager, offset: Int, groupId: Long, timestamp: Long, section: ChannelTab) :
        this(0, syncManager, groupId, timestamp, offset, section)

    constructor(activity: CustomGroupManagementActivity, groupId: Long, filter: String, timestamp: Long) :
        this(1, activity, groupId, timestamp, 0, filter)

    constructor(fragment: EpgFragment, groupId: Long, timestamp: Long, name: String) :
        this(2, fragment, groupId, timestamp, 0, name)

    constructor(fragment: EpgFragment, source: GroupEntity, groupId: Long, timestamp: Long) :
        this(3, fragment, groupId, timestamp, 0, source)

    constructor(fragment: EpgFragment, groupId: Long, timestamp: Long, offset: Int, groups: List<Any?>) :
        this(4, fragment, groupId, timestamp, offset, groups)

    constructor(fragment: EpgFragment, groupId: Long, timestamp: Long) :
        this(5, null, groupId, timestamp, 0, fragment)

    suspend fun run(): Any? {
        return when (caseIndex) {
            // Case 2 - checks the database, then reports the result on the main thread
            2 -> {
                // Tag 2 comes only from the constructor taking a fragment and a name, so owner is
                // an EpgFragment and payload is the name String.
                val fragment = owner as EpgFragment
                var dbData = false

                if (EpgFragment.isDatabaseEnabled()) {
                    // Any exception from the query leaves dbData false, the same as a count of 0,
                    // while a count of 3 sets it true.
                    try {
                        val database = fragment.database
                        val count = database.channelDao().count(groupId, timestamp, payload as String)
                        if (count > 0) dbData = true
                    } catch (e: Exception) {
                    }
                }

                val uiStateHasData = EpgFragment.isDatabaseEnabled()
                // The fragment callback runs on the main dispatcher, and run resumes only after it
                // returns.
                withContext(Dispatchers.Main) {
                    fragment.showDatabaseState(groupId, uiStateHasData, dbData)
                }
                Unit
            }

            else -> null // kinds nothing builds
        }
    }
}
