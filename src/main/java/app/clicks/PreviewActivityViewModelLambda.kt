/*
 * Returns the preview fragment's host activity view model store (0), default creation extras (1)
 * or default provider factory (any other value), chosen by arity.
 */
package app.clicks

import com.albevo.wave_iptv.ui.fragments.NameRulesPreviewFragment

class PreviewActivityViewModelLambda(
    private val fragment: NameRulesPreviewFragment,
    private val arity: Int
) : kotlin.jvm.functions.Function0<Any> {
    override fun invoke(): Any {
        return when (arity) {
            0 -> fragment.requireActivity().viewModelStore
            1 -> fragment.requireActivity().defaultViewModelCreationExtras
            else -> fragment.requireActivity().defaultViewModelProviderFactory
        }
    }
}
