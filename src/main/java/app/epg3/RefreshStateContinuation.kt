// ContinuationImpl is internal to the standard library
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE")

package app.epg3

import org.threeten.bp.LocalDate
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Suspend-call frame for EpgCache.loadChannelEpg: the fields hold its locals across suspension
 * points, and resumeLabel records where to continue.
 */
class RefreshStateContinuation(
    val outer: EpgCache, // Reference to outer 'this' (EpgCache)
    impl: ContinuationImpl?
) : ContinuationImpl(impl) {
    var startMs: Long = 0
    var endMs: Long = 0
    var channelInfo: LocalDate? = null
    var cache: Any? = null
    var items: Any? = null
    var groups: Any? = null
    var settings: CacheWriteToken? = null
    var resultMap: Map<*, *>? = null
    var index: Int = 0
    var count: Int = 0

    // Boolean flags
    var forceRefresh: Boolean = false
    var notify: Boolean = false
    var checkCache: Boolean = false
    var update: Boolean = false

    var result: Any? = null
    var resumeLabel: Int = 0
    
    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Setting the sign bit flags the call below as a resume through this frame rather than a
        // fresh call; the zero and null arguments only fill the parameter list.
        this.resumeLabel = this.resumeLabel or Int.MIN_VALUE
        return outer.loadChannelEpg(
            0L, 0L, null, 0, null, false, false, null, false, 0, this
        )
    }
}
