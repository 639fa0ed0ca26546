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
 * [fetchEpgEntry] on [fragment] with the dialog's values in the same order. The trailing
 * continuation argument is not used.
 */
class EpgFetchCoroutine(
    private val fragment: EpgFragment,
    private val channelName: String?,
    private val channelUrl: String?,
    private val startTime: Long,
    private val endTime: Long,
    private val logoUrl: String?,
    private val epgUrl: String?,
    private val category: String?,
    private val description: String?,
    private val isNew: Boolean,
    private val isLive: Boolean,
    private val isFinished: Boolean,
    private val recorded: Boolean,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<Any?>?
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        fragment.fetchEpgEntry(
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
            recorded
        )
        return Unit
    }
}
