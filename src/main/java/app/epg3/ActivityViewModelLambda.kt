/*
 * Lazily supplies a ViewModel input from the fragment's host activity, calling requireActivity on
 * each call, so the fragment must be attached by then.
 */
package app.epg3

import com.albevo.wave_iptv.EpgFragment
import kotlin.jvm.internal.Lambda

/** Supplies the host activity's ViewModel store, creation extras or factory, chosen by [kind]. */
class ActivityViewModelLambda(@JvmField val fragment: EpgFragment, @JvmField val kind: Int) :
    Lambda<Any?>(0), Function0<Any?> {
    override fun invoke(): Any? {
        // Kinds 0 and 3 yield the store, 1 and 4 the creation extras, and any other value, such as
        // 2, the factory.
        return when (kind) {
            4 -> fragment.requireActivity().defaultViewModelCreationExtras
            3 -> fragment.requireActivity().viewModelStore
            1 -> fragment.requireActivity().defaultViewModelCreationExtras
            0 -> fragment.requireActivity().viewModelStore
            else -> fragment.requireActivity().defaultViewModelProviderFactory
        }
    }
}
