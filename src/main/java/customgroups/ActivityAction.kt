package customgroups

import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity

/**
 * Merged action of the custom-group screen, run by runWhenAuthenticated; kind picks it. 5 and 7
 * repeat the guarded call once authenticated (palette dialog, select all filtered). The other
 * kinds (0, 1, 2, 3, 4, 6, 8, 11) are the fallbacks run when authentication does not happen; their
 * bodies cannot be read from the call sites.
 */
class ActivityAction(
    @JvmField val activity: CustomGroupManagementActivity,
    @JvmField val kind: Int,
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            5 -> activity.showPaletteDialog()
            7 -> activity.onSelectAllFiltered()
            else -> throw UnsupportedOperationException("ActivityAction kind $kind")
        }
    }
}
