// Kind 15 of LazySupplier (the guide's default state, EpgFragment.buildDefaultState): nothing in this tree builds it
// (no LazySupplier(15) and no LazySupplier(EpgFragment) call; the guide sets its state itself). The file compiles and
// stands in the build unused; set apart as it is.
package app.callbacks

import com.albevo.wave_iptv.EpgFragment

class LazySupplierUnbuiltKinds(val kind: Int) : Function0<Any?> {
    constructor(epgFragment: EpgFragment) : this(kind = 15)

    override fun invoke(): Any? {
        when (kind) {
            else -> {
                return EpgFragment.buildDefaultState()
            }
        }
    }
}
