/*
 * Resumes an activity's suspended loadSelectedKeys call. On resumption, invokeSuspend keeps the
 * value, marks stateFlags and calls loadSelectedKeys again with a null id and this object as the
 * continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.callbacks2

import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Continuation of CustomGroupManagementActivity.loadSelectedKeys: keeps the
 * resumed result, flags the resumption and re-enters the suspended call.
 */
internal class GroupLoaderContinuation(
    @JvmField val activity: CustomGroupManagementActivity,
    completion: ContinuationImpl
) : ContinuationImpl(completion) {
    @JvmField
    var savedArg: Any? = null
    @JvmField
    var result: Any? = null
    @JvmField
    var stateFlags: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        // OR-ing Int.MIN_VALUE sets only the sign bit and leaves the lower bits of stateFlags as
        // they were.
        stateFlags = stateFlags or Int.MIN_VALUE
        return (CustomGroupManagementActivity::loadSelectedKeys as (CustomGroupManagementActivity, Long?, kotlin.coroutines.Continuation<Any?>) -> Any?)(activity, null, this)
    }
}
