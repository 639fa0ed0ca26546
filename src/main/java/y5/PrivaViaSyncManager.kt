package y5

import app.http.BitrateSample

/**
 * The state of a source probe: the request in flight (its source id and token), the commits that
 * wait for its outcome, and the source and key of the last probe that succeeded. bitrateSample
 * tells whether an interface id is still the one being measured.
 */
class PrivaViaSyncManager(@JvmField val bitrateSample: BitrateSample) {
    @JvmField
    val pending: MutableList<() -> Unit> = ArrayList()

    @JvmField
    var activeSourceId: String? = null

    @JvmField
    var activeToken: Any? = null

    @JvmField
    var lastSourceId: String? = null

    @JvmField
    var lastKey: String? = null
}
