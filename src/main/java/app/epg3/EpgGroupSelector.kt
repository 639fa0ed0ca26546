/*
 * Turns a two-argument callback into a task posted on the model's main handler. The stored model,
 * ids, flag, pair and callback are combined with the incoming result and error, and
 * BackgroundTask3 is posted with them.
 */
package app.epg3

import com.albevo.wave_iptv.privavia.ui.PrivaViaSettingsViewModel

// Branch 0 picks the live group to show in the EPG; branch 1 forwards an PrivaVia result to the main thread.
class EpgGroupSelector : Function2<Any?, Any?, Unit> {
    /**
     * The only constructor sets this to 1, and invoke handles every value through its else arm.
     */
    val branch: Int
    val target: Any
    val id: Long
    val sourceId: Long
    val flag: Boolean
    val request: Any?
    val callback: Any?

    constructor(
        model: PrivaViaSettingsViewModel,
        id: Long,
        sourceId: Long,
        flag: Boolean,
        pair: Pair<*, *>?,
        callback: Function1<String, Unit>?,
    ) {
        this.branch = 1
        this.target = model
        this.id = id
        this.sourceId = sourceId
        this.flag = flag
        this.request = pair
        this.callback = callback
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?) {
        when (this.branch) {
            else -> {
                val model = this.target as PrivaViaSettingsViewModel
                // p2 is cast to Throwable?, so a non-null argument of another type throws
                // ClassCastException before anything is posted.
                val pair = this.request as Pair<*, *>?
                val function = this.callback as Function1<String, Unit>?
                val e1 = p2 as Throwable?
                model.mainHandler.post(
                    BackgroundTask3(model, id, sourceId, flag, pair, e1, function, p1),
                )
                // Returns right after posting: BackgroundTask3 runs later on the handler's thread,
                // not inside this call.
                Unit
            }
        }
    }
}
