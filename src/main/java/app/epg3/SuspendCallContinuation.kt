/*
 * Holds the suspended state of ChannelEpgRepository.getChannelEpg between resumptions: slots for
 * saved values, the channel, the cache token and the repository, plus the last result and the
 * label. On resume, invokeSuspend stores the result, sets the sign bit of label and calls
 * getChannelEpg with null and zero arguments and this object as its continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.epg3

import com.albevo.wave_iptv.ChaineTVEntity
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class SuspendCallContinuation(val loader: ChannelEpgRepository, completion: ContinuationImpl?) : ContinuationImpl(completion)
{
    var spilledState: Any? = null
    /** Channel entity */
    var channel: ChaineTVEntity? = null
    var spilledValue: Any? = null
    var cacheToken: CacheWriteToken? = null
    var loaderRef: ChannelEpgRepository? = null
    var result: Result<Any?> = Result.success(null)
    /** State machine label */
    var label = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        label = label or kotlin.Int.MIN_VALUE

        return (loader::getChannelEpg as Function8<android.content.Context?, Long, Long, ChaineTVEntity?, org.threeten.bp.LocalDate?, Int, CacheWriteToken?, kotlin.coroutines.Continuation<Any?>, Any?>)
            .invoke(null, 0L, 0L, null, null, 0, null, this)
    }
}
