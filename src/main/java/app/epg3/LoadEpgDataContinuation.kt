/*
 * Resumes EpgFragment.loadEpgData: invokeSuspend records the resumed result, sets the sign bit of
 * resultState and calls loadEpgData again with this object. The other public fields are storage
 * that this class itself never reads.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.epg3

import com.albevo.wave_iptv.EpgFragment
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class LoadEpgDataContinuation(
    private val fragment: EpgFragment,
    completion: Continuation<*>?,
) : ContinuationImpl(completion as Continuation<Any?>?) {
    var title: String? = null

    var streamUrl: String? = null

    var programId: String? = null

    var groupKey: String? = null

    var channelTvgId: String? = null

    var channelName: String? = null

    var sourceKey: String? = null

    var pendingResult: Any? = null

    var cachedValue: Any? = null

    var startMillis: Long = 0L

    var endMillis: Long = 0L

    var windowMillis: Long = 0L

    var forceReload: Boolean = false

    var silentFlag: Boolean = false

    var fromCache: Boolean = false

    var showLoading: Boolean = false

    var pageIndex: Int = 0

    var totalPages: Int = 0

    var attempt: Int = 0

    var result: Any? = null

    var resultState: Int = 0


    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        this.resultState = this.resultState or Integer.MIN_VALUE
        // Every other argument is null, 0L or false, so only this continuation, with its stored
        // result and fields, brings data into the call.
        return EpgFragment.loadEpgData(fragment, null, null, 0L, 0L, null, null, null, null, false, false, false, false, this)
    }
}
