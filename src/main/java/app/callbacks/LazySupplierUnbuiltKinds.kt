// Kind 15 of LazySupplier (the guide's default state): nothing in this tree builds it (no LazySupplier(15) and no
// call of the EpgFragment constructor), and it needs EpgFragment, which does not compile yet; set apart as it is,
// out of the build.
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
