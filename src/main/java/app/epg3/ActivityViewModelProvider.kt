/*
 * Returns an activity view-model piece by kind: 0 or 3 factory, 1 or 4 store, anything else
 * creation extras.
 */
package app.epg3

import com.albevo.wave_iptv.MainActivity2

class ActivityViewModelProvider(
    private val activity: MainActivity2,
    private val kind: Int,
) : Function0<Any> {
    override fun invoke(): Any = when (kind) {
        0, 3 -> activity.defaultViewModelProviderFactory
        1, 4 -> activity.viewModelStore
        else -> activity.defaultViewModelCreationExtras
    }
}
