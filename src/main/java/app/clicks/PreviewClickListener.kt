/*
 * Handles the preview screen's clicks, with the role fixed by arity. Arity 0 goes back through the
 * activity's back dispatcher, 1 shows the premium gate, and 2 to 5 switch the result tab.
 */
package app.clicks

import com.albevo.wave_iptv.ui.activities.NameRulesManagementActivity
import com.albevo.wave_iptv.ui.fragments.NameRulesPreviewFragment
import com.albevo.wavetvplayer.R
import app.misc.MultiRoleHandler
import app.core.AppUtils
import clicks.GroupSaveAction

class PreviewClickListener(
    private val fragment: NameRulesPreviewFragment,
    private val arity: Int
) : android.view.View.OnClickListener {
    override fun onClick(v: android.view.View) {
        when (arity) {
            0 -> fragment.requireActivity().onBackPressedDispatcher.onBackPressed()
            1 -> {
                // Does nothing when the host is not a NameRulesManagementActivity or the state has
                // no value.
                val host = fragment.activity as? NameRulesManagementActivity ?: return
                val state = host.viewModel.state.value ?: return
                // The gate is shown only when at least one item is modified and neither a preview
                // load nor an apply is running. A modifiedCount of 0 leaves the click with no
                // effect.
                if (state.summary.modifiedCount > 0 && !state.isLoadingPreview && !state.isApplying) {
                    AppUtils.showPremiumGate(
                        host,
                        host.getString(R.string.name_rules_premium_feature_name),
                        MultiRoleHandler(host, 9)
                    )
                }
            }
            // Arities 2, 3 and 4 select IMPACTED, EXCLUDED and EMPTY, and any higher value selects
            // DUPLICATES.
            2 -> fragment.setSelectedTab(GroupSaveAction.IMPACTED)
            3 -> fragment.setSelectedTab(GroupSaveAction.EXCLUDED)
            4 -> fragment.setSelectedTab(GroupSaveAction.EMPTY)
            else -> fragment.setSelectedTab(GroupSaveAction.DUPLICATES)
        }
    }
}
