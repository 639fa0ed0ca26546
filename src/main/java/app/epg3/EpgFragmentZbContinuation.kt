/*
 * Holds the state of EpgFragment.loadGroupChannels between suspension points, with its locals kept
 * in the saved fields. Unlike the loadEpg continuation, it stores the raw Result, failures
 * included, so loadGroupChannels has to unwrap it itself.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package app.epg3

import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.GroupEntity
import app.groups.ParentalFilter
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class EpgFragmentZbContinuation(
    val fragment: EpgFragment,
    completion: ContinuationImpl
) : ContinuationImpl(completion) {
    var savedFlag: Boolean = false
    var savedInput: Any? = null
    /**
     * Despite its name this is the state label, not a resumed value; invokeSuspend sets its sign
     * bit before re-entering.
     */
    var result: Int = 0
    var savedKey: Any? = null
    var savedSource: Any? = null
    var savedAirDate: List<*>? = null
    var savedDispatcher: ParentalFilter? = null
    var savedValue: Any? = null
    var savedScope: IntegratedNavigatorPanelScope? = null
    var savedMap: Map<*, *>? = null
    var savedList: List<*>? = null
    var savedGroup: GroupEntity? = null
    var savedItem: Any? = null
    var savedEntry: Any? = null
    var savedTarget: Any? = null
    var savedIndex: Int = 0
    var savedCount: Int = 0
    var savedTotal: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        // Keep the resumed result for the suspend function
        this.savedInput = result
        
        // The sign bit tells loadGroupChannels that it is being resumed
        this.result = this.result or Int.MIN_VALUE
        
        // The null and zero arguments are placeholders; the resumed function works from the state
        // kept in this object.
        return fragment.loadGroupChannels(null, null, null, 0, this)
    }
}
