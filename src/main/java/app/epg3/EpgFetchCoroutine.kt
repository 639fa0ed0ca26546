package app.epg3

import com.albevo.wave_iptv.EpgFragment
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * Delegates EPG data fetching to EpgFragment.
 */
suspend fun EpgFragment.fetchEpgEntry(
    channelName: String?,
    channelUrl: String?,
    startTime: Long,
    endTime: Long,
    logoUrl: String?,
    epgUrl: String?,
    category: String?,
    description: String?,
    isNew: Boolean,
    isLive: Boolean,
    isFinished: Boolean,
    isRecorded: Boolean
) {
    // Passes every argument through unchanged, with this fragment as the first argument.
    EpgFragment.fetchEpgEntry(
        this,
        channelName,
        channelUrl,
        startTime,
        endTime,
        logoUrl,
        epgUrl,
        category,
        description,
        isNew,
        isLive,
        isFinished,
        isRecorded
    )
}

/**
 * The coroutine that ProgramDetailsClickListener starts for the dialog's watch button: runs
 * [fetchEpgEntry] on [fragment] with the dialog's values, in the order and under the names that
 * EpgFragment.fetchEpgEntry takes them. The trailing continuation argument is not used.
 */
class EpgFetchCoroutine(
    private val fragment: EpgFragment,
    private val title: String?,
    private val description: String?,
    private val startTime: Long,
    private val endTime: Long,
    private val channelLogoUrl: String?,
    private val videoUrl: String?,
    private val streamId: String?,
    private val channelName: String?,
    private val isLive: Boolean,
    private val hasTimeshift: Boolean,
    private val isPausable: Boolean,
    private val isGridView: Boolean,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<Any?>?
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        fragment.fetchEpgEntry(
            title,
            description,
            startTime,
            endTime,
            channelLogoUrl,
            videoUrl,
            streamId,
            channelName,
            isLive,
            hasTimeshift,
            isPausable,
            isGridView
        )
        return Unit
    }
}
